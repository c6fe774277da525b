package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Slide-in listener of the birthday year calendar. When the slide ends it posts
 * PreviousYearRunnable, which moves the fragment one year back. Posting keeps the
 * change out of the animation callback.
 */
class PreviousYearListener implements Animation.AnimationListener {

	final BirthdayListFragment fragment;

	PreviousYearListener (BirthdayListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd (Animation animation) {
		fragment.calendarView.post (new PreviousYearRunnable (this));
	}

	@Override
	public void onAnimationRepeat (Animation animation) {
	}

	@Override
	public void onAnimationStart (Animation animation) {
	}

}
