/*
 * Animation listener that StartCalendarListener attaches for a backward swipe; it moves the start
 * month wheel one month back as the animation starts and rolls over into the previous year.
 */
package de.brilefen.endlesscalendar.gui.fragment.daycounter;

import android.view.animation.Animation;

class PreviousStartMonthListener implements Animation.AnimationListener {
	final StartCalendarListener owner;

	PreviousStartMonthListener(StartCalendarListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		int month = this.owner.fragment.startMonthWheel.getCurrentItem() - 1;
		// January is item 0: minus one gives -1, which becomes item 11, and the year wheel moves
		// back one.
		if (month < 0)
		{
			month += 12;
			this.owner.fragment.startYearWheel.setCurrentItem(this.owner.fragment.startYearWheel.getCurrentItem()-1, true);
		}
		this.owner.fragment.startMonthWheel.setCurrentItem(month, true);
	}
}
