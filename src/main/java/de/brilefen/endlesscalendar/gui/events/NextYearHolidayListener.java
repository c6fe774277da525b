package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Slide-in listener of the holiday year calendar. When the slide ends it posts
 * NextYearHolidayRunnable, which moves the fragment one year forward. Posting keeps the
 * change out of the animation callback.
 */
class NextYearHolidayListener implements Animation.AnimationListener {

	final HolidayListFragment fragment;

	NextYearHolidayListener (HolidayListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd (Animation animation) {
		fragment.calendarView.post (new NextYearHolidayRunnable (this));
	}

	@Override
	public void onAnimationRepeat (Animation animation) {
	}

	@Override
	public void onAnimationStart (Animation animation) {
	}

}
