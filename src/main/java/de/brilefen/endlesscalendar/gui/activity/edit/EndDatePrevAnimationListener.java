/*
 * Moves the end-date month wheel back by one when an animation starts. It borrows from
 * endYear1Wheel and, when that wheel is at 0, also from endYear10Wheel.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.animation.Animation;

class EndDatePrevAnimationListener implements Animation.AnimationListener {
    final EndDateCalendarListener calendarListener;

    EndDatePrevAnimationListener(EndDateCalendarListener paramEndDateCalendarListener) {
        this.calendarListener = paramEndDateCalendarListener;
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        // From item 0 this gives -1, which wraps to 11 and steps the year back; any other item
        // just moves down one.
        int selectedValue = this.calendarListener.activity.endMonthWheel.getCurrentItem() - 1;
        // before January: wrap to December and step the year back, borrowing from the tens wheel
        if (selectedValue < 0) {
            selectedValue += 12;
            // A ones wheel at 0 also moves the tens wheel down one, as when going back from a year
            // ending in 0 into the previous decade.
            if (this.calendarListener.activity.endYear1Wheel.getCurrentItem() == 0) {
                this.calendarListener.activity.endYear10Wheel.setCurrentItem(this.calendarListener.activity.endYear10Wheel.getCurrentItem() - 1, true);
            }
            this.calendarListener.activity.endYear1Wheel.setCurrentItem(this.calendarListener.activity.endYear1Wheel.getCurrentItem() - 1, true);
        }
        this.calendarListener.activity.endMonthWheel.setCurrentItem(selectedValue, true);
    }
}
