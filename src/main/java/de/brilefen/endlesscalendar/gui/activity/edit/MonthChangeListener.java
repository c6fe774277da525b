/*
 * Reacts to gestures on the activity's calendarView. A swipe starts a slide-in animation from the
 * right or left and hands its events to AdvanceMonthAnimationListener or
 * PreviousMonthAnimationListener. Selecting a day moves the activity's dayWheel to that day.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthListener;

class MonthChangeListener implements MonthListener {

    final SchedulingEditorActivity activity;

    MonthChangeListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.activity = schedulingEditorActivity;
    }

    /**
     * Deselecting a day changes nothing in the activity.
     */
    @Override
    public void onDeselect() {
    }

    @Override
    public void onSwipeNext() {
        Animation in = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_right);
        in.setAnimationListener(new AdvanceMonthAnimationListener(this));
        this.activity.calendarView.startAnimation(in);
    }

    /**
     * day is 1-based and the wheel index 0-based, so day 15 selects index 14.
     */
    @Override
    public void onSelect(int day) {
        // The move is animated only while the day wheel is visible.
        this.activity.dayWheel.setCurrentItem(day - 1, this.activity.dayWheel.getVisibility() == View.VISIBLE);
        // When the wheel is gone, the post-scroll handling is called directly.
        if (this.activity.dayWheel.getVisibility() == View.GONE) {
            this.activity.onScrollingFinished(this.activity.dayWheel);
        }
    }

    @Override
    public void onSwipePrevious() {
        Animation in = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_left);
        in.setAnimationListener(new PreviousMonthAnimationListener(this));
        this.activity.calendarView.startAnimation(in);
    }
}
