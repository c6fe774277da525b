package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Slide-in listener of the custom date year calendar. When the slide ends it posts
 * NextYearCustomDateRunnable, which moves the fragment one year forward. Posting keeps the
 * change out of the animation callback.
 */
class NextYearCustomDateListener implements Animation.AnimationListener {

	final CustomDateListFragment fragment;

	NextYearCustomDateListener (CustomDateListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd (Animation animation) {
		fragment.calendarView.post (new NextYearCustomDateRunnable (this));
	}

	@Override
	public void onAnimationRepeat (Animation animation) {
	}

	@Override
	public void onAnimationStart (Animation animation) {
	}

}
