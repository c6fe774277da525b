/*
 * Steps the activity's colorIcon wheel back by one as soon as the slide-in animation starts. Below
 * index 0 it wraps to 11 and also steps currentTimeWidgets back by one.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;
import android.view.animation.Animation;

class PreviousMonthAnimationListener implements Animation.AnimationListener {

    final MonthChangeListener listener;

    PreviousMonthAnimationListener(MonthChangeListener monthChangeListener) {
        this.listener = monthChangeListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        int nextItem = this.listener.activity.colorIcon.getCurrentItem() - 1;
        // Example: index 0 gives -1, which becomes 11, and currentTimeWidgets moves to one less
        // than its current index, animated only if visible.
        if (nextItem < 0) {
            nextItem += 12;
            this.listener.activity.currentTimeWidgets.setCurrentItem(this.listener.activity.currentTimeWidgets.getCurrentItem() - 1, this.listener.activity.currentTimeWidgets.getVisibility() == View.VISIBLE);
        }
        // The move is animated only while colorIcon is visible; when it is gone,
        // onScrollingFinished is called directly, as in MonthChangeListener.onSelect.
        this.listener.activity.colorIcon.setCurrentItem(nextItem, this.listener.activity.colorIcon.getVisibility() == View.VISIBLE);
        if (this.listener.activity.colorIcon.getVisibility() == View.GONE) {
            this.listener.activity.onScrollingFinished(this.listener.activity.colorIcon);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Nothing happens at the end, because the change is already applied when the animation starts.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }
}
