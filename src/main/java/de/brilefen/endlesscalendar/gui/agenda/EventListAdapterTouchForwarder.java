/*
 * Relays left and right swipes on a row's inner item view to CustomDateListAdapter.callback, which
 * is read at the moment of each swipe.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;

/**
 * Forwards swipe events to the adapter's {@link SwipeListener}
 */
class EventListAdapterTouchForwarder implements SwipeListener {
    final CustomDateListAdapter adapter;

    EventListAdapterTouchForwarder(CustomDateListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSwipeLeft() {
        // Swipes are ignored while no callback is set.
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
