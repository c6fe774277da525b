/*
 * Relays left and right swipes to BirthdayListAdapter's clickListener, read at swipe time and
 * skipped while null.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;

/**
 * Forwards swipe events to the adapter's {@link SwipeListener}
 */
class HolderCallbackForwarder implements SwipeListener {
    final BirthdayListAdapter holder;

    HolderCallbackForwarder(BirthdayListAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onSwipeLeft() {
        // The field is read on each swipe, so replacing clickListener later takes effect for rows
        // already built.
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
