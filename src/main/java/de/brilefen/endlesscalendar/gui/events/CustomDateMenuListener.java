/*
 * Handles the delete and share items of the popup that TimelineFragment opens for a RangeEvent.
 * Delete passes the store's custom-date list and this item to a delete dialog, with the fragment
 * as callback. Share picks a text format and link kind by isRange and opens the share dialog with
 * no schedule attached. Item ids other than these two fall through untouched.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;
import de.brilefen.endlesscalendar.gui.dialog.share.ShareDialogLauncher;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

/**
 * Popup actions for a RangeEvent. Delete works on the list from getCustomDates(), the same list
 * onCustomDateClicked searches.
 */
class CustomDateMenuListener implements PopupMenu.OnMenuItemClickListener {

    final TimelineFragment timelineFragment;
    final RangeEvent customDate;

    CustomDateMenuListener(TimelineFragment timelineFragment, RangeEvent customDate) {
        this.timelineFragment = timelineFragment;
        this.customDate = customDate;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        String text, url;
        switch (menuItem.getItemId()) {
            case R.id.delete:
                List<RangeEvent> customDates = CalendarStore.getInstance(timelineFragment.activity).getCustomDates();
                // The fragment is passed as a DeleteCallback, and its onDeleted refreshes both
                // views.
                DeleteDialogs.createCustomEventDeleteDialog(timelineFragment.activity, timelineFragment, customDates, customDate).show();
                break;
            case R.id.share:
                // A range is shared as "start-end title", each date formatted with its own year,
                // and linked with birthdayLink. A single date is shared as "date title" and linked
                // with dateLink.
                if (customDate.isRange) {
                    CalendarDay startDay = new CalendarDay(customDate.birthDay, customDate.birthMonth, customDate.title, customDate);
                    CalendarDay endDay = new CalendarDay(customDate.endDay, customDate.endMonth, customDate.title, customDate);
                    text = startDay.formatShortDate(customDate.birthYear, timelineFragment.activity) + "-" + endDay.formatShortDate(customDate.endYear, timelineFragment.activity) + " " + customDate.title;
                    url = DeepLinks.birthdayLink(customDate);
                } else {
                    // A single date uses only the start fields, so endDay, endMonth and endYear
                    // play no part here.
                    CalendarDay event = new CalendarDay(customDate.birthDay, customDate.birthMonth, customDate.title, customDate);
                    text = event.formatShortDate(customDate.birthYear, timelineFragment.activity) + " " + customDate.title;
                    url = DeepLinks.dateLink(customDate);
                }
                new ShareDialogLauncher(timelineFragment.activity, timelineFragment.getFragmentManager()).showShareDialog(text, url, null);
                break;
        }
        // Every branch ends here, so the click is always reported as not consumed.
        return false;
    }
}
