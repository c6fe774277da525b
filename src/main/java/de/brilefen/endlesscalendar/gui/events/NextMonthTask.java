/*
 * Moves the grid one month forward, clears the day selection, turns the wheels and reloads events.
 */
package de.brilefen.endlesscalendar.gui.events;

class NextMonthTask implements Runnable {
    final CalendarFragment owner;

    NextMonthTask (CalendarFragment owner)
    {
        this.owner = owner;
    }
    public void run () {
        owner.calendarView.month++;
        if (owner.calendarView.month > 12) {
            // Month 13 becomes 1 of the next year.
            owner.calendarView.month = owner.calendarView.month - 12;
            owner.calendarView.year++;

            // After 9999 the year wraps to 0, the smallest four-digit wheel value.
            if (owner.calendarView.year > 9999)
                owner.calendarView.year = 0;
        }

        owner.daySelected = false;
        owner.selectedDay = -1;
        owner.setMonth(owner.calendarView.month, owner.calendarView.year, true);
        owner.loadEvents(owner.calendarView.month, owner.calendarView.year);
    }
}
