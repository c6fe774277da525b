/*
 * Holds a named schedule: its recurrence rules, display settings, attendees and reminder offsets,
 * and works out when it next occurs. findOccurrence is the hub: it caches one occurrence, and the
 * notification checks, end-time, stale and sorting methods all build on it. invalidateCache clears
 * both that cached occurrence and every rule's own cache. invalidateIf and refresh decide when to
 * do so, and they also reset the notified flag that tryNotify sets. Schedules sort by title or by
 * next start time.
 */
package de.brilefen.endlesscalendar.schedule.model;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;
import de.brilefen.endlesscalendar.settings.AppSettings;

public class Schedule implements Comparable<Schedule>
{
    public String title = "";
    public String note = "";
    public List<Rule> rules = new ArrayList<Rule>();
    /**
     * The schedule's attendees (participants picked from the contacts).
     */
    public List<Attendee> attendees = new ArrayList<Attendee>();
    public boolean enabled = false;
    public int offsetMinutes = 0;
    public boolean notified = false;
    /**
     * Minutes before the start; findReminder sorts this list in place each time it runs.
     */
    private List<Integer> reminderOffsets = new ArrayList<Integer>();
    /**
     * When set, isReminderDue skips a check time equal to it; clearReminders resets it to null.
     */
    private CalendarDate lastCheck = null;
    public boolean sortByTitle = false;
    public int colorIndex = 1;
    public Uri soundUri = null;
    public Uri ringtoneUri = null;
    public boolean active = true;
    public boolean skipHolidays = false;
    public boolean visible = true;
    public int iconIndex = 0;
    /**
     * The last result of findOccurrence, returned again while still valid; it may be null.
     */
    private Occurrence cachedOccurrence = null;
    protected Context context;

    public Schedule(Context context)
    {
        this.context = context;
    }

    /**
     * Builds a schedule carrying this one's settings but only a copy of the rule at the given
     * index, which becomes its rule 0. The attendee and offset lists are new, but their elements
     * are the same objects. notified, sortByTitle, lastCheck and the cache start fresh. An index
     * out of range throws from List.get.
     */
    public Schedule copyForRule(Context context, int rule)
    {
        Schedule sh = new Schedule(context);
        sh.title = title;
        sh.note = note;
        sh.colorIndex = colorIndex;
        sh.iconIndex = iconIndex;
        sh.active = active;
        sh.visible = visible;
        sh.skipHolidays = skipHolidays;
        for (Attendee a : attendees)
        {
            sh.attendees.add(a);
        }
        sh.offsetMinutes = offsetMinutes;
        sh.enabled = enabled;
        sh.ringtoneUri = ringtoneUri;
        sh.soundUri = soundUri;
        for (Integer o : reminderOffsets)
        {
            sh.reminderOffsets.add(o);
        }
        sh.rules.add(rules.get(rule).copy());

        return sh;
    }

    public void addRule(Rule rule)
    {
        rules.add(rule);
    }

    public void setCachedOccurrence(Occurrence o)
    {
        cachedOccurrence = o;
    }

    /**
     * When cond is true, needsRefresh is not evaluated at all; otherwise that call may fill the
     * cache as a side effect.
     */
    public void invalidateIf(boolean cond, CalendarDate n)
    {
        if (cond || needsRefresh(n))
        {
            notified = false;
            invalidateCache();
        }
    }

    public Occurrence getCachedOccurrence()
    {
        return cachedOccurrence;
    }

    /**
     * Moves the next occurrence earlier by offsetMinutes and zeroes seconds and milliseconds,
     * keeping the rule index; 10:00 with an offset of 15 gives 09:45. The shifted result is not
     * cached.
     */
    public Occurrence findOffsetOccurrence(CalendarDate n)
    {
        Occurrence r = findOccurrence(n);
        if (r != null && r.time != null)
        {
            // add offset
            Calendar cal = Calendar.getInstance();
            cal.setTime(r.time.toDate());
            cal.add(Calendar.MINUTE, -offsetMinutes);
            cal.set(Calendar.MILLISECOND, 0);
            cal.set(Calendar.SECOND, 0);

            Occurrence o = new Occurrence(new CalendarDate(cal.getTime()), r.index);
            return o;
        }
        else
        {
            return r;
        }
    }

