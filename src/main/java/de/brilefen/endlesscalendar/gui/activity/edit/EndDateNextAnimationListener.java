/*
 * Moves the end-date month wheel forward by one when an animation starts. It carries into
 * endYear1Wheel and, when that wheel is at 9, also into endYear10Wheel, so the two wheels act as
 * the ones and tens of the year.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.animation.Animation;

class EndDateNextAnimationListener implements Animation.AnimationListener {
    final EndDateCalendarListener calendarListener;

    EndDateNextAnimationListener(EndDateCalendarListener paramEndDateCalendarListener) {
        this.calendarListener = paramEndDateCalendarListener;
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        // From item 11 this gives 12, which wraps to 0 and steps the year on; any other item just
        // moves up one.
        int selectedValue = this.calendarListener.activity.endMonthWheel.getCurrentItem() + 1;
        // past December: wrap to January and step the year forward, carrying into the tens wheel
        if (selectedValue >= 12) {
            selectedValue -= 12;
            // A ones wheel at 9 also moves the tens wheel up one, as when going from a year ending
            // in 9 into the next decade.
            if (this.calendarListener.activity.endYear1Wheel.getCurrentItem() == 9) {
                this.calendarListener.activity.endYear10Wheel.setCurrentItem(this.calendarListener.activity.endYear10Wheel.getCurrentItem() + 1, true);
            }
            this.calendarListener.activity.endYear1Wheel.setCurrentItem(this.calendarListener.activity.endYear1Wheel.getCurrentItem() + 1, true);
        }
        this.calendarListener.activity.endMonthWheel.setCurrentItem(selectedValue, true);
    }
}
