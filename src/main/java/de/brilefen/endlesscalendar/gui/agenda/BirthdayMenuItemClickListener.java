/*
 * Runs the action chosen in a birthday row's popup menu: share, edit or delete. It reads the
 * adapter, day and row text views held by the BirthdayPopupClickListener2 that opened the menu.
 * Shared text is therefore taken from those views as they read when the item is chosen.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;
import de.brilefen.endlesscalendar.gui.dialog.share.ShareDialogLauncher;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

class BirthdayMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final BirthdayPopupClickListener2 parent;

    BirthdayMenuItemClickListener(BirthdayPopupClickListener2 parent) {
        this.parent = parent;
    }

    public boolean onMenuItemClick(MenuItem item) {
        // The controller hears of the selection before any item is handled, even for ids the
        // switch does not match.
        if (parent.adapter.controller != null) {
            parent.adapter.controller.onBirthdaySelected(parent.birthday);
        }

        switch (item.getItemId()) {
            case R.id.share: {
                // Every '%' in notify_birthday_title is replaced by the row's title text, and the
                // row's date text goes in front, joined by a space.
                String content = parent.date.getText().toString() + " " + parent.adapter.activity.getString(R.string.notify_birthday_title).replace("%", parent.title.getText().toString());
                String link = DeepLinks.birthdayLink(parent.birthday.holiday);
                new ShareDialogLauncher(parent.adapter.activity, parent.adapter.callback.getFragmentManager()).showShareDialog(content, link, null);
                break;
            }
            case R.id.edit: {
                Intent intent = new Intent(parent.adapter.activity, BirthdayAddActivity.class);
                // The extras match those of a plain row tap: edit is indexOf plus one, so it is 0
                // when the event is not stored.
                int index = CalendarStore.getInstance(parent.adapter.activity).getBirthdays().indexOf(parent.birthday.holiday);
                intent.putExtra("edit", index + 1);
                intent.putExtra("day", parent.birthday.holiday.birthDay);
                intent.putExtra("month", parent.birthday.holiday.birthMonth);
                intent.putExtra("year", parent.birthday.holiday.birthYear);
                parent.adapter.activity.startActivity(intent);
                break;
            }
            case R.id.delete: {
                Event item2 = parent.birthday.holiday;

                List birthdays = CalendarStore.getInstance(parent.adapter.activity).getBirthdays();
                DeleteDialogs.createEventDeleteDialog(parent.adapter.activity, parent.adapter, birthdays, item2).show();
            }
        }
        // Returns false whether or not an item was handled.
        return false;
    }
}
