/*
 * Finds the next start of an event on selected weekdays, either every week or every weekInterval
 * weeks counted from the Monday of the start date's week. nextStart first jumps the candidate into
 * an active week. It then walks day by day, skipping inactive days, holidays when asked and
 * excluded dates, until the timing test accepts one. MonthlyRule also uses toMondayIndex to
 * compare weekdays on the same Monday-first scale.
 */
package de.brilefen.endlesscalendar.recurrence;

import android.content.Context;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.util.calendar.DateMath;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.day.Holidays;

import java.util.List;

public class WeeklyRule extends Rule {
	/**
	 * Weeks from one active week to the next; setWeekInterval keeps it between 1 and 100, so the
	 * modulo in nextStart never divides by zero.
	 */
	private int weekInterval = 1;
	private boolean[] activeDays;

	/**
	 * Turns a getDayOfWeek value, where 2 is Monday, into a Monday-first index: 2 gives 0, and 1
	 * gives -1, wrapped to 6.
	 */
	public static int toMondayIndex(int dayOfWeek_) {
		int dayOfWeek = dayOfWeek_;
		dayOfWeek -= 2; //1-based weeks, weeks are starting with Monday
		if (dayOfWeek < 0) dayOfWeek += 7;
		return dayOfWeek;
	}

	public int getWeekInterval() {
		return this.weekInterval;
	}

	@Override
	protected CalendarDate nextStart(CalendarDate mindate, CalendarDate startat, Context context, boolean exclude_holidays) {
		CalendarDate candidate = new CalendarDate(startat);
		if (this.weekInterval > 1) {
			// For intervals above 1, startDate is moved back to its Monday in place, so the stored
			// rule keeps that Monday as its anchor.
			if (this.startDate == null) this.startDate = new CalendarDate();
			while (this.startDate.getDayOfWeek() != 2) this.startDate.addDays(-1); //jump back to monday
			// Whole weeks since the anchor, taken modulo the interval, tell whether startat lies
			// in an active week. With interval 2 and startat 10 days after the anchor, weeks is 1,
			// so 7 days are added and the candidate goes back to the Monday 14 days after the
			// anchor.
			long weeks = (long)Math.floor(DateMath.daysBetween(this.startDate.getYear(), this.startDate.getMonth(), this.startDate.getDayOfMonth(), startat.getYear(), startat.getMonth(), startat.getDayOfMonth()) / 7.0F);
			weeks = weeks % this.weekInterval;
			if (weeks > 0) {
				candidate = new CalendarDate(startat);
				candidate.addDays((this.weekInterval-(int)weeks)*7); //skip ahead to the next active week
				while (candidate.getDayOfWeek() != 2) candidate.addDays(-1); //jump back to monday
			}
		}
		// Never searches before the anchor week (or, with interval 1, the start date).
		if (candidate.compareDate(this.startDate) < 0) candidate = new CalendarDate(this.startDate);
		candidate.setTimeOfDay(this.hour, this.minute, 0);

		// With no day selected no candidate could ever be accepted, so null is returned before the
		// walk.
		boolean dayActive = false;
		for (int i = 0; i < 7 && !dayActive; i++) {
			if (this.activeDays[i]) dayActive = true;
		}
		if (!dayActive) return null;

		while (true) {
			int dow = toMondayIndex(candidate.getDayOfWeek());
			boolean active = isDayActive(dow);
			if (active) {
				boolean isholiday = false;
				if (exclude_holidays) {
					// Holidays for the candidate's year are fetched for each active day, only when
					// exclude_holidays is set; only entries of type holiday count.
					List<CalendarEntry> holidays = Holidays.getHolidays(candidate.getYear(), context, false);
					for (CalendarEntry entry : holidays) {
						if (entry.type == DayType.holiday && entry.month == candidate.getMonth() && entry.day == candidate.getDayOfMonth()) {
							isholiday = true;
							break;
						}
					}
				}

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

				// With the same time of day as startat, startat must be earlier and mindate before
				// the end. With another time, startat need only be before the end, so a one-hour
				// 10:00 occurrence is found from 10:30.
				if (!(exclude_holidays && isholiday) &&
					!excluded &&
					((mindate.compareDate(endOf(candidate, this.durationMinutes)) < 0 && (startat == null || (startat != null && startat.getHour() == candidate.getHour() && startat.getMinute() == candidate.getMinute() && startat.compareDate(candidate) < 0))) ||
					(startat != null && (startat.getHour() != candidate.getHour() || startat.getMinute() != candidate.getMinute()) && startat.compareDate(endOf(candidate, this.durationMinutes)) < 0))) {
						return candidate;
					}
			}
			// After Sunday the walk skips the inactive weeks. With interval 3 it adds 15 days,
			// landing on the Monday three weeks after this week's Monday.
			if (dow == 6) {
				candidate.addDays((weekInterval-1)*7+1);
			} else candidate.addDays(1);
            // Checked after each step, so passing endDate ends the search with null.
            if (candidate.compareDate(endDate) > 0)
                return null;
		}
	}

	@Override
	public String describe(Context context) {
		StringBuilder dates = new StringBuilder();
		String[] weekdays = { context.getString(R.string.mon), context.getString(R.string.tue), context.getString(R.string.wed), context.getString(R.string.thu), context.getString(R.string.fri), context.getString(R.string.sat), context.getString(R.string.sun) };
		for (int i = 0; i < this.activeDays.length; i++) {
			if (this.activeDays[i]) dates.append(weekdays[i]+" ");
		}
		CalendarDate date = new CalendarDate();
		date.setTimeOfDay(this.hour, this.minute, 0);
		return LocaleUtils.formatTime(date, context)+" ("+dates.toString().trim()+", "+context.getResources().getString(R.string.scheduling_weekly)+")";
	}

	public void setWeekInterval(int newweekinterval) {
		this.weekInterval = newweekinterval;
		if (this.weekInterval > 100) this.weekInterval = 100;
		if (this.weekInterval < 1) this.weekInterval = 1;
		clearCache();
	}

	public void setDayActive(int index, boolean yes) {
		this.activeDays[index] = yes;
		clearCache();
	}
	
	@Override
	public Rule copy() {
		WeeklyRule newrule = new WeeklyRule();
		super.copyTo(newrule);
		newrule.weekInterval = this.weekInterval;
		// Copied element by element into the new rule's own array, so the two rules don't share
		// flags.
		for (int i = 0; i < this.activeDays.length; i++) {
			newrule.activeDays[i] = this.activeDays[i];
		}
		return newrule;
	}

	public boolean isDayActive(int index) {
		return this.activeDays[index];
	}

	/**
	 * A new rule has no active day, so nextStart returns null until setDayActive enables one.
	 */
	public WeeklyRule() {
		this.weekInterval = 1;
		this.activeDays = new boolean[7];
		for (int i = 0; i < this.activeDays.length; i++) this.activeDays[i] = false;
	}
}
