/*
 * Runs as posted by loadEvents on the UI thread: it refreshes the options menu and puts the
 * month's day rows into a new MonthListAdapter. It then scrolls the agenda to the first row not
 * yet past and sets the add button's visibility. The rows, the position value and the owning
 * CalendarFragment are fixed at construction, and the task reads the fragment's agendaList,
 * addButton and daySelected fields.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.view.View;

import de.brilefen.endlesscalendar.gui.agenda.MonthListAdapter;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.util.DisplayUtils;

import java.util.List;

class AgendaUpdateTask implements Runnable {
    final CalendarFragment calendar;
    final List events;
    final int position;

    AgendaUpdateTask (CalendarFragment calendar, List events, int position)
    {
        this.calendar = calendar;
        this.events = events;
        this.position = position;
    }

    public void run () {

        // Invalidating the menu makes onPrepareOptionsMenu render the date icons again after each
        // load.
        calendar.activity.supportInvalidateOptionsMenu();

        // loadEvents passes the year as the position argument.
        MonthListAdapter ma = new MonthListAdapter(this.events, this.position, calendar, calendar.activity, this.calendar);
        // The fragment receives the adapter's swipe callbacks.
        ma.swipeListener = this.calendar;
        calendar.agendaList.setAdapter(ma);

        CalendarDate today = new CalendarDate();
        // Today at midnight, so only the date counts in the comparison below.
        today.setTimeOfDay(0, 0, 0);

        // count the events that lie before today
        int past = 0;
        CalendarDate cd = null;
        // Schedule rows whose occurrence on that day has begun and is not over yet are skipped,
        // so a running occurrence is not counted as past.
        for (CalendarDay event : (List<CalendarDay>) events) {
            Occurrence occurrence = new Occurrence(new CalendarDate(event.year, event.month, event.day), 0);
            if ((null != event.schedule) && event.schedule.isFutureOccurrence(occurrence) && (!event.schedule.isPendingAt(occurrence, new CalendarDate())))
                continue;

            // Rows with a year of 0 or below are compared as if in the current year.
            cd = new CalendarDate(event.year > 0 ? event.year : today.getYear(), event.month, event.day);
            if (cd.compareDate(today) < 0)
                past++;
        }

        // Example: rows for days 2, 4 and 9 in that order, with today the 5th, give past = 2, so
        // row 2 (day 9) is selected. If no row or every row is past, the list keeps the position
        // the new adapter gives it.
        if (past > 0 && past < events.size()) {
            calendar.agendaList.setSelection(events.size() - 1);
            calendar.agendaList.setSelection(past);
        }

        // A selected day always shows the button; otherwise DisplayUtils decides.
        if(calendar.addButton != null)
            calendar.addButton.setVisibility(calendar.daySelected || !DisplayUtils.shouldHideAddButton(calendar.activity) ? View.VISIBLE : View.GONE);
    }
}
