/*
 * Relays left and right swipes from a row's SwipeTouchListener to the adapter's callback field.
 * The field is read at swipe time, so a callback set after the row was built still receives them.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;

/**
 * Forwards swipe events to the adapter's {@link SwipeListener}
 */
class EventListAdapterCallbackForwarder implements SwipeListener {
    final CustomDateListAdapter adapter;

    EventListAdapterCallbackForwarder(CustomDateListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onSwipeLeft() {
        // A null callback drops the swipe without any effect.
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
