/*
 * Moves the grid one month back, clears the day selection, turns the wheels and reloads events.
 */
package de.brilefen.endlesscalendar.gui.events;

class PreviousMonthTask implements Runnable {
    final CalendarFragment owner;

    PreviousMonthTask (CalendarFragment owner)
    {
        this.owner = owner;
    }
    public void run () {
        owner.calendarView.month--;
        if (owner.calendarView.month < 1) {
            // Month 0 becomes 12 of the year before.
            owner.calendarView.month = owner.calendarView.month + 12;
            owner.calendarView.year--;

            // Below 0 the year wraps to 9999, the largest four-digit wheel value.
            if (owner.calendarView.year < 0)
                owner.calendarView.year = 9999;
        }

        owner.daySelected = false;
        owner.selectedDay = -1;
        owner.setMonth(owner.calendarView.month, owner.calendarView.year, true);
        owner.loadEvents(owner.calendarView.month, owner.calendarView.year);
    }
}
