package de.brilefen.endlesscalendar.gui.view.calendar;

/**
 * Callbacks for a month view: day selection, swipes and press.
 */
public interface MonthListener {
    void onSelect(int day);

    void onSwipePrevious();

    void onSwipeNext();

    void onPress();
}
