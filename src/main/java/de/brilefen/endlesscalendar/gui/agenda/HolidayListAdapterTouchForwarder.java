/*
 * Relays left and right swipes on holiday rows to HolidayListAdapter.callback, looked up at swipe
 * time and ignored while null.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;

/**
 * Forwards swipe events to the adapter's {@link SwipeListener}
 */
class HolidayListAdapterTouchForwarder implements SwipeListener {
    final HolidayListAdapter adapter;

    HolidayListAdapterTouchForwarder(HolidayListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSwipeLeft() {
        // Reading the field now rather than caching it lets a callback assigned after the rows
        // were built still receive swipes.
        if (adapter.callback != null) {
            adapter.callback.onSwipeLeft();
        }
    }

    @Override
    public void onSwipeRight() {
        if (adapter.callback != null) {
            adapter.callback.onSwipeRight();
        }
    }
}
