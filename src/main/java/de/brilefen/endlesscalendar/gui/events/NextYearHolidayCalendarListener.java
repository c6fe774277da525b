package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Slide-in listener of the holiday list. When the slide ends it posts
 * NextYearHolidayCalendarRunnable, which moves the fragment one year forward. Posting keeps the
 * change out of the animation callback.
 */
class NextYearHolidayCalendarListener implements Animation.AnimationListener {

	final HolidayListFragment fragment;

	NextYearHolidayCalendarListener (HolidayListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd (Animation animation) {
		fragment.listView.post (new NextYearHolidayCalendarRunnable (this));
	}

	@Override
	public void onAnimationRepeat (Animation animation) {
	}

	@Override
	public void onAnimationStart (Animation animation) {
	}

}
