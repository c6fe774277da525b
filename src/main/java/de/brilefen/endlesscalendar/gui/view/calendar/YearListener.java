/*
 * Callbacks for a year view: scroll by deltas, and previous or next.
 */
package de.brilefen.endlesscalendar.gui.view.calendar;

public interface YearListener {
    void onScrolled(int deltaX, int deltaY);
    void onPrevious();
    void onNext();
}
