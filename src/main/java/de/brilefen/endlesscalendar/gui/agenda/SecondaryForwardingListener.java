package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;

/**
 * Passes swipes on to owner.listener as it is at call time; a null listener ignores them.
 */
class SecondaryForwardingListener implements SwipeListener {
    final EventListAdapter owner;

    SecondaryForwardingListener(EventListAdapter owner) {
        this.owner = owner;
    }

    public void onSwipeLeft() {
        if (owner.listener != null) {
            owner.listener.onSwipeLeft();
        }
    }

    public void onSwipeRight() {
        if (owner.listener != null) {
            owner.listener.onSwipeRight();
        }
    }
}
