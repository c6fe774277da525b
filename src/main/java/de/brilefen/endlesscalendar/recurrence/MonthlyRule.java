/*
 * Finds the next start of an event that falls once in each selected month. The day is either a
 * fixed day of the month, an ordinal weekday such as the last Sunday, or the last day of the
 * month. nextStart moves a candidate month by month from startat, places it on that month's target
 * day, and returns the first placement that passes the timing test and is not an excluded date.
 * The mode field picks the placement, and each setter clears the inherited occurrence cache.
 */
package de.brilefen.endlesscalendar.recurrence;

import android.content.Context;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import java.util.List;

public class MonthlyRule extends Rule {
	private int dayOfMonth = 1;
	/**
	 * Twelve flags, index 0 for January, looked up with getMonth() - 1; the constructor enables
	 * all of them.
	 */
	private boolean[] activeMonths;
	/**
	 * 0 places on dayOfMonth, 1 on an ordinal weekday, 2 on the last day of the month.
	 */
	private int mode = 0;
	/**
	 * 0 to 2 mean the first to third weekday of the month, 3 means the last and 4 the fourth,
	 * matching the labels in describe; the default is the last.
	 */
	private int ordinal = 3;
	/**
	 * 0 for Monday through 6 for Sunday, on the scale of WeeklyRule.toMondayIndex; the default is
	 * Sunday.
	 */
	private int weekday = 6;

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	@Override
	protected CalendarDate nextStart(CalendarDate mindate, CalendarDate startat, Context context, boolean exclude_holidays) {
		CalendarDate candidate = new CalendarDate(startat);
		candidate.setTimeOfDay(this.hour, this.minute, 0);
		boolean hasentries = false;
		// With no month selected and no end date, the month loop below would never stop, so null
		// is returned at once.
		for (int i = 0; i < 12 && !hasentries; i++) {
			if (activeMonths[i]) hasentries = true;
		}
		if (!hasentries) return null;
		
		while (endDate == null || candidate.compareDate(endDate) < 0) {
			if (isMonthActive(candidate.getMonth() - 1)) {
				if (isModeDayOfMonth()) {
					candidate = new CalendarDate(candidate.getYear(), candidate.getMonth(), dayOfMonth);
					candidate.setTimeOfDay(this.hour, this.minute, 0);
				} else if (isModeWeekday()) {
					int multiplier = (ordinal == 3) ? -1 : 1;
					// zero-based week of the month to start searching from
					int week = 0;
					if (ordinal == 1) week = 1;
					else if (ordinal == 2) week = 2;
					else if (ordinal == 4) week = 3;
					
					// Ordinal 3 walks backward from the month's last day. Every other ordinal
					// walks forward from day week*7 + 1, so ordinal 1 starts on day 8 and finds
					// the first matching weekday among days 8 to 14.
					int startday = (multiplier < 0) ? CalendarDate.daysInMonth(candidate.getYear(), candidate.getMonth()) : (week*7 + 1);
					candidate = new CalendarDate(candidate.getYear(), candidate.getMonth(), startday);
					candidate.setTimeOfDay(this.hour, this.minute, 0);
					// weekday must lie between 0 and 6 for a match to exist; in that range at most
					// six steps are needed.
					while (WeeklyRule.toMondayIndex(candidate.getDayOfWeek()) != weekday) {
						candidate.addDays(multiplier);
					}
				} else if (isModeLastDay()) {
					candidate = new CalendarDate(candidate.getYear(), candidate.getMonth(), CalendarDate.daysInMonth(candidate.getYear(), candidate.getMonth()));
					candidate.setTimeOfDay(this.hour, this.minute, 0);
				}

				// The same timing test as in WeeklyRule: the placement must end on or after
				// startDate. It must then either share startat's time of day, lie after startat
				// and end after mindate, or have another time of day and end after startat.
				if (endOf(candidate, this.durationMinutes).compareDate(this.startDate) >= 0 &&
					((mindate.compareDate(endOf(candidate, this.durationMinutes)) < 0 && (startat == null || (startat != null && startat.getHour() == candidate.getHour() && startat.getMinute() == candidate.getMinute() && startat.compareDate(candidate) < 0))) ||
					(startat != null && (startat.getHour() != candidate.getHour() || startat.getMinute() != candidate.getMinute()) && startat.compareDate(endOf(candidate, this.durationMinutes)) < 0))) {
					boolean excluded = false;
					if (this.excludedDates.size() > 0) {
						for (CalendarDate cand : this.excludedDates) {
	                        if (cand.getYear() == candidate.getYear() &&
									cand.getMonth() == candidate.getMonth() &&
									cand.getDayOfMonth() == candidate.getDayOfMonth()) {
								excluded = true;
								break;
							}
						}			
					}
					if (!excluded) {
						return candidate;
					}
				}
			}
			// addMonths moves on from the placed day, and the next pass sets the target day again
			// for the new month.
			candidate.addMonths(1);
		}
		return null;
	}

