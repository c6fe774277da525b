package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Slide-in listener of the holiday year calendar. When the slide ends it posts
 * RefreshHolidayRunnable, which moves the fragment one year back. Posting keeps the
 * change out of the animation callback.
 */
class RefreshHolidayListener implements Animation.AnimationListener {

	final HolidayListFragment fragment;

	RefreshHolidayListener (HolidayListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd (Animation animation) {
		fragment.calendarView.post (new RefreshHolidayRunnable (this));
	}

	@Override
	public void onAnimationRepeat (Animation animation) {
	}

	@Override
	public void onAnimationStart (Animation animation) {
	}

}
