package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Slide-in listener of the birthday list. When the slide ends it posts
 * NextYearCalendarRunnable, which moves the fragment one year forward. Posting keeps the
 * change out of the animation callback.
 */
class NextYearCalendarListener implements Animation.AnimationListener {

	final BirthdayListFragment fragment;

	NextYearCalendarListener (BirthdayListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd (Animation animation) {
		fragment.listView.post (new NextYearCalendarRunnable (this));
	}

	@Override
	public void onAnimationRepeat (Animation animation) {
	}

	@Override
	public void onAnimationStart (Animation animation) {
	}

}
