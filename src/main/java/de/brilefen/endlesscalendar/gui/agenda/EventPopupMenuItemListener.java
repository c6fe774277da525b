/*
 * Handles a choice from an event row's popup menu: edit opens CustomDateAddActivity for the start
 * date, and delete shows the custom-event delete dialog. Share sends the row's date and title,
 * plus a deep link, through ShareDialogLauncher. Before acting on any choice, it reports the item
 * as selected to the presenter when one is set. It reaches the adapter, the item and the views
 * only through the parent click listener's fields.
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
 * Item selection listener for the popup menu of the event item
 */
class EventPopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final EventPopupMenuClickListener parentListener;

    EventPopupMenuItemListener(EventPopupMenuClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item1) {
        // The selection is reported for any menu id, including ids that no case handles.
        if (parentListener.holder.presenter != null) {
            parentListener.holder.presenter.onBirthdaySelected(parentListener.item);
        }

        switch (item1.getItemId()) {
            case R.id.edit:
                Intent intent = new Intent(parentListener.holder.context, CustomDateAddActivity.class);
                // These are the same extras as in EventItemClickListener. edit is the list index
                // plus one (0 when the event is absent), and endDate is false.
                intent.putExtra("edit",
                        CalendarStore.getInstance(parentListener.holder.context)
                                .getCustomDates().indexOf(parentListener.item.holiday) + 1);

                intent.putExtra("day", parentListener.item.holiday.birthDay);
                intent.putExtra("month", parentListener.item.holiday.birthMonth);
                intent.putExtra("year", parentListener.item.holiday.birthYear);
                intent.putExtra("endDate", false);
                parentListener.holder.context.startActivity(intent);
                break;
            case R.id.delete:
                // Requires the item's holiday to be a RangeEvent. The adapter is passed as the
                // DeleteCallback, so a deletion leads to presenter.onChanged().
                RangeEvent event = (RangeEvent) parentListener.item.holiday;
                List presetTemp = CalendarStore.getInstance(parentListener.holder.context)
                        .getCustomDates();
                DeleteDialogs.createCustomEventDeleteDialog(parentListener.holder.context, parentListener.holder,
                        presetTemp, event).show();
                break;
            // This is the last case, so leaving the switch needs no break.
            case R.id.share:
                String text;

                // The date comes first, then a space and the title. PopupMenuItemListener uses the
                // opposite order.
                text = parentListener.dateView.getText().toString() + " " +
                        parentListener.titleView.getText().toString();
                // Uses dateLink, whereas the birthday popup uses birthdayLink.
                String url = DeepLinks.dateLink((RangeEvent) parentListener.item.holiday);
                // The fragment manager comes from the adapter's CallbackFragment, reached as
                // holder.holder.
                ShareDialogLauncher dialog = new ShareDialogLauncher(
                        parentListener.holder.context, parentListener.holder.holder.getFragmentManager());
                dialog.showShareDialog(text, url, null);
        }
        // false is returned for every choice, even after an action has run.
        return false;
    }
}
