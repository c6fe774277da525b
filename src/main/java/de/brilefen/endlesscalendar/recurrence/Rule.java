/*
 * Holds the timing shared by all recurrence rules: time of day, duration, optional start and end
 * dates, and excluded days. It builds occurrence lists on top of nextStart, which subclasses
 * override. getOccurrences chains nextStart calls, each starting from the previous result, and
 * nextDate takes the first of them. occurrencesInRange fills a per-month cache through nextDate
 * and filters it to the requested range, so every setter calls clearCache to drop months computed
 * from old settings.
 */
package de.brilefen.endlesscalendar.recurrence;

import android.content.Context;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Rules define when an entry occurs or recurs.
 */
public class Rule {
    protected CalendarDate startDate = null;
    protected CalendarDate endDate = null;
    /**
     * These fields are public, and writing hour, minute, durationMinutes or excludedDates directly
     * skips clearCache, so call it afterwards.
     */
    public int hour;
    public int minute;
    public int durationMinutes;

    /**
     * Subclasses match these against candidates by year, month and day only; the time of an
     * excluded date plays no part.
     */
    public List<CalendarDate> excludedDates;
    /**
     * Keyed by year and month joined with an underscore. Each value holds all of that month's
     * occurrence starts as found by occurrencesInRange, which accesses the map only while holding
     * its lock.
     */
    private HashMap<String, List<CalendarDate>> cache;

    /* Use duration to identify if this is an all-day event. */
    public boolean isAllDay() {
        // A duration of 0 or 1440 counts as all-day, 90 does not.
        return durationMinutes <= 0 || durationMinutes >= 24 * 60;
    }

    public CalendarDate getStartDate() {
        return startDate;
    }

    public CalendarDate getEndDate() {
        return endDate;
    }

    protected CalendarDate nextStart(CalendarDate mindate, CalendarDate searchstart, Context context, boolean exclude_holidays) {
        // The base version ignores searchstart and asks nextDate from mindate; subclasses replace
        // it with their own search.
        return nextDate(context, mindate, exclude_holidays);
    }

    /**
     * When is the next occurrence of this entry?
     *
     * @param ctx               Android context
     * @param startat           the date from which to start looking for the next match
     */
    public CalendarDate nextDate(Context ctx, CalendarDate startat, boolean exclude_holidays) {
        // The single result is checked against endDate again, so only a start before the end date
        // is returned.
        List<CalendarDate> results = getOccurrences(1, ctx, startat, exclude_holidays);
        if (results != null && results.size() > 0 &&
                (endDate == null || results.get(0).compareDate(endDate) < 0))
            return results.get(0);
        return null;
    }

    public String describe(Context context) {
        return toString();
    }

    public CalendarDate endOf(CalendarDate start_, int durationMinutes) {
        CalendarDate end = new CalendarDate(start_);
        if (durationMinutes <= 0) {
            end.setTimeOfDay(23, 59, 59);
        } else
            end.addMinutes(durationMinutes);
        return end;
    }

    public List<CalendarDate> getOccurrences(int max, Context context, CalendarDate mindate, boolean exclude_holidays) {
        List<CalendarDate> result = new ArrayList<CalendarDate>();
        // The first search uses mindate as both limit and start. Each later call passes the
        // previous occurrence, which the subclass search skips in order to find the next one.
        CalendarDate candidate = nextStart(mindate, mindate, context, exclude_holidays);
        int i = 0;

        while (candidate != null && !(endDate != null && candidate.compareDate(endDate) >= 0)) {
            // The counter rises before each add, so at most max dates are returned and max 0 gives
            // an empty list.
            i++;
            if (i > max) return result;
            result.add(candidate);
            candidate = nextStart(mindate, candidate, context, exclude_holidays);
        }

        return result;
    }


    public List<CalendarDate> occurrencesInRange(CalendarDate from, CalendarDate to_, Context context, boolean exclude_holidays, boolean ignoreFirst) {
        CalendarDate to = to_;
        List<CalendarDate> result = new ArrayList<CalendarDate>();

        // Unless ignoreFirst is set, the range is cut at the end of the next occurrence from now
        // when that starts before to. For a 60-minute event at 10:00, to becomes 11:00 of that
        // day. Durations of a day or more are counted from midnight of the occurrence's day.
        if (!ignoreFirst) {
            CalendarDate first = nextDate(context, new CalendarDate(), exclude_holidays);
            if (first != null && first.compareDate(to) < 0) {
                to = new CalendarDate(first);
                if (this.durationMinutes >= 24 * 60) {
                    to.setTimeOfDay(0, 0, 0);
                    to.addMinutes(this.durationMinutes);
                } else if (this.durationMinutes <= 0) {
                    to.setTimeOfDay(23, 59, 59);
                } else
                    to.addMinutes(this.durationMinutes);
            }
        }

        // An empty list comes back when the possibly shortened end lies before from.
        if (to.compareDate(from) < 0) return result;

        // The lock is held for the whole walk so that concurrent callers neither build a month
        // twice nor read a half-filled one.
        synchronized (cache) {
            int y = from.getYear();
            int m = from.getMonth();
            // Year and month are packed as year*100 + month so months compare in order across
            // years. December gives year*100 + 12, which is below (year+1)*100 + 1.
            int todate = to.getYear() * 100 + to.getMonth();

            while ((y * 100 + m) <= todate) {
                String ckey = Integer.toString(y) + "_" + Integer.toString(m);
                List<CalendarDate> monthresults = cache.get(ckey);
                // A missing month is filled by walking nextDate from the first of the month up to
                // 23:59:59 of its last day.
                if (monthresults == null) {
                    monthresults = new ArrayList<CalendarDate>();

							/* fetch the month instances */
                    CalendarDate monthstart = new CalendarDate(y, m, 1);
                    CalendarDate monthend = new CalendarDate(y, m, CalendarDate.daysInMonth(y, m), 23, 59, 59);
                    CalendarDate candidate = new CalendarDate(monthstart);
                    while (candidate != null && candidate.compareDate(monthend) < 0) {
                        candidate = nextDate(context, candidate, exclude_holidays);
                        if (candidate != null && candidate.compareDate(monthend) < 0) {
                            monthresults.add(new CalendarDate(candidate));
                            // The next search starts after this occurrence's end, using the same
                            // duration rules as the range cut above, so nextDate does not return
                            // the same occurrence again.
                            candidate = new CalendarDate(candidate);
                            if (this.durationMinutes >= 24 * 60) {
                                candidate.setTimeOfDay(0, 0, 0);
                                candidate.addMinutes(this.durationMinutes);
                            } else if (this.durationMinutes <= 0) {
                                candidate.setTimeOfDay(23, 59, 59);
                            } else {
                                candidate.addMinutes(this.durationMinutes);
                            }
                        }
                    }

                    cache.put(ckey, monthresults);
                }

                // Cached months hold all of a month's occurrences; only those starting at or after
                // from and before to are returned.
                for (CalendarDate c : monthresults) {
                    if (from.compareDate(c) <= 0 && to.compareDate(c) > 0) {
                        result.add(c);
                    }
                }
                m += 1;
                if (m > 12) {
                    m = 1;
                    y += 1;
                }
            }

            return result;
        }
    }

