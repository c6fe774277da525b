/*
 * Handles a tap on a birthday row. It tells the adapter's controller which day was picked, then
 * opens BirthdayAddActivity with the stored event's position and birth date as extras.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class BirthdayClickListener implements View.OnClickListener {
    final EventListAdapter adapter;
    final CalendarDay birthday;

    BirthdayClickListener(EventListAdapter adapter, CalendarDay birthday) {
        this.adapter = adapter;
        this.birthday = birthday;
    }

    public void onClick(View v) {
        if(adapter.controller != null) {
            adapter.controller.onBirthdaySelected(birthday);
        }

        Intent intent = new Intent(adapter.activity, BirthdayAddActivity.class);
        // indexOf gives -1 when the event is not in the store's birthday list, so the edit extra
        // is then 0; otherwise it is the one-based position.
        int index = CalendarStore.getInstance(adapter.activity).getBirthdays().indexOf(birthday.holiday);
        intent.putExtra("edit", index + 1);
        intent.putExtra("day", birthday.holiday.birthDay);
        intent.putExtra("month", birthday.holiday.birthMonth);
        intent.putExtra("year", birthday.holiday.birthYear);
        adapter.activity.startActivity(intent);
    }
}
