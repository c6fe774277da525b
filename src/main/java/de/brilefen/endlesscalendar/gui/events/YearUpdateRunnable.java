/*
 * Applies a finished year load to YearListFragment's views on the UI thread. It sets the year
 * text, installs a new adapter over the entries, points the calendar view at the year in event
 * mode and starts its reload, and finally reapplies the saved scroll position.
 */
package de.brilefen.endlesscalendar.gui.events;

import java.util.List;

import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.gui.agenda.BirthdayListAdapter;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class YearUpdateRunnable implements Runnable {
    final YearListFragment fragment;
    final CalendarStore calendarState;
    final List entries;

    YearUpdateRunnable(
            final YearListFragment fragment,
            final CalendarStore calendarState,
            final List entries
    ) {
        this.fragment = fragment;
        this.calendarState = calendarState;
        this.entries = entries;
    }

    @Override
    public void run() {
        // The year is read when run() executes, not when the entries were built, so a year changed
        // in between shows next to the older list.
        fragment.yearText.setText("" + calendarState.year);

        final BirthdayListAdapter adapter = new BirthdayListAdapter(
                entries,
                fragment,
                fragment.activity,
                fragment
        );
        adapter.clickListener = fragment;
        fragment.listView.setAdapter(adapter);

        // The calendar view is absent in layouts without it, and this check skips its update
        // there.
        if (fragment.calendarView != null) {
            fragment.calendarView.year = calendarState.year;
            fragment.calendarView.displayMode = DayType.event;
            fragment.calendarView.startReloadAsync();
        }

        // This must come after setAdapter, which resets the list's position. Restoring earlier
        // would be undone.
        fragment.restoreScrollState();
    }
}
