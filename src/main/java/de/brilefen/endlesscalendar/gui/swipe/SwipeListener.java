package de.brilefen.endlesscalendar.gui.swipe;

/**
 * Swipes across a list row: a leftward swipe means next, a rightward one previous.
 */
public interface SwipeListener {
    void onSwipeLeft();

    void onSwipeRight();
}
