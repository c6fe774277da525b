package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Slide-in listener of the custom date list. When the slide ends it posts
 * PreviousYearCalendarCustomDateRunnable, which moves the fragment one year back. Posting keeps the
 * change out of the animation callback.
 */
class PreviousYearCalendarCustomDateListener implements Animation.AnimationListener {

	final CustomDateListFragment fragment;

	PreviousYearCalendarCustomDateListener (CustomDateListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd (Animation animation) {
		fragment.listView.post (new PreviousYearCalendarCustomDateRunnable (this));
	}

	@Override
	public void onAnimationRepeat (Animation animation) {
	}

	@Override
	public void onAnimationStart (Animation animation) {
	}

}
