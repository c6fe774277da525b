package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Slide-in listener of the custom date year calendar. When the slide ends it posts
 * PreviousYearCustomDateRunnable, which moves the fragment one year back. Posting keeps the
 * change out of the animation callback.
 */
class PreviousYearCustomDateListener implements Animation.AnimationListener {

	final CustomDateListFragment fragment;

	PreviousYearCustomDateListener (CustomDateListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd (Animation animation) {
		fragment.calendarView.post (new PreviousYearCustomDateRunnable (this));
	}

	@Override
	public void onAnimationRepeat (Animation animation) {
	}

	@Override
	public void onAnimationStart (Animation animation) {
	}

}