    public void setTime(int h, int m) {
        this.hour = h;
        // Minutes are rounded down to a multiple of five, so 37 becomes 35.
        this.minute = m - (m % 5);
        clearCache();
    }

    public void setStartDate(CalendarDate date) {
        if (date == null) {
            startDate = null;
        } else
            startDate = new CalendarDate(date.getYear(), date.getMonth(), date.getDayOfMonth());
        clearCache();
    }

    public void copyTo(Rule newrule) {
        newrule.hour = this.hour;
        newrule.minute = this.minute;
        newrule.durationMinutes = this.durationMinutes;
        // Excluded dates, start and end are copied as new objects. Excluded dates are appended, so
        // newrule should come fresh from a constructor; its own cache is left as it is.
        for (CalendarDate cd : this.excludedDates) {
            newrule.excludedDates.add(new CalendarDate(cd));
        }
        if (this.startDate == null) {
            newrule.startDate = null;
        } else
            newrule.startDate = new CalendarDate(this.startDate);
        newrule.endDate = (this.endDate == null) ? null : new CalendarDate(this.endDate);
    }

    /**
     * Gets the date from which to search for occurrences of this rule
     */
    public CalendarDate resolveStart(CalendarDate date, int historyLimit) {
        // Without a date or a start date the search starts now. It is moved back to midnight when
        // the rule is all-day or today's occurrence has not ended yet, so that today's occurrence
        // is still found.
        if (date == null || startDate == null) {
            date = new CalendarDate();
            CalendarDate today = new CalendarDate();
            today.setTimeOfDay(hour, minute, 0);
            CalendarDate end = endOf(today, durationMinutes);

            if (isAllDay() || date.compareDate(end) < 0)
                date.setTimeOfDay(0, 0, 0);
        } else {
            // Otherwise the search starts no earlier than startDate, returned as the same object.
            // With historyLimit 0 or more it also starts no earlier than midnight that many days
            // ago. A limit of 7 with a start date a year back gives midnight seven days ago, and a
            // negative limit applies no cutoff.
            if (date.compareDate(startDate) <= 0)
                date = startDate;

            if (historyLimit >= 0) {
                CalendarDate cutoff = new CalendarDate();
                cutoff.addDays(-historyLimit);
                cutoff.setTimeOfDay(0, 0, 0);
                if (cutoff.compareDate(date) > 0) date = cutoff;
            }
        }

        return date;
    }

    public Rule copy() {
        Rule newrule = new Rule();
        copyTo(newrule);
        return newrule;
    }

    public void setStartDate(int y, int m, int d) {
        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence m - 1. The time is 00:00:00, and an existing start
        // date object is changed in place rather than replaced.
        cal.set(y, (m - 1), d, 0, 0, 0);
        if (this.startDate == null) this.startDate = new CalendarDate();
        this.startDate.setDate(cal.getTime());
        clearCache();
    }

    /**
     * Like setEndDate(int, int, int), the end is 23:59:59 of the given day, so the whole end day
     * stays inside the range.
     */
    public void setEndDate(CalendarDate date) {
        if (date == null) {
            endDate = null;
        } else
            endDate = new CalendarDate(date.getYear(), date.getMonth(), date.getDayOfMonth(), 23, 59, 59);
        clearCache();
    }

    public void setEndDate(int y, int m, int d) {
        Calendar cal = Calendar.getInstance();
        cal.set(y, (m - 1), d, 23, 59, 59);
        // Unlike setStartDate(int, int, int), a new end date object always replaces the old one.
        endDate = new CalendarDate(cal.getTime());
        clearCache();
    }

    public void clearCache() {
        this.cache.clear();
    }

    public Rule() {
        this.cache = new HashMap<String, List<CalendarDate>>();
        this.excludedDates = new ArrayList<CalendarDate>();
        this.startDate = null;
        this.endDate = null;
        this.hour = 12;
        this.minute = 0;
        this.durationMinutes = 60;
    }
}
