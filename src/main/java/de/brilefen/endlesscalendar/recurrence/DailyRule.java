/*
 * Finds the next start of an event that repeats every dayStep days at a fixed time of day.
 * Rule.getOccurrences calls nextStart first with the search start and then with each occurrence it
 * has found. The skip test in the loop rejects that occurrence, and the loop then steps on to the
 * next one.
 */
package de.brilefen.endlesscalendar.recurrence;

import android.content.Context;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.util.calendar.DateMath;

import java.util.List;

public class DailyRule extends Rule {
	/**
	 * Number of days between occurrences; setDayStep keeps it between 1 and 1000.
	 */
	private int dayStep = 1;

	public int getDayStep() {
		return dayStep;
	}

	@Override
	protected CalendarDate nextStart(CalendarDate mindate, CalendarDate startat, Context context, boolean exclude_holidays) {
		// Like the other rules, a missing start date (cleared in the editor or not stored) is
		// replaced by today.
		if (this.startDate == null) this.startDate = new CalendarDate();
		CalendarDate candidate = new CalendarDate(startat);
		// Aligns the candidate to the step grid counted from startDate. With step 3 and a day
		// distance of 7, the remainder 1 moves it back one day. Java's remainder keeps the sign,
		// so a distance of -4 gives -1 and moves it forward one day instead.
		if (this.dayStep > 1) {
			long daydiff = DateMath.daysBetween(this.startDate.getYear(), this.startDate.getMonth(), this.startDate.getDayOfMonth(), startat.getYear(), startat.getMonth(), startat.getDayOfMonth());
			daydiff = daydiff % this.dayStep;
			candidate = new CalendarDate(startat);
			candidate.addDays(-(int)daydiff);
		}
		candidate.setTimeOfDay(this.hour, this.minute, 0);
		
		boolean excluded = false;
		if (this.excludedDates.size() > 0) {
			for (CalendarDate exdate : this.excludedDates) {
    			if (exdate.getYear() == candidate.getYear() &&
    				exdate.getMonth() == candidate.getMonth() &&
    				exdate.getDayOfMonth() == candidate.getDayOfMonth()) {
    				excluded = true;
    				break;
    			}
			}			
		}

		// A candidate is accepted once it ends on or after startDate, is not excluded, and lies
		// after startat. At the same time of day, startat must be earlier than its start;
		// otherwise startat need only be earlier than its end, so a one-hour 10:00 occurrence is
		// still found from 10:30.
		while (!(this.startDate.compareDate(this.endOf(candidate, this.durationMinutes)) <= 0 &&
			!excluded &&
			!(startat != null && startat.getHour() == candidate.getHour() && startat.getMinute() == candidate.getMinute() && startat.compareDate(candidate) >= 0) &&
			!(startat != null && !(startat.getHour() == candidate.getHour() && startat.getMinute() == candidate.getMinute()) && startat.compareDate(endOf(candidate, this.durationMinutes)) >= 0))) {
    			// Checked before each step, so a candidate past endDate returns null; with no end
    			// date the loop runs until some day is accepted.
    			if (this.endDate != null && this.endDate.compareDate(candidate) < 0) {
    				return null;
    			}
    			candidate.addDays(this.dayStep);
    
    			excluded = false;
    			if (this.excludedDates.size() > 0) {
    				for (CalendarDate exdate : this.excludedDates) {
    					if (exdate.getYear() == candidate.getYear() &&
    						exdate.getMonth() == candidate.getMonth() &&
    						exdate.getDayOfMonth() == candidate.getDayOfMonth()) {
    						excluded = true;
    						break;
    					}
    				}
    			}
		}
		return candidate;
	}

	@Override
	public String describe(Context context) {
		CalendarDate date = new CalendarDate();
		date.setTimeOfDay(this.hour, this.minute, 0);
		String dailyStep = context.getResources().getString(R.string.daily_step);
		return LocaleUtils.formatTime(date, context)+" ("+dailyStep+" "+this.dayStep+")";
	}

	/**
	 * Clamped to 1 through 1000, so the modulo in nextStart never divides by zero.
	 */
	public void setDayStep(int newdaystep) {
		this.dayStep = newdaystep;
		if (this.dayStep > 1000) this.dayStep = 1000;
		if (this.dayStep < 1) this.dayStep = 1;
		clearCache();
	}

	@Override
	public Rule copy() {
		DailyRule newrule = new DailyRule();
		super.copyTo(newrule);
		newrule.dayStep = this.dayStep;
		return newrule;
	}

	/**
	 * Unlike the base Rule, which starts with no start date, a daily rule anchors its step grid on
	 * today until setStartDate changes it.
	 */
	public DailyRule() {
		startDate = new CalendarDate();
	}
}
