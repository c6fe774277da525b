/*
 * Fills a BirthdayListFragment on the UI side from a CalendarStore year and a list of birthday
 * rows. The header shows the year span, for example 987/988 for year 987. A new EventListAdapter
 * reports to the fragment. If the fragment has a calendar view, it gets the year and the birthday
 * display mode, and its reload starts asynchronously.
 */
package de.brilefen.endlesscalendar.gui.events;

import java.util.List;

import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.gui.agenda.EventListAdapter;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class MonthUpdateTask implements Runnable {

    final BirthdayListFragment fragment;
    final CalendarStore monthState;
    final List birthdays;

    MonthUpdateTask (BirthdayListFragment fragment, CalendarStore monthState, List birthdays)
    {
        this.fragment = fragment;
        this.monthState = monthState;
        this.birthdays = birthdays;
    }

    public void run ()
    {
        fragment.yearText.setText(monthState.year + "/" + (monthState.year+1));
        EventListAdapter eventListAdapter = new EventListAdapter(birthdays, fragment, fragment.activity, fragment);
        eventListAdapter.listener = fragment;
        fragment.listView.setAdapter(eventListAdapter);

        if (fragment.calendarView != null)
        {
            fragment.calendarView.year = monthState.year;
            fragment.calendarView.displayMode = DayType.birthday;
            fragment.calendarView.startReloadAsync();
        }
    }
}
