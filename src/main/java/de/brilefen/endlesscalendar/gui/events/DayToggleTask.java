/*
 * Toggles the selected day after a tap on the grid, then redraws the month the wheels show and
 * reloads its events. The wheel month becomes currentMonth/currentYear, so setMonth highlights the
 * new day.
 */
package de.brilefen.endlesscalendar.gui.events;

class DayToggleTask implements Runnable {
    final CalendarFragment calendar;
    final int day;

    DayToggleTask (CalendarFragment calendar, int day)
    {
        this.calendar = calendar;
        this.day = day;
    }
    public void run () {
        // Tapping the already selected day clears the selection.
        if (calendar.daySelected && calendar.selectedDay == day)
        {
            calendar.daySelected = false;
            calendar.selectedDay = -1;
        }
        else
        {
            calendar.daySelected = true;
            calendar.selectedDay = day;
        }

        int month = calendar.monthWheel.getCurrentItem()+1;
        int year = calendar.yearWheel.getCurrentItem() + (calendar.decadeWheel.getCurrentItem() * 10) + (calendar.centuryWheel.getCurrentItem() * 100) + (calendar.millenniumWheel.getCurrentItem() * 1000);
        calendar.currentMonth = month;
        calendar.currentYear = year;

        // The wheels already show this month, so they are not turned.
        calendar.setMonth(month, year, false);
        calendar.loadEvents(month, year);
    }
}
