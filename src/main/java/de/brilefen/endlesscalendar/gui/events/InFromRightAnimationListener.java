package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Listener of the in_from_right slide of the month calendar and agenda (onSwipeNext).
 * When the slide ends it posts itself, and running calls goToNextMonth on the
 * fragment. Posting keeps the change out of the animation callback.
 */
class InFromRightAnimationListener implements Animation.AnimationListener, Runnable {
    final CalendarFragment fragment;

    InFromRightAnimationListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.agendaList.post(this);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void run() {
        fragment.goToNextMonth();
    }
}
