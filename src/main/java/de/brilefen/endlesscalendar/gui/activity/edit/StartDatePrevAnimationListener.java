/*
 * Moves the start-date month wheel back by one when an animation starts. It borrows from
 * year1Wheel and, when that wheel is at 0, also from year10Wheel.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.animation.Animation;

class StartDatePrevAnimationListener implements Animation.AnimationListener {
    final StartDateCalendarListener calendarListener;

    StartDatePrevAnimationListener(StartDateCalendarListener paramStartDateCalendarListener) {
        this.calendarListener = paramStartDateCalendarListener;
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        // From item 0 this gives -1, which wraps to 11 and steps the year back; any other item
        // just moves down one.
        int selectedValue = this.calendarListener.activity.monthWheel.getCurrentItem() - 1;
        // before January: wrap to December and step the year back, borrowing from the tens wheel
        if (selectedValue < 0) {
            selectedValue += 12;
            // A ones wheel at 0 also moves the tens wheel down one, as when going back from a year
            // ending in 0 into the previous decade.
            if (this.calendarListener.activity.year1Wheel.getCurrentItem() == 0) {
                this.calendarListener.activity.year10Wheel.setCurrentItem(this.calendarListener.activity.year10Wheel.getCurrentItem() - 1, true);
            }
            this.calendarListener.activity.year1Wheel.setCurrentItem(this.calendarListener.activity.year1Wheel.getCurrentItem() - 1, true);
        }
        this.calendarListener.activity.monthWheel.setCurrentItem(selectedValue, true);
    }
}
