package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Listener of the in_from_left slide of the vacation list (onSwipeRight).
 * When the slide ends it posts itself, and running calls previousYear on the
 * fragment. Posting keeps the change out of the animation callback.
 */
class ListInFromLeftListener implements Animation.AnimationListener, Runnable {
    final YearListFragment fragment;

    ListInFromLeftListener(YearListFragment fragment) {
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
        fragment.previousYear();
    }
}
