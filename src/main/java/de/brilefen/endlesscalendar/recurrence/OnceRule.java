/*
 * Represents an entry that happens at a single date and time. nextStart returns that date while
 * mindate lies before it and it is not excluded. Both occurrence-list methods skip searching and
 * return the date alone. setDate and setTime both write the stored date, and the constructors call
 * them in an order that keeps the given time.
 */
package de.brilefen.endlesscalendar.recurrence;

import android.content.Context;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;

import java.util.ArrayList;
import java.util.List;

public class OnceRule extends Rule {
	/**
	 * Start of the single occurrence, holding day and time; it defaults to the moment of
	 * construction.
	 */
	private CalendarDate date = new CalendarDate();

	public CalendarDate getDate() {
		return this.date;
	}

	@Override
	protected CalendarDate nextStart(CalendarDate mindate, CalendarDate startat, Context context, boolean exclude_holidays) {
		// The stored object itself is returned, not a copy, so a caller changing it changes the
		// rule.
		if (new CalendarDate(mindate).compareDate(this.date) < 0) {
			boolean excluded = false;
			if (this.excludedDates.size() > 0) {
				for (CalendarDate exdate : this.excludedDates) {
					if (exdate.getYear() == this.date.getYear() &&
						exdate.getMonth() == this.date.getMonth() &&
						exdate.getDayOfMonth() == this.date.getDayOfMonth()) {
						excluded = true;
						break;
					}
				}			
			}
			if (!excluded)
				return this.date;
		}
		return null;
	}

	@Override
	public String describe(Context context) {
		CalendarDay cday = new CalendarDay(date.getDayOfMonth(), date.getMonth(), "");
		CalendarDate time = new CalendarDate();
		time.setTimeOfDay(this.hour, this.minute, 0);
		String time_ = LocaleUtils.formatTime(time, context);
		
		String shortDate = cday.formatShortDate(date.getYear(), context);
		return time_+" ("+shortDate+", "+context.getString(R.string.scheduling_once)+")";
	}

	@Override
	public List<CalendarDate> getOccurrences(int max, Context context, CalendarDate mindate, boolean exclude_holidays) {
		List<CalendarDate> result = new ArrayList<CalendarDate>();
		result.add(this.date);
		return result;
	}

	@Override
	public List<CalendarDate> occurrencesInRange(CalendarDate from, CalendarDate to, Context context, boolean exclude_holidays, boolean ignoreFirst) {
		List<CalendarDate> result = new ArrayList<CalendarDate>();
		result.add(this.date);
		return result;
	}

	public OnceRule() {
	}

	@Override
	public void setTime(int hour, int minute) {
		super.setTime(hour, minute);
		this.date.setTimeOfDay(hour, minute, 0);
		clearCache();
	}

	/**
	 * Takes the current hour and minute and replaces the date object rather than changing it; call
	 * setTime afterwards for another time.
	 */
	public void setDate(int year, int month, int day) {
		this.date = new CalendarDate(year, month, day, this.hour, this.minute, 0);

		clearCache();
	}

	public OnceRule(int year, int month, int day) {
		this.setDate(year, month, day);
	}

	/**
	 * setDate runs first with the default 12:00, then setTime moves both the fields and the stored
	 * date to the given time.
	 */
	public OnceRule(int year, int month, int day, int hour, int minute) {
		this.setDate(year, month, day);
		this.setTime(hour, minute);
	}
	
	@Override
	public Rule copy() {
		OnceRule newrule = new OnceRule();
		super.copyTo(newrule);
		newrule.date = new CalendarDate(this.date);
		return newrule;
	}

	@Override
	public String toString() {
		return this.date.toString();
	}
}
