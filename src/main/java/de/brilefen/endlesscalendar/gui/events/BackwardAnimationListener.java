package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Listener of the in_from_left slide of the timeline views (onSwipePrevious).
 * When the slide ends it posts itself, and running calls moveBackward on the
 * fragment. Posting keeps the change out of the animation callback.
 */
class BackwardAnimationListener implements Animation.AnimationListener, Runnable {
    final TimelineFragment fragment;

    BackwardAnimationListener(TimelineFragment fragment) {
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
        fragment.moveBackward();
    }
}
