package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Listener of the in_from_right slide of the vacation list (onSwipeLeft).
 * When the slide ends it posts itself, and running calls nextYear on the
 * fragment. Posting keeps the change out of the animation callback.
 */
class ListInFromRightListener implements Animation.AnimationListener, Runnable {
    final YearListFragment fragment;

    ListInFromRightListener(YearListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.listView.post(this);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void run() {
        fragment.nextYear();
    }
}
