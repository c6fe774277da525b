/*
 * Moves the picker one month forward when the swipe animation starts, moving the year wheel on
 * when the month passes the end of the year.
 */
package de.brilefen.endlesscalendar.gui.dialog.datepicker;

import android.view.animation.Animation;

class NextMonthAnimationListener implements Animation.AnimationListener {
	final DatePickerDialog dialog;

	NextMonthAnimationListener(DatePickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		int month = dialog.monthWheel.getCurrentItem() + 1;
		// Item 11 plus one gives 12, which wraps to item 0 and raises the year item by one.
		if (month >= 12) {
			month -= 12;
			dialog.yearWheel.setCurrentItem(dialog.yearWheel.getCurrentItem() + 1, true);
		}
		dialog.monthWheel.setCurrentItem(month, true);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {}
}
