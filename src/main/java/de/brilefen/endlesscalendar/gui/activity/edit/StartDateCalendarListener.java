/*
 * Month view callbacks for the start-date calendar of CustomDateAddActivity. Swipes start an
 * animation whose listener moves the start month and year wheels, and a day tap moves dayWheel.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthListener;

class StartDateCalendarListener implements MonthListener {
    final CustomDateAddActivity activity;

    StartDateCalendarListener(CustomDateAddActivity paramCustomDateAddActivity) {
        this.activity = paramCustomDateAddActivity;
    }

    /**
     * A swipe to the right steps back one month through the in_from_left animation; a tap
     * outside the month's days does nothing.
     */
    public void onSwipePrevious() {
        Animation outAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_left);
        outAnimation.setAnimationListener(new StartDatePrevAnimationListener(this));
        this.activity.calendarView.startAnimation(outAnimation);
    }

    /**
     * The wheel item is one below index, so index 15 selects item 14, animated.
     */
    public void onSelect(int index) {
        this.activity.dayWheel.setCurrentItem(index - 1, true);
    }

    /**
     * The wheels move in StartDateNextAnimationListener.onAnimationStart, so they change as the
     * in_from_right animation on calendarView begins, not when it ends.
     */
    public void onSwipeNext() {
        Animation outAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_right);
        outAnimation.setAnimationListener(new StartDateNextAnimationListener(this));
        this.activity.calendarView.startAnimation(outAnimation);
    }

    public void onDeselect() {
    }
}
