package de.brilefen.endlesscalendar.gui.fragment.daycounter;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthListener;

/**
 * Start calendar gestures: a swipe left moves one month forward, a swipe right one month back, and a tapped
 * day sets the start day wheel.
 */
class StartCalendarListener implements MonthListener {
	final DayCounterFragment fragment;

	StartCalendarListener(DayCounterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSwipeNext() {
		// The month change itself happens in the animation listener, when the slide-in starts.
		Animation animation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.in_from_right); 
		animation.setAnimationListener(new NextStartMonthListener(this));
		this.fragment.startCalendar.startAnimation(animation);
	}

	@Override
	public void onDeselect() {
	}

	@Override
	public void onSelect(int day) {
		// Calendar days are 1-based, wheel items 0-based.
		this.fragment.startDayWheel.setCurrentItem(day - 1, true);
	}

	@Override
	public void onSwipePrevious() {
		Animation animation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.in_from_left); 
		animation.setAnimationListener(new PreviousStartMonthListener(this));
		this.fragment.startCalendar.startAnimation(animation);
	}

}
