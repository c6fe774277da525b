package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Slide-in listener of the custom date list. When the slide ends it posts
 * NextYearCalendarCustomDateRunnable, which moves the fragment one year forward. Posting keeps the
 * change out of the animation callback.
 */
class NextYearCalendarCustomDateListener implements Animation.AnimationListener {

	final CustomDateListFragment fragment;

	NextYearCalendarCustomDateListener (CustomDateListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd (Animation animation) {
		fragment.listView.post (new NextYearCalendarCustomDateRunnable (this));
	}

	@Override
	public void onAnimationRepeat (Animation animation) {
	}

	@Override
	public void onAnimationStart (Animation animation) {
	}

}
