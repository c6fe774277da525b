/*
 * Handles the delete and share items of the birthday popup that TimelineFragment opens for a
 * whole-day Event. Delete opens a delete dialog over the store's birthday list, with the fragment
 * as its DeleteCallback. Share builds a text and a birthday deep link and hands both to the share
 * dialog. Any other item id does nothing, and the method returns false on every path.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;
import de.brilefen.endlesscalendar.gui.dialog.share.ShareDialogLauncher;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

/**
 * Popup actions for an Event in the whole-day strip. Delete works on the list from getBirthdays(),
 * the same list onBirthdayClicked searches.
 */
class BirthdayMenuListener implements PopupMenu.OnMenuItemClickListener {

    final TimelineFragment timelineFragment;
    final Event birthday;

    BirthdayMenuListener(TimelineFragment timelineFragment, Event birthday) {
        this.timelineFragment = timelineFragment;
        this.birthday = birthday;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        String url;
        switch (menuItem.getItemId()) {
            case R.id.delete:
                List<Event> birthdays = CalendarStore.getInstance(timelineFragment.activity).getBirthdays();
                DeleteDialogs.createEventDeleteDialog(timelineFragment.activity, timelineFragment, birthdays, birthday).show();
                break;
            case R.id.share:
                // The date is formatted for the fragment's first shown year, not the event's
                // birthYear, and the text ends with the regex_birthday string after the title.
                CalendarDay event = new CalendarDay(birthday.birthDay, birthday.birthMonth, birthday.title, birthday);
                String text = event.formatShortDate(timelineFragment.year, timelineFragment.activity) + " "
                        + birthday.title + " " + timelineFragment.activity.getResources().getString(R.string.regex_birthday);
                url = DeepLinks.birthdayLink(birthday);
                new ShareDialogLauncher(timelineFragment.activity, timelineFragment.getFragmentManager()).showShareDialog(text, url, null);
                break;
        }
        return false;
    }
}
