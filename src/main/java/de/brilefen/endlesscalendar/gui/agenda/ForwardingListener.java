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

    public void onNext2() {
        if(this.owner.swipeListener!=null)
            this.owner.swipeListener.onNext2();
    }

    public void onPrevious2() {
        if(this.owner.swipeListener!=null)
            this.owner.swipeListener.onPrevious2();
    }
}
