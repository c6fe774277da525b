/*
 * Passes left and right swipes on to the clickListener of a BirthdayListAdapter, doing nothing
 * while that field is null.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;

/**
 * Forwards swipe events to the adapter's {@link SwipeListener}
 */
class HolderCallbackForwarderCopy implements SwipeListener {
    final BirthdayListAdapter holder;

    HolderCallbackForwarderCopy(BirthdayListAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onSwipeLeft() {
        // The field is checked on each swipe rather than at construction, so a listener assigned
        // afterwards still gets the event.
        if (holder.clickListener != null) {
            holder.clickListener.onSwipeLeft();
        }
    }

    @Override
    public void onSwipeRight() {
        if (holder.clickListener != null) {
            holder.clickListener.onSwipeRight();
        }
    }
}
