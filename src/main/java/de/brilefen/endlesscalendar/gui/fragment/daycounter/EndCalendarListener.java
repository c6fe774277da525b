package de.brilefen.endlesscalendar.gui.fragment.daycounter;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthListener;

/**
 * End calendar gestures: a swipe left moves one month forward, a swipe right one month back, and a tapped day
 * sets the end day wheel.
 */
class EndCalendarListener implements MonthListener {
	final DayCounterFragment fragment;

	EndCalendarListener(DayCounterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSwipeNext() {
		// The month change happens in the animation listener, after the slide-in ends.
		Animation animation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.in_from_right); 
		animation.setAnimationListener(new NextEndMonthListener(this));
		this.fragment.endCalendar.startAnimation(animation);
	}

	@Override
	public void onDeselect() {
	}

	@Override
	public void onSelect(int day) {
		// Calendar days are 1-based, wheel items 0-based.
		this.fragment.endDayWheel.setCurrentItem(day - 1, true);
	}


	@Override
	public void onSwipePrevious() {
		Animation animation = AnimationUtils.loadAnimation(this.fragment.activity, R.anim.in_from_left); 
		animation.setAnimationListener(new PreviousEndMonthListener(this));
		this.fragment.endCalendar.startAnimation(animation);
	}

}
