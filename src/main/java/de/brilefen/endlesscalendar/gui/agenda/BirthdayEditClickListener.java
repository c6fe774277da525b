package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class BirthdayEditClickListener implements View.OnClickListener {
	final MonthListAdapter owner;
	final CalendarDay event;

	BirthdayEditClickListener(MonthListAdapter owner, CalendarDay event) {
		this.owner = owner;
		this.event = event;
	}

	/**
	 * Opens the birthday editor prefilled with the entry's stored birth day, month and year.
	 */
	public void onClick(View v) {
		Intent i = new Intent(this.owner.activity, BirthdayAddActivity.class);
		// "edit" is the position in getBirthdays() plus one. The first entry sends 1, and an entry
		// not in the list sends 0, because indexOf returns -1.
		i.putExtra("edit", CalendarStore.getInstance(this.owner.activity).getBirthdays().indexOf(this.event.holiday)+1);
		i.putExtra("day", this.event.holiday.birthDay);
		i.putExtra("month", this.event.holiday.birthMonth);
		i.putExtra("year", this.event.holiday.birthYear);
		this.owner.activity.startActivity(i);
	}
}
