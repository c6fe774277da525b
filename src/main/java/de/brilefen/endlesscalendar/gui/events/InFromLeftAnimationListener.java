package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Listener of the in_from_left slide of the month calendar and agenda (onPress).
 * When the slide ends it posts itself, and running calls goToPreviousMonth on the
 * fragment. Posting keeps the change out of the animation callback.
 */
class InFromLeftAnimationListener implements Animation.AnimationListener, Runnable {
    final CalendarFragment fragment;

    InFromLeftAnimationListener(CalendarFragment fragment) {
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
        fragment.goToPreviousMonth();
    }
}