    /**
     * Reuses the cached occurrence in two cases: when the schedule's only rule is a OnceRule,
     * until the cache is invalidated; otherwise, while n is before the cached start plus one day.
     * For example, with a cache of Monday 10:00, n on Tuesday at 09:00 keeps it, and Tuesday at
     * 11:00 recomputes. Any exception here, such as an index left stale after the rules changed,
     * is swallowed and leads to recomputing.
     */
    public Occurrence findOccurrence(CalendarDate n)
    {
        if (cachedOccurrence != null && cachedOccurrence.time != null)
        {
            try
            {
                // check caches
                if (rules.get(cachedOccurrence.index).getClass() == OnceRule.class && rules.size() == 1)
                {
                    return cachedOccurrence;
                }
                else
                {
                    // a cached occurrence stays valid until one day after its start
                    if (cachedOccurrence.time.compareDate(n) < 0)
                    {
                        // cached start plus one day
                        CalendarDate ref = new CalendarDate(cachedOccurrence.time);
                        ref.addDays(1);
                        if (ref.compareDate(n) > 0)
                        {
                            return cachedOccurrence;
                        }
                    }
                    else
                    {
                        return cachedOccurrence;
                    }
                }
            }
            catch (Exception e)
            {}
        }

        // reset cache
        invalidateCache();

        // Picks one occurrence across all rules; the rule's end, and the current pick's end, are
        // both needed to tell running occurrences from finished ones.
        Occurrence latest = null;
        for (Rule rule : rules)
        {
            CalendarDate d = rule.nextDate(context, n, skipHolidays);
            if (d == null)
            {
                continue;
            }
            CalendarDate end = new CalendarDate(d);

            // A duration of zero or less ends at 23:59 of the start day; otherwise the end is the
            // start plus the duration.
            if (rule.durationMinutes <= 0)
            {
                end.setTimeOfDay(23, 59, 0);
            }
            else
            {
                end.addMinutes(rule.durationMinutes);
            }

            CalendarDate latestEnd = null;
            if (latest != null)
            {
                latestEnd = new CalendarDate(latest.time);
                if ((rules.get(latest.index)).durationMinutes <= 0)
                {
                    latestEnd.setTimeOfDay(23, 59, 0);
                }
                else
                {
                    latestEnd.addMinutes((rules.get(latest.index)).durationMinutes);
                }
            }

            if (d != null)
            {
                // A OnceRule date replaces the current pick in four cases: nothing is picked yet;
                // the pick has ended and this date starts after n; both started before n and this
                // one started later; or the pick lies in the future while this one started earlier
                // and is still running at n.
                if (rule.getClass() == OnceRule.class)
                {
                    // find correct occurrence of OnceRule, if there are two
                    // (one running at and one starting after)
                    if (latest == null
                        || (latestEnd.compareDate(n) < 0 && d.compareDate(n) > 0)
                        || (latest.time.compareDate(n) < 0 && d.compareDate(n) < 0 && d
                                .compareDate(latest.time) > 0)
                        || (latest.time.compareDate(n) > 0 && end.compareDate(n) > 0 && d
                                .compareDate(latest.time) < 0))
                    {
                        latest = new Occurrence(d, rules.indexOf(rule));
                    }
                }
                else
                {
                    // For other rules the earlier start wins. A later start wins only if the
                    // current pick has already ended before n and this one has not.
                    if (latest == null || latest.time.compareDate(d) > 0
                        || (latest.time.compareDate(d) < 0 && latestEnd.compareDate(n) < 0 && end
                                .compareDate(n) >= 0))
                    {
                        latest = new Occurrence(d, rules.indexOf(rule));
                    }
                }
            }
        }
        // Null is cached too, and the next call recomputes because the cache check requires a
        // non-null occurrence.
        cachedOccurrence = latest;
        return latest;
    }

    /**
     * Returns the first OnceRule whose next date is at or before now. Failing that, it returns the
     * first OnceRule, and otherwise 0, which is also the result for an empty rule list.
     */
    public int findDefaultRuleIndex()
    {
        CalendarDate n = new CalendarDate();
        int latest;

        for (latest = 0; latest < rules.size(); latest++)
        {
            if (rules.get(latest).getClass() == OnceRule.class)
            {
                CalendarDate d = rules.get(latest).nextDate(context, n, skipHolidays);
                // n.compareDate(d) >= 0 means the date is not later than now.
                if (d != null && n.compareDate(d) >= 0)
                {
                    break;
                }
            }
        }

        if (latest < rules.size())
        {
            return latest;
        }
        else
        {
            int onceRules = 0;
            while (onceRules < rules.size() && rules.get(onceRules).getClass() != OnceRule.class)
            {
                onceRules++;
            }
            if (onceRules >= rules.size())
            {
                return 0;
            }
            else
            {
                return onceRules;
            }
        }
    }

    /**
     * The live list of reminder offsets in minutes before the start.
     */
    public List<Integer> getReminderOffsets()
    {
        return reminderOffsets;
    }

