package de.brilefen.endlesscalendar.gui.swipe;

/**
 * onPrevious2 follows a rightward swipe and onNext2 a leftward one.
 */
public interface SwipeListener {
    void onNext2();

    void onPrevious2();
}
