/*
 * Animation listener that EndCalendarListener attaches for a forward swipe; when the animation
 * ends it moves the end month wheel one month ahead and rolls over into the next year.
 */
package de.brilefen.endlesscalendar.gui.fragment.daycounter;

import android.view.animation.Animation;

class NextEndMonthListener implements Animation.AnimationListener {
	final EndCalendarListener owner;

	NextEndMonthListener(EndCalendarListener owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		int month = this.owner.fragment.endMonthWheel.getCurrentItem() + 1;
		// December is item 11: plus one gives 12, which becomes item 0, and the year wheel moves
		// up one.
		if (month >= 12)
		{
			month -= 12;
			this.owner.fragment.endYearWheel.setCurrentItem(this.owner.fragment.endYearWheel.getCurrentItem()+1, true);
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
