package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;

/**
 * Forwards swipe events to the adapter's {@link SwipeListener}
 */
class EventListAdapterCallbackForwarder implements SwipeListener {
    final EventListAdapter2 adapter;

    EventListAdapterCallbackForwarder(EventListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onNext2() {
        // The callback is read on each swipe, so setting it after binding still works.
        if (adapter.callback != null) {
            adapter.callback.onNext2();
        }
    }

    @Override
    public void onPrevious2() {
        // With no callback set, the swipe is dropped.
        if (adapter.callback != null) {
            adapter.callback.onPrevious2();
        }
    }
}
