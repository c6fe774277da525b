package de.brilefen.endlesscalendar.gui.events;

import android.view.animation.Animation;

/**
 * Slide-in listener of the holiday list. When the slide ends it posts
 * RefreshHolidayCalendarRunnable, which moves the fragment one year back. Posting keeps the
 * change out of the animation callback.
 */
class RefreshHolidayCalendarListener implements Animation.AnimationListener {

	final HolidayListFragment fragment;

	RefreshHolidayCalendarListener (HolidayListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd (Animation animation) {
		fragment.listView.post (new RefreshHolidayCalendarRunnable (this));
	}

	@Override
	public void onAnimationRepeat (Animation animation) {
	}

	@Override
	public void onAnimationStart (Animation animation) {
	}

}
