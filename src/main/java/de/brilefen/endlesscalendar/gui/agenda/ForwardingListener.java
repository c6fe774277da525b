package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;

/**
 * Passes swipe callbacks on to owner.swipeListener and does nothing while that is null.
 */
class ForwardingListener implements SwipeListener {
    final MonthListAdapter owner;

    ForwardingListener(MonthListAdapter owner) {
        this.owner = owner;
    }

    public void onSwipeLeft() {
        if(this.owner.swipeListener!=null)
            this.owner.swipeListener.onSwipeLeft();
    }

    public void onSwipeRight() {
        if(this.owner.swipeListener!=null)
            this.owner.swipeListener.onSwipeRight();
    }
}
