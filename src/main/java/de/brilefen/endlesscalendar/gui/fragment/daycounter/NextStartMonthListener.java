/*
 * Animation listener that StartCalendarListener attaches for a forward swipe; it moves the start
 * month wheel one month ahead as the animation starts and rolls over into the next year.
 */
package de.brilefen.endlesscalendar.gui.fragment.daycounter;

import android.view.animation.Animation;

class NextStartMonthListener implements Animation.AnimationListener {
	final StartCalendarListener owner;

	NextStartMonthListener(StartCalendarListener owner) {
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
		int month = this.owner.fragment.startMonthWheel.getCurrentItem() + 1;
		// December is item 11: plus one gives 12, which becomes item 0, and the year wheel moves
		// up one.
		if (month >= 12)
		{
			month -= 12;
			this.owner.fragment.startYearWheel.setCurrentItem(this.owner.fragment.startYearWheel.getCurrentItem()+1, true);
		}
		this.owner.fragment.startMonthWheel.setCurrentItem(month, true);
	}
}
