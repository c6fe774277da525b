/*
 * Clears the day selection and reloads the month from the wheels after scrolling stops.
 */
package de.brilefen.endlesscalendar.gui.events;

class MonthResetTask implements Runnable {
    final CalendarFragment owner;

    MonthResetTask (CalendarFragment owner)
    {
        this.owner = owner;
    }
    public void run () {
        owner.daySelected = false;
        owner.selectedDay = -1;
        owner.setMonthFromWheels(false);
    }
}
