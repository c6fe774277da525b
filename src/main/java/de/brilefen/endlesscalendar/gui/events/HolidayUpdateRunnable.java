/*
 * Applies a built holiday list on the UI thread. It writes the store's year into the label, sets a
 * new adapter with the fragment as callback and, when the layout has a year calendar, points it at
 * that year in holiday mode and starts its async reload.
 */
package de.brilefen.endlesscalendar.gui.events;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.gui.agenda.HolidayListAdapter;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

class HolidayUpdateRunnable implements Runnable {

	final HolidayListFragment    fragment;
	final CalendarStore          year;
	final List<CalendarDay> items;

	HolidayUpdateRunnable (HolidayListFragment fragment,
						   CalendarStore year,
						   List<CalendarDay> items) {
		this.fragment = fragment;
		this.year = year;
		this.items = items;
	}

	@Override
	public void run () {
		fragment.yearText.setText (year.year + "");
		HolidayListAdapter adapter = new HolidayListAdapter (items, fragment.activity);
		adapter.callback = fragment;
		fragment.listView.setAdapter (adapter);
		if (fragment.calendarView != null) {
			fragment.calendarView.year = year.year;
			fragment.calendarView.displayMode = DayType.holiday;
			// Unlike the custom date runnable, no scroll position is restored after the adapter is
			// set.
			fragment.calendarView.startReloadAsync ();
		}
	}

}
