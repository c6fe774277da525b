package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Slide-in listener of the birthday list. When the slide ends it posts
 * PreviousYearCalendarRunnable, which moves the fragment one year back. Posting keeps the
 * change out of the animation callback.
 */
class PreviousYearCalendarListener implements Animation.AnimationListener {

	final BirthdayListFragment fragment;

	PreviousYearCalendarListener (BirthdayListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd (Animation animation) {
		fragment.listView.post (new PreviousYearCalendarRunnable (this));
	}

	@Override
	public void onAnimationRepeat (Animation animation) {
	}

	@Override
	public void onAnimationStart (Animation animation) {
	}

}