    /**
     * Resets the per-schedule settings to the values a new schedule starts with. Rules,
     * attendees and reminder offsets are left as they are.
     */
    public void applyDefaults()
    {
        title = "";
        note = "";
        enabled = false;
        offsetMinutes = 0;
        notified = false;
        sortByTitle = false;
        colorIndex = 1;
        soundUri = null;
        ringtoneUri = null;
        active = true;
        skipHolidays = false;
        visible = true;
        iconIndex = 0;
        invalidateCache();
    }

    public void addReminderOffset(int offset)
    {
        reminderOffsets.add(offset);
    }

    public void clearReminders()
    {
        reminderOffsets.clear();
        lastCheck = null;
    }

    /**
     * Returns true at most once per occurrence: only when the offset start equals n according to
     * compareDate. The notified flag then blocks repeats until invalidateIf clears it.
     */
    public boolean tryNotify(CalendarDate n)
    {
        if (!notified && findOccurrence(n) != null)
        {
            Occurrence offset = findOffsetOccurrence(n);
            if (offset != null && offset.time != null && offset.time.compareDate(n) == 0)
            {
                notified = true;
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    public boolean hasReminders()
    {
        return reminderOffsets.size() > 0;
    }

    /**
     * With offsets sorted ascending, the reminder times run from latest to earliest, so the last
     * one still at or after n is the nearest upcoming. For a start at 10:00 with offsets 5, 30 and
     * 60, and n at 09:20, the times are 09:55, 09:30 and 09:00, and the result is 09:30.
     */
    public Occurrence findReminder(CalendarDate n)
    {
        Occurrence o = findOccurrence(n);
        Occurrence latest = null;
        Collections.sort(reminderOffsets);
        if (o != null && o.time != null)
        {
            for (int i = 0; i < reminderOffsets.size(); i++)
            {
                int r = reminderOffsets.get(i);

                Calendar cal = Calendar.getInstance();
                cal.setTime(o.time.toDate());
                cal.add(Calendar.MINUTE, -r);
                cal.set(Calendar.MILLISECOND, 0);
                cal.set(Calendar.SECOND, 0);

                CalendarDate rd = new CalendarDate(cal.getTime());

                if (rd.compareDate(n) >= 0)
                {
                    latest = new Occurrence(rd, o.index);
                }
            }
            if (latest != null)
            {
                return latest;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns true when the current time is already after p's start; a null p throws.
     */
    public boolean isFutureOccurrence(Occurrence p)
    {
        CalendarDate n = new CalendarDate();
        return n.compareDate(p.time) > 0 ? true : false;
    }

    public void setLastCheck(CalendarDate n)
    {
        lastCheck = n;
    }

    /**
     * Returns null when there is no occurrence at n, and falls back to that occurrence when o is
     * null. Whole-day durations end at midnight after that many days and drop the leftover
     * minutes: 2000 minutes from Monday 10:00 gives Tuesday 00:00.
     */
    public CalendarDate getEndTime(Occurrence o, CalendarDate n)
    {
        CalendarDate end;

        if (findOccurrence(n) == null)
        {
            return null;
        }

        if (o == null)
        {
            o = findOccurrence(n);
        }

        if ((rules.get(o.index)).durationMinutes <= 0)
        {
            end = new CalendarDate(o.time);
            end.setTimeOfDay(23, 59, 59);
            return end;
        }
        else if ((rules.get(o.index)).durationMinutes >= 1440)
        {
            end = new CalendarDate(o.time);
            end.setTimeOfDay(0, 0, 0);
            end.addDays(((rules.get(o.index)).durationMinutes / 24 / 60));
            return end;
        }
        else
        {
            end = new CalendarDate(o.time);
            end.addMinutes((rules.get(o.index)).durationMinutes);

            return end;
        }
    }

    public boolean isReminderDue(CalendarDate n)
    {
        // A check at the same time as lastCheck is skipped, and a reminder is due only when its
        // time equals n exactly.
        if (findOccurrence(n) != null && (lastCheck == null || n.compareDate(lastCheck) != 0))
        {
            Occurrence r = findReminder(n);
            if (r != null && r.time != null && r.time.compareDate(n) == 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing occurrence returns true. An occurrence not yet started returns false. A started
     * one returns true only once n is past its end.
     */
    public boolean isPendingAt(Occurrence o, CalendarDate n)
    {
        if (o == null || o.time == null)
        {
            return true;
        }
        if (!isFutureOccurrence(o))
        {
            return false;
        }
        else
        {
            if (n.compareDate(getEndTime(o, n)) > 0)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    public void invalidateCache()
    {
        cachedOccurrence = null;
        for (Rule r : rules)
        {
            r.clearCache();
        }
    }

    /**
     * Each rule's start is first resolved from min and the delete-old setting. Dates are tagged
     * with the rule's index and sorted by time. The sort is stable, so equal times keep rule
     * order.
     */
    public List<Occurrence> getOccurrencesBetween(CalendarDate min, CalendarDate max)
    {
        List<Occurrence> res = new ArrayList<Occurrence>();

        for (int i = 0; i < rules.size(); i++)
        {
            Rule r = rules.get(i);
            List<CalendarDate> os = r.occurrencesInRange(r.resolveStart(min, AppSettings.getDeleteOld(context)),
                max, context, skipHolidays, active);
            for (int j = 0; j < os.size(); j++)
            {
                CalendarDate d = os.get(j);
                if (d != null)
                {
                    res.add(new Occurrence(d, rules.indexOf(r)));
                }
            }
        }
        Collections.sort(res);
        return res;
    }

    /**
     * Only this schedule's sortByTitle flag is checked. Otherwise the next occurrence at the
     * current time is used, falling back to the default OnceRule's date at its hour and minute. A
     * schedule without any time sorts before one that has a time.
     */
    public int compareSchedules(Schedule other)
    {
        Occurrence me;
        Occurrence _other;

        if (sortByTitle)
        {
            return title.compareTo(other.title);
        }
        else
        {
            me = findOccurrence(new CalendarDate());
            if (me == null && !rules.isEmpty() && rules.get(findDefaultRuleIndex()) instanceof OnceRule)
            {
                OnceRule onceRule = (OnceRule) rules.get(findDefaultRuleIndex());
                if (onceRule.getDate() != null)
                {
                    me = new Occurrence(onceRule.getDate(), findDefaultRuleIndex());
                    me.time.setTimeOfDay(onceRule.hour, onceRule.minute, 0);
                }
            }

            _other = other.findOccurrence(new CalendarDate());
            if (_other == null && !other.rules.isEmpty()
                && other.rules.get(other.findDefaultRuleIndex()) instanceof OnceRule)
            {
                OnceRule onceRule = (OnceRule) other.rules.get(other.findDefaultRuleIndex());
                if (onceRule.getDate() != null)
                {
                    _other = new Occurrence(onceRule.getDate(), other.findDefaultRuleIndex());
                    _other.time.setTimeOfDay(onceRule.hour, onceRule.minute, 0);
                }
            }

            if (me == null || _other == null)
            {
                if (me != null)
                {
                    return 1;
                }
                else if (_other != null)
                {
                    return -1;
                }
                else
                {
                    return 0;
                }
            }
            else
            {
                return me.compareTime(_other);
            }
        }
    }

    /**
     * Invalidates only when needsRefresh reports it.
     */
    public void refresh(CalendarDate n)
    {
        invalidateIf(false, n);
    }

    /**
     * True when there is no occurrence or when n is past its start.
     */
    public boolean isStale(CalendarDate n)
    {
        if (findOccurrence(n) == null)
        {
            return true;
        }
        else
        {
            return n.compareDate(findOccurrence(n).time) > 0;
        }
    }

    /**
     * True when there is no occurrence, or when it has started and n is past its end time.
     */
    public boolean needsRefresh(CalendarDate n)
    {
        if (findOccurrence(n) == null)
        {
            return true;
        }
        else if (isStale(n))
        {
            return n.compareDate(getEndTime(null, n)) > 0;
        }
        else
        {
            return false;
        }
    }

    @Override
    public int compareTo(Schedule arg0)
    {
        return compareSchedules(arg0);
    }

    @Override
    public String toString()
    {
        return title;
    }

    /**
     * True when the occurrence starts on the given day. Beyond that, only durations of at least
     * two whole days count: the day matches if its 23:59:59 lies between the start and 23:59:59 of
     * the last covered day. For example, Monday 10:00 with 4320 minutes covers through Wednesday.
     */
    public static boolean isOccurrenceOnDate(int year, int month, int dayOfMonth, Occurrence o,
        Schedule t)
    {
        if (o.time.getYear() == year && o.time.getMonth() == month
            && o.time.getDayOfMonth() == dayOfMonth)
        {
            return true;
        }

        CalendarDate end;
        CalendarDate today;

        if ((t.rules.get(o.index)).durationMinutes >= 1440)
        {
            int days = (t.rules.get(o.index)).durationMinutes / 1440;

            end = new CalendarDate(o.time);
            end.setTimeOfDay(23, 59, 59);
            end.addDays(days - 1);
            if (days > 1)
            {
                today = new CalendarDate(year, month, dayOfMonth, 23, 59, 59);

                return !(today.toDate().before(o.time.toDate())
                    || today.toDate().after(end.toDate()));
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
}
