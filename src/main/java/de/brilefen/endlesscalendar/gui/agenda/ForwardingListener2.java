package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;

/**
 * Forwards swipes to the owner's listener, read at each call; nothing happens while it is
 * null.
 */
class ForwardingListener2 implements SwipeListener {
    final EventListAdapter owner;

    ForwardingListener2(EventListAdapter owner) {
        this.owner = owner;
    }

    public void onSwipeLeft() {
        if (this.owner.listener != null) {
            this.owner.listener.onSwipeLeft();
        }
    }

    public void onSwipeRight() {
        if (this.owner.listener != null) {
            this.owner.listener.onSwipeRight();
        }
    }
}
