/*
 * Moves the picker one month back when the swipe animation starts, moving the year wheel back when
 * the month passes the start of the year.
 */
package de.brilefen.endlesscalendar.gui.dialog.datepicker;

import android.view.animation.Animation;

class PreviousMonthAnimationListener implements Animation.AnimationListener {
	final DatePickerDialog dialog;

	PreviousMonthAnimationListener(DatePickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		int month = dialog.monthWheel.getCurrentItem() - 1;
		// Item 0 minus one gives -1, which wraps to item 11 and lowers the year item by one.
		if (month < 0) {
			month += 12;
			dialog.yearWheel.setCurrentItem(dialog.yearWheel.getCurrentItem() - 1, true);
		}
		dialog.monthWheel.setCurrentItem(month, true);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {}
}