	@Override
	public String describe(Context context) {
		StringBuilder dates = new StringBuilder();
		if (isModeDayOfMonth()) {
			dates.append(dayOfMonth+". ");
		} else if (isModeWeekday()) {
			String[] ordinals = {"1", "2", "3", "L", "4"};
			String[] weekdays = { context.getString(R.string.mon), context.getString(R.string.tue), context.getString(R.string.wed), context.getString(R.string.thu), context.getString(R.string.fri), context.getString(R.string.sat), context.getString(R.string.sun) };
			// An ordinal outside the label array is left out of the text, while weekday is used as
			// an index directly and must be 0 to 6.
			if (ordinal >= 0 && ordinal < ordinals.length) {
				String date = ordinals[ordinal] + ". ";
				dates.append(date);
			}
			dates.append(weekdays[weekday]+", ");
		} else if (isModeLastDay()) {
			dates.append(context.getString(R.string.monthly_atlastday)+" ");
		}
		String[] months = {context.getString(R.string.jan), context.getString(R.string.feb), context.getString(R.string.mar), context.getString(R.string.apr), context.getString(R.string.may), context.getString(R.string.jun), context.getString(R.string.jul), context.getString(R.string.aug), context.getString(R.string.sep), context.getString(R.string.oct), context.getString(R.string.nov), context.getString(R.string.dec)};
		for (int i = 0; i < this.activeMonths.length; i++) {
			if (this.activeMonths[i]) dates.append(months[i]+" ");
		}
		CalendarDate date = new CalendarDate();
		date.setTimeOfDay(this.hour, this.minute, 0);
		return LocaleUtils.formatTime(date, context)+" ("+dates.toString().trim()+")";
	}

	public void setDayOfMonth(int newday) {
		this.dayOfMonth = newday;
		if (this.dayOfMonth < 1) this.dayOfMonth = 1;
		if (this.dayOfMonth > 31) this.dayOfMonth = 31;
		clearCache();
	}

	public void setMonthActive(int month, boolean yes) {
		this.activeMonths[month] = yes;
		clearCache();
	}
	
	@Override
	public Rule copy() {
		MonthlyRule newrule = new MonthlyRule();
		super.copyTo(newrule);
		newrule.dayOfMonth = this.dayOfMonth;
		newrule.mode = this.mode;
		newrule.weekday = this.weekday;
		newrule.ordinal = this.ordinal;
		// The new rule already has its own twelve-element array from its constructor, so flags are
		// copied element by element rather than sharing the array.
		for (int i = 0; i < this.activeMonths.length; i++) {
			newrule.activeMonths[i] = this.activeMonths[i];
		}
		return newrule;
	}

	public void setOrdinal(int newordinal) {
		this.ordinal = newordinal;
		clearCache();
	}
	
	public int getOrdinal() {
		return this.ordinal;
	}

	public void setWeekday(int newday) {
		this.weekday = newday;
		clearCache();
	}

	public int getWeekday() {
		return this.weekday;
	}
	
	public boolean isMonthActive(int month) {
		return this.activeMonths[month];
	}

	public void setModeDayOfMonth() {
		this.mode = 0;
		clearCache();
	}
	
	public void setModeWeekday() {
		this.mode = 1;
		clearCache();
	}

	public void setModeLastDay() {
		this.mode = 2;
		clearCache();
	}
	
	public boolean isModeDayOfMonth() {
		return this.mode == 0;
	}
	
	public boolean isModeWeekday() {
		return this.mode == 1;
	}

	public boolean isModeLastDay() {
		return this.mode == 2;
	}

	/**
	 * All twelve months start enabled, so a new rule matches every month until some are switched
	 * off.
	 */
	public MonthlyRule() {
		this.activeMonths = new boolean[12];
		for (int i = 0; i < this.activeMonths.length; i++) this.activeMonths[i] = true;
	}
}
