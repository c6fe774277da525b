package de.brilefen.endlesscalendar.gui.view.calendar;

/**
 * Callbacks for a month view: day selection, a tap outside the month's days, and swipes.
 */
public interface MonthListener {
    void onSelect(int day);

    void onDeselect();

    void onSwipeNext();

    void onSwipePrevious();
}
