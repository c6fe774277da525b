package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;

/**
 * Forwards swipes to the owner's clickListener, read at each call; nothing happens while it is
 * null.
 */
class ForwardingListener2 implements SwipeListener {
    final EventListAdapter owner;

    ForwardingListener2(EventListAdapter owner) {
        this.owner = owner;
    }

    public void onNext2() {
        if (this.owner.clickListener != null) {
            this.owner.clickListener.onNext2();
        }
    }

    public void onPrevious2() {
        if (this.owner.clickListener != null) {
            this.owner.clickListener.onPrevious2();
        }
    }
}
