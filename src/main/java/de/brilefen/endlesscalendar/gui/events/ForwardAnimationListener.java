package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Listener of the in_from_right slide of the timeline views (onSwipeNext).
 * When the slide ends it posts itself, and running calls moveForward on the
 * fragment. Posting keeps the change out of the animation callback.
 */
class ForwardAnimationListener implements Animation.AnimationListener, Runnable {
    final TimelineFragment fragment;

    ForwardAnimationListener(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.timeLineView.post(this);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void run() {
        fragment.moveForward();
    }
}
