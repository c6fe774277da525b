/*
 * Starts the custom date editor for a tapped row. It passes the entry's position in the stored
 * custom date list, its day, month and year, and whether it spans a range.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class CustomDateEditClickListener implements View.OnClickListener {
	final MonthListAdapter owner;
	final CalendarDay event;

	CustomDateEditClickListener(MonthListAdapter owner, CalendarDay event) {
		this.owner = owner;
		this.event = event;
	}

	public void onClick(View v) {
		Intent i = new Intent(this.owner.activity, CustomDateAddActivity.class);
		// The index comes from getCustomDates(), not getBirthdays(). One is added, so 0 means the
		// entry was not found.
		i.putExtra("edit", CalendarStore.getInstance(this.owner.activity).getCustomDates().indexOf(this.event.holiday)+1);
		// Custom dates use the same birthDay, birthMonth and birthYear fields as birthdays.
		i.putExtra("day", this.event.holiday.birthDay);
		i.putExtra("month", this.event.holiday.birthMonth);
		i.putExtra("year", this.event.holiday.birthYear);
		// The cast needs holiday to be a RangeEvent; any other type throws ClassCastException
		// here.
		i.putExtra("endDate", ((RangeEvent)this.event.holiday).isRange);
		this.owner.activity.startActivity(i);
	}
}
