/*
 * Callback contract through which an observable scroll view reports finger press, finger release
 * and each change of scroll offset.
 */
package de.brilefen.endlesscalendar.gui.view.scroll;

public interface ObservableScrollListener {
    public void onTouchDown(ObservableScrollView scrollView);

    public void onTouchUp(ObservableScrollView scrollView);

    public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
}
