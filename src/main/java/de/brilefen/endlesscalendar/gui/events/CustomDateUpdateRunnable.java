/*
 * Applies a freshly built custom date list on the UI thread. It shows the store's year, installs a
 * new adapter with the fragment as callback, and points the optional year calendar at that year in
 * custom date mode before starting its async reload.
 */
package de.brilefen.endlesscalendar.gui.events;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.gui.agenda.CustomDateListAdapter;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

class CustomDateUpdateRunnable implements Runnable {

	final CustomDateListFragment fragment;
	final CalendarStore          year;
	final List<CalendarDay> items;

	CustomDateUpdateRunnable (CustomDateListFragment fragment, CalendarStore year, List<CalendarDay> items) {
		this.fragment = fragment;
		this.year = year;
		this.items = items;
	}

	@Override
	public void run () {
		fragment.yearText.setText (year.year + "");
		CustomDateListAdapter adapter = new CustomDateListAdapter (items, fragment, fragment.activity, fragment);
		adapter.callback = fragment;
		fragment.listView.setAdapter (adapter);
		if (fragment.calendarView != null) {
			fragment.calendarView.year = year.year;
			fragment.calendarView.displayMode = DayType.customdate;
			fragment.calendarView.startReloadAsync ();
		}
		// Runs after setAdapter so that the saved row refers to the new adapter's rows.
		fragment.restoreScrollPosition ();
	}

}
