/*
 * Opens the country holiday chooser for a tapped holiday row, passing the source of the row's
 * reminder under the key "key".
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.gui.activity.settings.CountryHolidayChooserActivity;

class HolidayChooserClickListener implements View.OnClickListener {
	final MonthListAdapter owner;
	final CalendarDay event;

	HolidayChooserClickListener(MonthListAdapter owner, CalendarDay event) {
		this.owner = owner;
		this.event = event;
	}

	public void onClick(View v) {
		Intent intent = new Intent(this.owner.activity, CountryHolidayChooserActivity.class);
		intent.putExtra("key", this.event.reminder.source);
		this.owner.activity.startActivity(intent);
	}
}
