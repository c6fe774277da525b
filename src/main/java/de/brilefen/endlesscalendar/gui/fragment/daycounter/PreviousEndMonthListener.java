/*
 * Animation listener that EndCalendarListener attaches for a backward swipe; when the animation
 * ends it moves the end month wheel one month back and rolls over into the previous year.
 */
package de.brilefen.endlesscalendar.gui.fragment.daycounter;

import android.view.animation.Animation;

class PreviousEndMonthListener implements Animation.AnimationListener {
	final EndCalendarListener owner;

	PreviousEndMonthListener(EndCalendarListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		int month = this.owner.fragment.endMonthWheel.getCurrentItem() - 1;
		// January is item 0: minus one gives -1, which becomes item 11, and the year wheel moves
		// back one.
		if (month < 0)
		{
			month += 12;
			this.owner.fragment.endYearWheel.setCurrentItem(this.owner.fragment.endYearWheel.getCurrentItem()-1, true);
		}
		this.owner.fragment.endMonthWheel.setCurrentItem(month, true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
