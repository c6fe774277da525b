/*
 * Handles a long press on a birthday row by opening the delete dialog for the row's event. The
 * dialog is built against the birthday list kept in CalendarStore and receives the adapter.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.view.View;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

class BirthdayLongClickListener implements View.OnLongClickListener {
    final EventListAdapter adapter;
    final CalendarDay birthday;

    BirthdayLongClickListener(EventListAdapter adapter, CalendarDay birthday) {
        this.adapter = adapter;
        this.birthday = birthday;
    }

    public boolean onLongClick(View v) {
        Event item = birthday.holiday;

        List birthdays = CalendarStore.getInstance(adapter.activity).getBirthdays();
        DeleteDialogs.createEventDeleteDialog(adapter.activity, adapter, birthdays, item).show();

        // Returning true consumes the long press, so the row's click listener does not also fire.
        return true;
    }
}
