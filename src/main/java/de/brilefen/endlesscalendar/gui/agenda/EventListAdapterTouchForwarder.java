package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;

/**
 * Forwards swipe events to the adapter's {@link SwipeListener}
 */
class EventListAdapterTouchForwarder implements SwipeListener {
    final EventListAdapter2 adapter;

    EventListAdapterTouchForwarder(EventListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onNext2() {
        // The adapter callback is looked up per swipe, so later assignment applies.
        if (adapter.callback != null) {
            adapter.callback.onNext2();
        }
    }

    @Override
    public void onPrevious2() {
        // With no callback, the swipe is ignored.
        if (adapter.callback != null) {
            adapter.callback.onPrevious2();
        }
    }
}
