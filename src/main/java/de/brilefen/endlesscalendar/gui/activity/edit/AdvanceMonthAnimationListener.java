/*
 * Moves the activity's colorIcon wheel forward one month when an animation starts, and carries
 * into currentTimeWidgets when the month passes December.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;
import android.view.animation.Animation;

import kankan.wheel.widget.WheelView;

class AdvanceMonthAnimationListener implements Animation.AnimationListener {
    final MonthChangeListener host;

    AdvanceMonthAnimationListener(MonthChangeListener paramMonthChangeListener) {
        this.host = paramMonthChangeListener;
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
        boolean isDaySelectable = true;
        // Gives the next zero-based item. From item 11 this gives 12, which wraps to 0 while
        // currentTimeWidgets moves one item on.
        int selectedValue = this.host.activity.colorIcon.getCurrentItem() + 1;
        // past December: wrap to January and advance the year
        if (selectedValue >= 12) {
            selectedValue -= 12;
            // The carry step is animated only while currentTimeWidgets is visible.
            this.host.activity.currentTimeWidgets.setCurrentItem(this.host.activity.currentTimeWidgets.getCurrentItem() + 1, this.host.activity.currentTimeWidgets.getVisibility() == View.VISIBLE);
        }
        WheelView weekdayScrollView = this.host.activity.colorIcon;
        if (this.host.activity.colorIcon.getVisibility() != View.VISIBLE) {
            isDaySelectable = false;
        }
        weekdayScrollView.setCurrentItem(selectedValue, isDaySelectable);
        // When the wheel is GONE, the activity's onScrollingFinished is called directly with
        // colorIcon.
        if (this.host.activity.colorIcon.getVisibility() == View.GONE) {
            this.host.activity.onScrollingFinished(this.host.activity.colorIcon);
        }
    }
}
