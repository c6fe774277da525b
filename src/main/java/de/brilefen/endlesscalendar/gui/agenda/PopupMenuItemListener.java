/*
 * Handles a choice from the popup menu of a BirthdayListAdapter row: edit opens
 * CustomDateAddActivity for the end date, and delete shows the custom-event delete dialog. Share
 * sends the title and date, plus a deep link. The adapter's listener, when set, is told of the
 * selection before any case runs. Everything is reached through the parent click listener, whose
 * adapter supplies the activity, listener and fragment.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;
import de.brilefen.endlesscalendar.gui.dialog.share.ShareDialogLauncher;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

    /**
     * Item click listener for the popup menu of RangeEvent items
     */
class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final PopupMenuClickListener parentListener;

    PopupMenuItemListener(PopupMenuClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item1) {
        // Runs for every menu id, whether handled or not.
        if (parentListener.holder.listener != null) {
            parentListener.holder.listener.onBirthdaySelected(parentListener.item);
        }

        switch (item1.getItemId()) {
            case R.id.edit:
                Intent intent = new Intent(parentListener.holder.activity, CustomDateAddActivity.class);
                // edit carries the event's index in the store's custom dates plus one. For
                // example, index 0 sends 1 and an absent event sends 0. endDate true selects the
                // end date.
                intent.putExtra("edit",
                        CalendarStore.getInstance(parentListener.holder.activity)
                                .getCustomDates().indexOf(parentListener.item.holiday) + 1);

                intent.putExtra("day", parentListener.item.holiday.birthDay);
                intent.putExtra("month", parentListener.item.holiday.birthMonth);
                intent.putExtra("year", parentListener.item.holiday.birthYear);
                intent.putExtra("endDate", true);
                parentListener.holder.activity.startActivity(intent);
                break;
            case R.id.delete:
                // The holiday must be a RangeEvent. The adapter is passed as the DeleteCallback
                // the dialog receives.
                RangeEvent event = (RangeEvent) parentListener.item.holiday;
                List presetTemp = CalendarStore.getInstance(parentListener.holder.activity)
                        .getCustomDates();
                DeleteDialogs.createCustomEventDeleteDialog(parentListener.holder.activity, parentListener.holder,
                        presetTemp, event).show();
                break;
            // This is the last case, so no break is needed.
            case R.id.share:
                String text;

                // The title comes first, then a space and the date, the opposite of the event
                // popup's order.
                text = parentListener.titleView.getText().toString() + " " +
                        parentListener.dateView.getText().toString();
                // Uses birthdayLink, whereas the event popup uses dateLink.
                String url = DeepLinks.birthdayLink((RangeEvent) parentListener.item.holiday);
                // The fragment manager is taken from the adapter's fragment field.
                ShareDialogLauncher dialog = new ShareDialogLauncher(
                        parentListener.holder.activity, parentListener.holder.fragment.getFragmentManager());
                dialog.showShareDialog(text, url, null);
        }
        // false is returned for every choice.
        return false;
    }
}
