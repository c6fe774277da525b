/*
 * Runs an Android screen that shows a live clock, today's weekday and date, and a list of entries
 * for today and the next seven days: custom and range dates, birthdays and death days, holidays
 * and schedules, all read from the CalendarStore singleton. A one-second clockTimer calls onTimer,
 * which calls refreshContent. refreshContent redraws the header on every tick and rebuilds the
 * list when the list is empty or the second is a multiple of five. collectItems gathers
 * CalendarDay rows through insertSorted, which sorts them and drops duplicates using shownKeys,
 * and addItemView turns each row into a view. While the store's alarmNotifier holds an event,
 * startAlert swaps the list for an alarm panel and starts a 100 ms bellTimer that animates a bell
 * and calls stopAlert after one minute. The static countNotifications applies the schedule timing
 * rules of the "upcoming" list to produce a count.
 */
package de.brilefen.endlesscalendar.gui.eventlist;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.util.calendar.DateMath;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.IconMapper;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.core.timer.RepeatingTimer;
import de.brilefen.endlesscalendar.core.timer.TimerListener;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.dialog.timepicker.TimerView;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Displays the notification list fragment.
 */
public class EventListFragment extends CallbackFragment implements TimerListener {

    /**
     * Analog clock view; refreshContent copies the current hour, minute and second into it on
     * every tick and skips it when the layout has none.
     */
    TimerView clock;
    TextView weekdayLabel;
    TextView dateLabel;

    /**
     * Only one of alarmPanel and contentScroll is visible at a time: showAlert shows the panel and
     * hides the scroll view, and stopAlert does the reverse.
     */
    LinearLayout alarmPanel;
    ImageView alarmIcon;
    TextView alarmTitle;
    TextView alarmNote;
    ScrollView contentScroll;

    /**
     * Target image for the bell animation; onTimer sets one frame from bellIcons on each bellTimer
     * tick.
     */
    ImageView bellImage;

    /**
     * Parent of all section titles and entry rows. refreshContent empties it before each rebuild,
     * and an empty container forces a rebuild on the next call whatever the second is.
     */
    LinearLayout holidayContainer;

    /**
     * Set to today's date on every list rebuild, or copied from the store's day, month and year in
     * onStart when the store is flagged as modified.
     */
    int year ;
    int month ;
    int day ;

    /**
     * Reset to false on every list rebuild in refreshContent.
     */
    boolean refreshPending = false;

    /**
     * Eleven bell frames, indexed 0 to 10 by the values in bellFrameOrder.
     */
    int[] bellIcons = new int[] { R.drawable.bell0, R.drawable.bell1, R.drawable.bell2, R.drawable.bell3,
            R.drawable.bell4, R.drawable.bell5, R.drawable.bell6, R.drawable.bell7, R.drawable.bell8,
            R.drawable.bell9, R.drawable.bell10 };

    /**
     * Twenty frame indexes that swing the bell from 5 down to 0, up to 10 and back to 6; after 6
     * the sequence wraps to 5, so repeated cycles join without a jump. At 100 ms per frame one
     * full swing takes two seconds.
     */
    int[] bellFrameOrder = new int[] { 5, 4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 9, 8, 7, 6 };
    /**
     * Position in bellFrameOrder. It wraps to 0 at 20 and is not reset when an alert ends, so the
     * next alert resumes mid-swing.
     */
    int bellFrameIndex = 0;

    /**
     * Null whenever no bell animation runs. startAlert creates a timer only when this is null;
     * stopAlert and onTimer set it back to null.
     */
    RepeatingTimer bellTimer = null;
    /**
     * Time of the first startAlert call of the current alert. onTimer measures the one-minute ring
     * limit from it, and stopAlert clears it.
     */
    CalendarDate alarmStart = null;
    /**
     * Keys of the rows already inserted during the current rebuild, shared by every collectItems
     * call. A row shown in an earlier section is therefore not repeated in a later one. The list
     * is cleared together with the views in refreshContent.
     */
    List<String> shownKeys = new ArrayList<>();

    /**
     * 1-second timer driving refreshContent, created in onStart or onResume and stopped in onPause.
     */
    RepeatingTimer clockTimer = null;

    /**
     * Counts today's schedule entries that are in progress or start within the next two hours.
     * @param base The base context.
     * @return The count.
     */
    public static int countNotifications(Context base) {
        // The count is per occurrence in the multi-rule branch and per schedule in the other two
        // branches.
        int count = 0;

        CalendarDate now = new CalendarDate();
        List<Schedule> schedules = CalendarStore.getInstance(base).getDates();
        for (Schedule sc : schedules) {

            // End of the current day (23:59:59); the occurrences listed in the first branch run up
            // to this bound.
            CalendarDate today = new CalendarDate(now.getYear(), now.getMonth(), now.getDayOfMonth(), 23, 59, 59);

            // Uses the current time. When no occurrence is found, the schedule can only be counted
            // through the OnceRule branch.
            Occurrence o = sc.findOccurrence(new CalendarDate());

            // Schedules with several rules, or whose found occurrence comes from an all-day rule,
            // are checked occurrence by occurrence from o.time up to the end of today. The
            // continue at the end of this block skips the per-schedule count below.
            if (o != null && (sc.rules.size() > 1 ||
                    sc.rules.get(o.index).isAllDay())) {
                List<Occurrence> others =
                        sc.getOccurrencesBetween(o.time, today);
                for (Occurrence o2 : others) {
                    // Occurrences of the range that do not fall on today's date are ignored.
                    if (!Schedule.isOccurrenceOnDate(now.getYear(), now.getMonth(), now.getDayOfMonth(),
                            o2, sc)) {
                        continue;
                    }

                    CalendarDate now2 = new CalendarDate();
                    CalendarDate then = new CalendarDate();
                    // The start time is placed on today's date with seconds set to 0 and compared
                    // with the current time, whatever date o2.time carries.
                    then.setTimeOfDay(sc.rules.get(o2.index).hour,
                            sc.rules.get(o2.index).minute, 0);
                    long t = now2.toDate().getTime();
                    long t2 = then.toDate().getTime();
                    long diff = t2 - t;
                    float diffMins = diff / 60000.0f;
                    // number of whole 5-minute steps until the start
                    long snoozes =
                            (long) Math.floor(diffMins / 5.0f);

                    // An occurrence counts either when this stale-and-not-refresh condition holds
                    // or when its start lies in the window tested below.
                    boolean needsAlarm =
                            (sc.isStale(new CalendarDate()) && !sc.needsRefresh(new CalendarDate()));

                    // Steps 0 to 24 cover starts from now up to just under 125 minutes ahead.
                    // Example: a start 12.3 minutes away gives floor(2.47) = 2 and counts. A start
                    // one minute past gives floor(-0.2) = -1 and is outside the window.
                    if (snoozes >= 0 && snoozes <= 24) {
                        needsAlarm = true;
                    }

                    if (!needsAlarm) {
                        continue;
                    }

                    count++;
                }
                continue;
            }
            // Single-occurrence path: the occurrence must fall on today, or fall on yesterday
            // while the stale condition holds.
            if (o != null) {
                boolean needsAlarm = Schedule.isOccurrenceOnDate(now.getYear(), now.getMonth(), now.getDayOfMonth(),
                        o, sc);

                // Date one day before now, used only to test whether the occurrence lies on the
                // previous day.
                CalendarDate yesterday = new CalendarDate(now);
                yesterday.addDays(-1);
                if (!needsAlarm && Schedule.isOccurrenceOnDate(yesterday.getYear(), yesterday.getMonth(), yesterday.getDayOfMonth(),
                        o, sc)) {
                    needsAlarm = (sc.isStale(new CalendarDate()) && !sc.needsRefresh(new CalendarDate()));
                }
                if (!needsAlarm) {
                    continue;
                }

                CalendarDate now2 = new CalendarDate();
                CalendarDate then = new CalendarDate();
                then.setTimeOfDay(sc.rules.get(o.index).hour,
                        sc.rules.get(o.index).minute, 0);
                long t = now2.toDate().getTime();
                long t2 = then.toDate().getTime();
                long diff = t2 - t;
                float diffMins = diff / 60000.0f;
                long snoozes =
                        (long) Math.floor(diffMins / 5.0f);

                // needsAlarm is recomputed here, so the date tests above only decide whether to go
                // on. The final decision is the stale condition or the start window.
                needsAlarm =
                        (sc.isStale(new CalendarDate()) && !sc.needsRefresh(new CalendarDate()));

                if (snoozes >= 0 && snoozes <= 24) {
                    needsAlarm = true;
                }

                if (!needsAlarm) {
                    continue;
                }
            } else if (o == null && sc.rules.get(sc.findDefaultRuleIndex()) instanceof OnceRule) {
                int i = sc.findDefaultRuleIndex();
                CalendarDate nextRun = new CalendarDate(((OnceRule)sc.rules.get(i)).getDate().getYear(),
                        ((OnceRule)sc.rules.get(i)).getDate().getMonth(),
                        ((OnceRule)sc.rules.get(i)).getDate().getDayOfMonth(),
                        sc.rules.get(i).hour,
                        sc.rules.get(i).minute, 0);

                // Reassigned so that the same date test as in the other branches can use it.
                o = new Occurrence(nextRun, i);
                boolean needsAlarm = Schedule.isOccurrenceOnDate(
                        now.getYear(), now.getMonth(), now.getDayOfMonth(),
                        o, sc);

                if (!needsAlarm) {
                    continue;
                }

                CalendarDate now2 = new CalendarDate();
                CalendarDate then = new CalendarDate();
                then.setTimeOfDay(sc.rules.get(i).hour,
                        sc.rules.get(i).minute, 0);
                long t = now2.toDate().getTime();
                long t2 = then.toDate().getTime();
                long diff = t2 - t;
                float diffMins = diff / 60000.0f;
                long snoozes =
                        (long) Math.floor(diffMins / 5.0f);

                needsAlarm =
                        (sc.isStale(new CalendarDate()) && !sc.needsRefresh(new CalendarDate()));

                if (snoozes >= 0 && snoozes <= 24) {
                    needsAlarm = true;
                }

                if (!needsAlarm) {
                    continue;
                }
            } else {
                continue;
            }

            // Reached only from the two single-occurrence branches, which adds one per schedule.
            count++;
        }
        return count;
    }

    /**
     * Adds rows for one date. standard adds custom dates, birthdays and holidays, and exclusive
     * skips schedules. upcoming keeps only schedules starting within the next 120 minutes. Without
     * upcoming, withSchedules lets schedules in even when they are not stale. daysOut is the
     * distance from today used by the daysBefore filter. Returns the month of the last row added,
     * or lastMonth unchanged when none was added; a caller passing 0 can therefore read 0 as "no
     * row".
     */
    private int collectItems(CalendarDate date, boolean standard, boolean withSchedules, int lastMonth, int daysOut, boolean exclusive, boolean upcoming) {
        // Rows for this call only, kept ordered by month and then title by insertSorted.
        List<CalendarDay> items = new ArrayList<>();
        if (standard) {
            List<RangeEvent> events = CalendarStore.getInstance(activity).getCustomDates();
            for (RangeEvent e : events) {
                // Marks a match for both range events and single custom dates, despite the name.
                boolean isBirthday = false;
                if (e.isRange) {
                    // A range event matches every day on which it is active.
                    if (e.isActiveOn(date.getYear(), date.getMonth(), date.getDayOfMonth())) {
                        isBirthday = true;
                    }
                } else {
                    // A single custom date repeats every year on its month and day, starting from
                    // its year.
                    if (e.birthMonth == date.getMonth() &&
                            e.birthYear <= date.getYear() &&
                            e.birthDay == date.getDayOfMonth()) {
                        isBirthday = true;
                    }
                }
                if (isBirthday) {
                    // From two days out, a range event is shown only while daysOut does not exceed
                    // its daysBefore (days of early reminder). 3 shows today and up to 3 days
                    // ahead; 0 or 1 shows only today and tomorrow.
                    if (daysOut >= 2 && e.daysBefore < daysOut) {
                        continue;
                    }
                    // Range rows keep their year through the five-argument constructor; single
                    // dates use the four-argument one without a year.
                    if (e.isRange) {
                        insertSorted(items, new CalendarDay(e.birthDay, e.birthMonth, e.birthYear, e.formatTitle(date.getYear(), false), e));
                    } else {
                        insertSorted(items, new CalendarDay(e.birthDay, e.birthMonth, e.formatTitle(date.getYear(), false), e));
                    }
                }
            }

            // Birthday entries, which may also carry a death date.
            List<Event> events1 = CalendarStore.getInstance(activity).getBirthdays();
            for (Event e : events1) {
                boolean isDeathDay = false;
                boolean alreadyDead = false;
                // isDeathDay here only means a death year is set and is not after the shown year,
                // not that the date matches. alreadyDead is true when, within the death year, the
                // death came before the birthday. Example: death on 3 Feb and birthday on 12 May
                // makes alreadyDead true.
                if (e.deathYear > 0 && e.deathYear <= date.getYear()) {
                    isDeathDay = true;

                    CalendarDate death = new CalendarDate(e.deathYear, e.deathMonth, e.deathDay);
                    CalendarDate birth = new CalendarDate(e.deathYear, e.birthMonth, e.birthDay);
                    if (death.compareDate(birth) < 0) {
                        alreadyDead = true;
                    }
                }
                if (isDeathDay) {
                    // Adds a death-anniversary row when the date equals the death month and day.
                    if (e.deathMonth == date.getMonth() &&
                            e.deathYear <= date.getYear() &&
                            e.deathDay == date.getDayOfMonth()) {
                        insertSorted(items, new CalendarDay(e.deathDay, e.deathMonth, e.formatTitle(date.getYear(), true), e));
                    }
                }
                // A birthday row is considered for people with no death year before this year,
                // when alsoShowBirthday is set, or in the death year itself if the birthday came
                // before the death. Example: birthday 1 Jan and death 3 Feb: shown in the death
                // year, not in later years.
                if (!isDeathDay || (e.alsoShowBirthday || (e.deathYear == date.getYear() && !alreadyDead))) {
                    // A known birth year after the shown year hides the birthday.
                    if (e.birthYear > 0 && date.getYear() < e.birthYear) {
                        continue;
                    }
                    // When the birthday and the death share month and day, from the death year on,
                    // only the death row above is shown.
                    if (e.birthMonth == date.getMonth() &&
                            e.birthYear <= date.getYear() &&
                            e.birthDay == date.getDayOfMonth() &&
                            !(e.deathMonth == e.birthMonth &&
                                    e.deathDay == e.birthDay &&
                                    e.deathYear <= date.getYear()
                            )) {
                        insertSorted(items, new CalendarDay(e.birthDay, e.birthMonth, e.formatTitle(date.getYear(), false), e));
                    }
                }
            }

            // Adds every holiday of the year whose month and day equal the shown date.
            List<CalendarEntry> entries = Holidays.getHolidays(date.getYear(), activity, false);
            for (CalendarEntry ce : entries) {
                if (ce.month == date.getMonth() && ce.day == date.getDayOfMonth()) {
                    insertSorted(items, new CalendarDay(ce.day, ce.month, ce.title, ce));
                }
            }

        }

        // With exclusive set, only the standard dates above are listed.
        if (!exclusive) {
            List<Schedule> schedules = CalendarStore.getInstance(activity).getDates();
            for (Schedule sc : schedules) {
                // Null entries in the stored schedule list are skipped.
                if (sc == null) {
                    continue;
                }

                // End of the shown date, not of today. Multi-rule schedules list occurrences from
                // their current occurrence up to this bound.
                CalendarDate today = new CalendarDate(date.getYear(), date.getMonth(), date.getDayOfMonth(), 23, 59, 59);

                // Looked up at the current time, so rows for later dates are reached only through
                // getOccurrencesBetween or the OnceRule branch.
                Occurrence o = sc.findOccurrence(new CalendarDate());

                if (o != null && (sc.rules.size() > 1 ||
                                sc.rules.get(o.index).isAllDay())) {
                        List<Occurrence> others =
                                sc.getOccurrencesBetween(o.time, today);
                        for (Occurrence o2 : others) {
                            if (!Schedule.isOccurrenceOnDate(date.getYear(), date.getMonth(), date.getDayOfMonth(),
                                    o2, sc)) {
                                continue;
                            }
                            // Uses the same 5-minute steps as countNotifications, multiplied back
                            // to minutes. The window is 0 to 120. Example: 47.9 minutes gives
                            // floor(9.58) = 9, and 9 * 5 = 45 fits.
                            if (upcoming) {
                                CalendarDate now2 = new CalendarDate();
                                CalendarDate then = new CalendarDate();
                                then.setTimeOfDay(sc.rules.get(o2.index).hour,
                                        sc.rules.get(o2.index).minute, 0);
                                long t = now2.toDate().getTime();
                                long t2 = then.toDate().getTime();
                                long diff = t2 - t;
                                float diffMins = diff / 60000.0f;
                                long snoozes =
                                        (long) Math.floor(diffMins / 5.0f);
                                snoozes *= 5;

                                boolean needsAlarm =
                                        (sc.isStale(new CalendarDate()) && !sc.needsRefresh(new CalendarDate()));

                                if (snoozes >= 0 && snoozes <= 24 * 5) {
                                    needsAlarm = true;
                                }

                                if (!needsAlarm) {
                                    continue;
                                }

                                // The row title is the formatted start time, a space and the
                                // schedule title; all-day rules show the title alone.
                                insertSorted(items, new CalendarDay(
                                        o2.time.getDayOfMonth(),
                                        o2.time.getMonth(),
                                        (sc.rules.get(o2.index).isAllDay() ? "" : LocaleUtils.formatTime(o2.time, activity) + " ") + sc.title,
                                        sc, o2.index));
                            } else if (withSchedules ||
                                    sc.isStale(new CalendarDate()) ||
                                    (sc.rules.get(o2.index).getClass() == OnceRule.class &&
                                            sc.rules.get(o2.index).endOf(o2.time, sc.rules.get(o2.index).durationMinutes).compareDate(new CalendarDate()) < 0)) {
                                insertSorted(items, new CalendarDay(
                                        o2.time.getDayOfMonth(),
                                        o2.time.getMonth(),
                                        (sc.rules.get(o2.index).isAllDay() ? "" : LocaleUtils.formatTime(o2.time, activity) + " ") + sc.title,
                                        sc, o2.index));
                                break;
                            }
                        }
                        // Keeps multi-rule and all-day schedules out of the single-occurrence
                        // branches below.
                        continue;
                }

                // Single occurrence: it must fall on the shown date, or on the day before while
                // the stale condition holds. This is the same rule as in countNotifications.
                if (o != null) {
                    boolean needsAlarm = Schedule.isOccurrenceOnDate(date.getYear(), date.getMonth(), date.getDayOfMonth(),
                            o, sc);

                    CalendarDate yesterday = new CalendarDate(date);
                    yesterday.addDays(-1);
                    if (!needsAlarm && Schedule.isOccurrenceOnDate(yesterday.getYear(), yesterday.getMonth(), yesterday.getDayOfMonth(),
                            o, sc)) {
                        needsAlarm = (sc.isStale(new CalendarDate()) && !sc.needsRefresh(new CalendarDate()));
                    }
                    if (!needsAlarm) {
                        continue;
                    }

                    CalendarDay newDay;
                    if (upcoming) {

                        CalendarDate now2 = new CalendarDate();
                        CalendarDate then = new CalendarDate();
                        then.setTimeOfDay(sc.rules.get(o.index).hour,
                                sc.rules.get(o.index).minute, 0);
                        long t = now2.toDate().getTime();
                        long t2 = then.toDate().getTime();
                        long diff = t2 - t;
                        float diffMins = diff / 60000.0f;
                        long snoozes =
                                (long) Math.floor(diffMins / 5.0f);
                        snoozes *= 5;

                        boolean needsAlarm2 =
                                (sc.isStale(new CalendarDate()) && !sc.needsRefresh(new CalendarDate()));

                        if (snoozes >= 0 && snoozes <= 24 * 5) {
                            needsAlarm2 = true;
                        }

                        if (!needsAlarm2) {
                            continue;
                        }

                        newDay = new CalendarDay(
                                o.time.getDayOfMonth(),
                                o.time.getMonth(),
                                (sc.rules.get(o.index).isAllDay() ? "" : LocaleUtils.formatTime(o.time, activity) + " ") + sc.title,
                                sc, 0);
                    } else {
                        // Without upcoming, only withSchedules or a stale schedule lets the row
                        // in.
                        if (!(withSchedules ||
                                sc.isStale(new CalendarDate()))) {
                            continue;
                        }
                        newDay = new CalendarDay(
                                o.time.getDayOfMonth(),
                                o.time.getMonth(),
                                (sc.rules.get(o.index).isAllDay() ? "" : LocaleUtils.formatTime(o.time, activity) + " ") + sc.title,
                                sc, 0);
                    }
                    insertSorted(items, newDay);
                } else if (o == null && sc.rules.get(sc.findDefaultRuleIndex()) instanceof OnceRule) {
                    int i = sc.findDefaultRuleIndex();
                    CalendarDate nextRun = new CalendarDate(((OnceRule)sc.rules.get(i)).getDate().getYear(),
                            ((OnceRule)sc.rules.get(i)).getDate().getMonth(),
                            ((OnceRule)sc.rules.get(i)).getDate().getDayOfMonth(),
                            sc.rules.get(i).hour,
                            sc.rules.get(i).minute, 0);

                    o = new Occurrence(nextRun, i);
                    boolean needsAlarm = Schedule.isOccurrenceOnDate(
                            date.getYear(), date.getMonth(), date.getDayOfMonth(),
                            o, sc);

                    if (!needsAlarm) {
                        continue;
                    }

                    CalendarDay newDay;
                    if (upcoming) {

                        CalendarDate now2 = new CalendarDate();
                        CalendarDate then = new CalendarDate();
                        then.setTimeOfDay(sc.rules.get(i).hour,
                                sc.rules.get(i).minute, 0);
                        long t = now2.toDate().getTime();
                        long t2 = then.toDate().getTime();
                        long diff = t2 - t;
                        float diffMins = diff / 60000.0f;
                        long snoozes =
                                (long) Math.floor(diffMins / 5.0f);
                        snoozes *= 5;

                        boolean needsAlarm2 =
                                (sc.isStale(new CalendarDate()) && !sc.needsRefresh(new CalendarDate()));

                        if (snoozes >= 0 && snoozes <= 24 * 5) {
                            needsAlarm2 = true;
                        }

                        if (!needsAlarm2) {
                            continue;
                        }

                        newDay = new CalendarDay(
                                nextRun.getDayOfMonth(),
                                nextRun.getMonth(),
                                (sc.rules.get(i).isAllDay() ? "" : LocaleUtils.formatTime(nextRun, activity) + " ") + sc.title,
                                sc, i);
                    } else {
                        if (!(withSchedules ||
                                sc.isStale(new CalendarDate()))) {
                            continue;
                        }
                        newDay = new CalendarDay(
                                nextRun.getDayOfMonth(),
                                nextRun.getMonth(),
                                (sc.rules.get(i).isAllDay() ? "" : LocaleUtils.formatTime(nextRun, activity) + " ") + sc.title,
                                sc, i);
                    }
                    insertSorted(items, newDay);
                }
            }
        }

        // Rows are turned into views in sorted order. A row is highlighted when its month differs
        // from the last added row's month, and lastMonth moves on only when addItemView reports a
        // row. Example: starting at 0, a first row in month 5 is highlighted and sets lastMonth to
        // 5.
        for (CalendarDay day : items) {
            if (addItemView(day, date.getYear(), lastMonth != day.month, false)) {
                lastMonth = day.month;
            }
        }

        return lastMonth;
    }

    /**
     * Appends a section title at the current end of the container and returns its view, so the
     * caller can hide it once it knows whether the section has rows.
     */
    private View addSectionTitle(int title) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.item_title, null);
        TextView titleText = item.findViewById(R.id.title);
        titleText.setText(title);
        holidayContainer.addView(item);
        return item;
    }

    /**
     * The key joins the month, a tag for the exact class (b for Event, c for RangeEvent, s for
     * schedule, h for reminder) and the title. It is checked against shownKeys for the whole
     * rebuild. An entry with the same month, tag and title therefore appears once, even when it
     * falls on different days.
     */
    private void insertSorted(List<CalendarDay> days, CalendarDay d) {
        String key = d.month + "_";
        if (d.holiday != null && d.holiday.getClass() == Event.class) {
            key += "b_";
        } else if (d.holiday != null && d.holiday.getClass() == RangeEvent.class) {
            key += "c_";
        } else if (d.schedule != null) {
            key += "s_";
        } else if (d.reminder != null) {
            key += "h_";
        }

        if (shownKeys.contains(key + d.title)) {
            return;
        }

        // Counts the rows with an earlier month, or the same month and a lexically smaller title.
        // The new row goes before rows whose title is equal.
        int position = 0;
        for (CalendarDay day : days) {
            if (day.month < d.month ||
                    (day.month == d.month &&
                            day.title.compareTo(d.title) < 0)) {
                position++;
            }
        }
        days.add(position, d);
        shownKeys.add(key + d.title);
    }

    /**
     * Builds one row and adds it to the container. Returns true for birthday, custom, holiday and
     * schedule rows. Returns false, without adding the view, when the row has no holiday, schedule
     * or reminder.
     */
    private boolean addItemView(CalendarDay day, int year1, boolean highlight, boolean addMinutes) {
        boolean added = false;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item = inflater.inflate(R.layout.item_notified, null);
        ImageView iconView = item.findViewById(R.id.icon);
        TextView title = item.findViewById(R.id.title);

        // Here isDeathDay means the row's own month and day equal the death date; it selects the
        // label form and the icon.
        boolean isDeathDay = false;
        if (day.holiday != null && day.holiday instanceof Event) {
            Event e = day.holiday;
            if (e.deathYear > 0) {
                if (e.deathMonth == day.month &&
                        e.deathDay == day.day) {
                    isDeathDay = true;
                }
            }
        }

        title.setText(day.getLabel(year1, isDeathDay));

        // Shows the time of the next reminder when schedule notifications are on. The
        // offset-occurrence time below can overwrite it.
        if (day.schedule != null) {
            if (AppSettings.isNotifySchedule(activity) && day.schedule.hasReminders()) {
                TextView reminder = item.findViewById(R.id.reminder);
                Occurrence o = day.schedule.findReminder(new CalendarDate());
                if (o != null && o.time != null) {
                    reminder.setText(LocaleUtils.formatTime(o.time, activity));
                }
            }
        }

        // The delete image serves as a status icon. It shows a bell for enabled schedules with
        // notifications on, and the notify icon when reminders or notification settings apply to
        // the row. Otherwise it is hidden.
        ImageView delete = item.findViewById(R.id.delete);
        if (day.schedule != null &&
                AppSettings.isNotifySchedule(activity) &&
                day.schedule.enabled) {
            delete.setImageResource(R.drawable.bell5);
            if (day.schedule.offsetMinutes > 0) {
                TextView reminder = item.findViewById(R.id.reminder);
                Occurrence o = day.schedule.findOffsetOccurrence(new CalendarDate());
                if (o != null && o.time != null) {
                    reminder.setText(LocaleUtils.formatTime(o.time, activity));
                }
            }
        } else if ((day.schedule != null &&
                day.schedule.hasReminders() &&
                AppSettings.isNotifySchedule(activity)) ||
                (day.holiday != null &&
                        day.holiday.visible &&
                        AppSettings.isNotifyBirthday(activity)) ||
                (day.reminder != null &&
                        day.reminder.important &&
                        AppSettings.isNotifyHoliday(activity))) {
            delete.setImageResource(R.drawable.notify);
        } else {
            delete.setVisibility(View.GONE);
        }

        TextView txtRelative = item.findViewById(R.id.relative);

        // Shows the rule's start time on today's date, or nothing for all-day rules; this path
        // needs day.schedule to be set.
        if (addMinutes) {
            CalendarDate d = new CalendarDate();
            d.setTimeOfDay(day.schedule.rules.get(day.ruleIndex).hour,
                    day.schedule.rules.get(day.ruleIndex).minute, 0);
            txtRelative.setText(
                    day.schedule.rules.get(day.ruleIndex).isAllDay() ? "" :
                    LocaleUtils.formatTime(d, activity));
        } else if (day.schedule != null &&
                day.schedule.findOccurrence(new CalendarDate()) != null &&
                day.day == day.schedule.findOccurrence(new CalendarDate()).time.getDayOfMonth() &&
                day.schedule.isStale(new CalendarDate()) &&
                !day.schedule.needsRefresh(new CalendarDate())) {

            CalendarDate checkTime = new CalendarDate();

            Occurrence currentOcc = day.schedule.findOccurrence(new CalendarDate());

            CalendarDate endAt = day.schedule.getEndTime(null, new CalendarDate());
            if (endAt != null && currentOcc != null) {
                txtRelative.setTextColor(Color.RED);
                // The daysBetween result minus one, not below 0. Example: a result of 3 shows 2; a
                // result of 0 shows 0.
                long daysRemaining =
                        Math.max(0L, DateMath.daysBetween(
                                        checkTime.getYear(),
                                        checkTime.getMonth(),
                                        checkTime.getDayOfMonth(),
                                        endAt.getYear(), endAt.getMonth(), endAt.getDayOfMonth()) - 1L);
                String until;
                // All-day rules fill %n in the days-remaining text. Other rules use the now-until
                // text, and %t is replaced by the end time when one is found.
                if (day.schedule.rules.get(currentOcc.index).isAllDay()) {
                    until =
                            activity.getResources().getString(R.string.days_remaining);
                    until = until.replace("%n", "" + daysRemaining);
                } else {
                    until =
                            activity.getResources().getString(R.string.now_until);
                }
                CalendarDate d = day.schedule.getEndTime(null, new CalendarDate());
                if (d != null) {
                    String tl =
                            LocaleUtils.formatTime(d, activity);
                    until = until.replace("%t", tl);
                }

                // Percent is the time elapsed since the occurrence start over its full length,
                // rounded and clamped to 0..100. Example: start 09:00, end 11:00, now 09:30 gives
                // 30/120, which is 25. A zero length gives NaN or infinity, which round and clamp
                // to 0 or 100.
                long days = checkTime.toDate().getTime() -
                        currentOcc.time.toDate().getTime();
                long max = endAt.toDate().getTime() -
                        currentOcc.time.toDate().getTime();

                int percent = Math.round((days * 1.0f / max * 100.0f));
                if (percent > 100) {
                    percent = 100;
                }
                if (percent < 0) {
                    percent = 0;
                }

                // Whole minutes left until the end, not below 0, split into hours and minutes with
                // the minutes zero-padded. Example: 135 gives 2 and "15", and 7 gives 0 and "07".
                long deltaMinutes = (long) Math.floor((endAt.toDate().getTime() -
                        checkTime.toDate().getTime()) / 60000.0f);
                if (deltaMinutes < 0) {
                    deltaMinutes = 0;
                }
                int deltaHours = (int) Math.floor(deltaMinutes / 60.0f);
                deltaMinutes -= deltaHours * 60;

                if (!day.schedule.rules.get(currentOcc.index).isAllDay()) {
                    until += " " + activity.getResources().getString(R.string.inprogress)
                            .replace("%p", "" + percent)
                            .replace("%h", "" + deltaHours)
                            .replace("%m", ((deltaMinutes < 10) ? "0" : "") + deltaMinutes);
                }

                if (d != null) {
                    txtRelative.setText(until);
                }
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
            int nowMonth = calendar.get(Calendar.MONTH) + 1;
            int nowDay = calendar.get(Calendar.DATE);

            int checkMonth;
            // For a birthday row in a year after the death, the today-check and the color use the
            // death date instead of the row's date.
            if (day.holiday != null &&
                    day.holiday.deathYear > 0 &&
                    day.year > day.holiday.deathYear) {
                checkMonth = day.holiday.deathMonth;
            } else {
                checkMonth = day.month;
            }
            int checkDay;
            if (day.holiday != null &&
                    day.holiday.deathYear > 0 &&
                    day.year > day.holiday.deathYear) {
                checkDay = day.holiday.deathDay;
            } else {
                checkDay = day.day;
            }

            // Today's rows are yellow on the black theme and blue otherwise. Past rows, where
            // daysUntil is negative, are gray and the rest green. daysUntil gets the row's year,
            // or the store's year when the row has none.
            txtRelative.setTextColor(
                    (nowMonth == checkMonth &&
                            nowDay == checkDay) ?
                            (AppSettings.isBlackTheme(activity) ? Color.YELLOW : Color.BLUE) : (day.daysUntil(day.year > 0 ? day.year :
                            CalendarStore.getInstance(activity).year,
                            (day.holiday != null &&
                                    day.holiday.deathYear > 0 &&
                                    day.year > day.holiday.deathYear)) < 0 ? Color.GRAY : Color.rgb(0, 128, 0)));

            String s = day.describeRelativeDay(year1, activity);
            txtRelative.setText(s);
            // Today's schedule rows with a duration get a countdown in 5-minute steps. For 1 to 60
            // minutes ahead it appends a countdown. At step 0 the whole text becomes "immediate".
            // For past starts it appends whole hours since the start. Example: 23 minutes ahead
            // gives 20; started 2 minutes ago gives -5 and 0 hours; starts over 60 minutes ahead
            // add nothing.
            if (nowMonth == checkMonth &&
                    nowDay == checkDay &&
                    day.schedule != null &&
                    day.schedule.rules.get(day.ruleIndex).durationMinutes > 0) {
                CalendarDate now = new CalendarDate();
                CalendarDate then = new CalendarDate();
                then.setTimeOfDay(day.schedule.rules.get(day.ruleIndex).hour,
                        day.schedule.rules.get(day.ruleIndex).minute, 0);
                long t = now.toDate().getTime();
                long t2 = then.toDate().getTime();
                long diff = t2 - t;
                float diffMins = diff / 60000.0f;
                long snoozes =
                        (long) Math.floor(diffMins / 5.0f);
                snoozes *= 5;
                if (snoozes > 0 && snoozes <= 60) {
                    String text = txtRelative.getText() + ", " + activity.getResources().getString(R.string.countdown_m).replace("%n", "" + snoozes);
                    txtRelative.setText(text);
                } else if (snoozes == 0) {
                    String text = activity.getResources().getString(R.string.immediate);
                    txtRelative.setText(text);
                } else if (snoozes < 0) {
                    int hours = (int) Math.floor((-snoozes) / 60.0f);
                    String text = txtRelative.getText() + ", " + activity.getResources().getString(R.string.past_h).replace("%n", "" + hours);
                    txtRelative.setText(text);
                }
            }
        }

        // The icon and click action depend on the exact class. Event rows get a birthday or death
        // icon and open the birthday editor. RangeEvent rows open the custom-date editor. Reminder
        // rows open home, and schedule rows use their category icon and color.
        View.OnClickListener ocl;
        if (day.holiday != null && day.holiday.getClass() == Event.class) {
            iconView.setBackgroundResource(isDeathDay ? R.drawable.icon_died : R.drawable.icon_birthday);
            ocl = new EditBirthdayClickListener(this, day);
            item.setOnClickListener(ocl);
            added = true;
        } else if (day.holiday != null && day.holiday.getClass() == RangeEvent.class) {
            if (((RangeEvent) day.holiday).isRange) {
                iconView.setImageResource(R.drawable.icon_vacation);
                iconView.setBackgroundColor(ColorPalettes.getDarkColor(((RangeEvent) day.holiday).colorIndex));

                // For a range active today, the relative text is replaced by the title and the
                // full daysBetween count to the range's end date, colored like today's rows.
                CalendarDate now = new CalendarDate();
                if (((RangeEvent) day.holiday).isActiveOn(now.getYear(), now.getMonth(), now.getDayOfMonth())) {
                    long daysRemaining = DateMath.daysBetween(
                            now.getYear(), now.getMonth(), now.getDayOfMonth(),
                            ((RangeEvent) day.holiday).endYear,
                            ((RangeEvent) day.holiday).endMonth,
                            ((RangeEvent) day.holiday).endDay);
                    String s = ((RangeEvent) day.holiday).formatTitle(now.getYear(), false) +
                            " , " + activity.getResources().getString(R.string.days_remaining)
                            .replace("%n", "" + daysRemaining);
                    txtRelative.setText(s);
                    txtRelative.setTextColor(AppSettings.isBlackTheme(activity) ? Color.YELLOW : Color.BLUE);
                }
            } else {
                iconView.setBackgroundResource(R.drawable.icon_customdate);
            }
            ocl = new EditCustomDateClickListener(this, day);
            item.setOnClickListener(ocl);
            added = true;
        } else if (day.schedule == null) {
            // Rows with no holiday, schedule or reminder are dropped before their view is added.
            if (day.reminder == null) {
                return added;
            }
            iconView.setBackgroundResource(R.drawable.icon_holiday);
            item.setOnClickListener(new HomeClickListener(this));
            added = true;
        } else {
            int iconRes = IconMapper.iconForCategory(day.schedule.iconIndex);
            iconView.setImageResource(iconRes);
            iconView.setBackgroundColor(ColorPalettes.getLightColor(day.schedule.colorIndex));

            ocl = new EditSchedulingClickListener(this, day);
            item.setOnClickListener(ocl);
            added = true;
        }

        holidayContainer.addView(item);
        return added;
    }

    /**
     * Called on every clockTimer tick and from onStart. The header updates each time, while the
     * list is rebuilt only when empty or on seconds divisible by five.
     */
    final void refreshContent() {
        CalendarDate now = new CalendarDate();
        // Used only to format the long date label.
        CalendarDay n = new CalendarDay(now.getDayOfMonth(), now.getMonth(), "today");

        if (dateLabel != null) {
            dateLabel.setText(n.formatLongDate(now.getYear()));
        }

        // "EEEE" formats the full weekday name in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");

        if (weekdayLabel != null) {
            weekdayLabel.setText(simpleDateFormat.format(now.toDate()));
        }

        // Display flags are set again on every tick before redrawing.
        if (clock != null) {
            clock.hour = now.getHour();
            clock.minute = now.getMinute();
            clock.second = now.getSecond();
            clock.smoothHour = true;
            clock.touchEnabled = false;
            clock.showSecondHand = true;
            clock.invalidate();
        }

        if (holidayContainer.getChildCount() == 0 || now.getSecond() % 5 == 0) {
            CalendarDate today = new CalendarDate();
            this.day = today.getDayOfMonth();
            this.month = today.getMonth();
            this.year = today.getYear();
            refreshPending = false;

            // Views and shownKeys are cleared together, so duplicate filtering starts fresh for
            // each rebuild.
            holidayContainer.removeAllViews();
            shownKeys.clear();

            // Shows the alert panel on each rebuild while the alarm's event is set; startAlert
            // itself keeps a single ring and timer.
            if (CalendarStore.getInstance(activity).alarmNotifier.event != null) {
                startAlert();
            }

            // First pass lists today's schedules starting within 120 minutes, at the top and
            // without a section title.
            collectItems(today, false, true, 0, 0, false, true);

            // Java creates the title view before evaluating the argument, so the title sits above
            // the rows it counts. It is hidden when this pass of today's standard dates, plus
            // stale or ended schedules, adds no row.
            addSectionTitle(R.string.notify_recently).setVisibility(collectItems(today, true, false, 0, 0, false, false) == 0 ? View.GONE : View.VISIBLE);

            // Today's schedules that passed the filter above are skipped here through shownKeys.
            View upcomingLabel = addSectionTitle( R.string.notify_soon);
            int lastMonth = collectItems(today, false, true, 0, 0, false, false);

            // the following day also lists schedules, the days after that only dates
            for (int i = 1; i <= 7; i++) {
                // today is moved forward in place, so each call gets the next date. daysOut i
                // feeds the daysBefore filter, and lastMonth carries across the days for
                // highlighting and for the label's visibility.
                today.addDays(1);
                lastMonth = collectItems(today, true, i == 1, lastMonth, i, i != 1, false);
            }

            // lastMonth stays 0 only when none of the eight calls added a row.
            upcomingLabel.setVisibility(lastMonth == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void startAlert() {
        // refreshContent calls this every 5 seconds while the alarm's event is set. The start time
        // and the bell timer are kept from the first call, so the one-minute limit in onTimer can
        // be reached and only one bell timer runs.
        if (alarmStart == null) {
            alarmStart = new CalendarDate();
        }

        // The alarmActive flag keeps ringtone, vibration and wake lock from restarting when
        // refreshContent calls this again while the alert schedule is set.
        if (!CalendarStore.getInstance(activity).alarmNotifier.alarmActive) {
            CalendarStore.getInstance(activity).alarmNotifier.alarmActive = true;
            // Ringtone, vibration and wake lock stay active until stopAlert releases them.
            CalendarStore.getInstance(activity).alarmNotifier.playRingtone(activity);
            CalendarStore.getInstance(activity).alarmNotifier.vibrate(activity);
            CalendarStore.getInstance(activity).alarmNotifier.acquireWakeLock(activity);
        }

        if (bellTimer == null) {
            startBellTimer();
        }

        // Refills the panel from the current event on every call.
        showAlert();
    }

    /**
     * Ticks every 100 ms into onTimer, which tells this timer from clockTimer by identity.
     */
    private void startBellTimer() {
        bellTimer = new RepeatingTimer(100, this);
    }

    /**
     * Needs alarmNotifier.event to be non-null; startAlert is called only when it is.
     */
    private void showAlert() {
        alarmPanel.setVisibility(View.VISIBLE);
        contentScroll.setVisibility(View.GONE);

        Schedule sc = CalendarStore.getInstance(activity).alarmNotifier.event;
        int iconRes = IconMapper.iconForCategory(sc.iconIndex);
        alarmIcon.setImageResource(iconRes);
        alarmIcon.setBackgroundColor(ColorPalettes.getLightColor(sc.colorIndex));
        alarmTitle.setText(sc.title);
        alarmNote.setText(sc.note);
    }

    /**
     * Stops an alert.
     */
    public void stopAlert() {
        // When not alerting, nothing is reset, including the alarm's event.
        if (!CalendarStore.getInstance(activity).alarmNotifier.alarmActive) {
            return;
        }

        // Clearing the event stops refreshContent from calling startAlert again.
        CalendarStore.getInstance(activity).alarmNotifier.event = null;
        CalendarStore.getInstance(activity).alarmNotifier.alarmActive = false;
        // Reset so the next alert gets a fresh one-minute window.
        alarmStart = null;

        alarmPanel.setVisibility(View.GONE);
        contentScroll.setVisibility(View.VISIBLE);

        // Each resource is released when present and its field set to null, so a later alert
        // starts without leftovers.
        if (CalendarStore.getInstance(activity).alarmNotifier.mediaPlayer != null) {
            CalendarStore.getInstance(activity).alarmNotifier.mediaPlayer.release();
        }
        CalendarStore.getInstance(activity).alarmNotifier.mediaPlayer = null;

        if (CalendarStore.getInstance(activity).alarmNotifier.ringtone != null) {
            CalendarStore.getInstance(activity).alarmNotifier.ringtone.stop();
        }
        CalendarStore.getInstance(activity).alarmNotifier.ringtone = null;

        if (CalendarStore.getInstance(activity).alarmNotifier.vibrator != null) {
            CalendarStore.getInstance(activity).alarmNotifier.vibrator.cancel();
        }
        CalendarStore.getInstance(activity).alarmNotifier.vibrator = null;

        // Ends the bell animation; startAlert creates a new timer only after this sets it to null.
        if (bellTimer != null) {
            bellTimer.stop();
        }
        bellTimer = null;

        // The wake lock taken when the alert started keeps the screen on until released here.
        if (CalendarStore.getInstance(activity).alarmNotifier.wakeLock != null) {
            CalendarStore.getInstance(activity).alarmNotifier.wakeLock.release();
        }
        CalendarStore.getInstance(activity).alarmNotifier.wakeLock = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notification,
                container, false);

        clock = rootView.findViewById(R.id.clock);
        weekdayLabel = rootView.findViewById(R.id.weekday);
        dateLabel = rootView.findViewById(R.id.date);

        contentScroll = rootView.findViewById(R.id.content);
        alarmPanel = rootView.findViewById(R.id.alarm);
        alarmIcon = rootView.findViewById(R.id.icon);
        alarmTitle = rootView.findViewById(R.id.title);
        alarmNote = rootView.findViewById(R.id.note);
        bellImage = rootView.findViewById(R.id.bell);
        // Clicks on the stop button go to a RefreshClickListener that holds this fragment.
        rootView.findViewById(R.id.stopAlert).setOnClickListener(new RefreshClickListener(this));

        holidayContainer = rootView.findViewById(R.id.holiday);
        setHasOptionsMenu(false);
        return rootView;
    }

    /**
     * Stops the per-second refresh while paused; a running bellTimer is left alone.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (clockTimer != null) {
            clockTimer.stop();
            clockTimer = null;
        }
    }

    /**
     * onStart may already have created the timer; the null check keeps a single clock timer.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (clockTimer == null) {
            clockTimer = new RepeatingTimer(1000, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // A modified store only copies its date and clears the flag, without refreshing at once.
        // Either way the first clock tick rebuilds the list if the container is still empty.
        if (CalendarStore.getInstance(activity).modified) {
            CalendarStore.getInstance(activity).modified = false;
            day = CalendarStore.getInstance(activity).day;
            month = CalendarStore.getInstance(activity).month;
            year = CalendarStore.getInstance(activity).year;
        } else {
            refreshContent();
        }

        if (clockTimer == null) {
            clockTimer = new RepeatingTimer(1000, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each timer is told apart by identity. Bell ticks advance the animation, and clock ticks
     * refresh the screen.
     */
    @Override
    public void onTimer(RepeatingTimer timer) {
        if (timer == bellTimer) {
            // The frame is drawn before the limit check, and the index still advances after the
            // alert stops.
            bellImage.setImageResource(bellIcons[bellFrameOrder[bellFrameIndex]]);
            CalendarDate calendarCheck = new CalendarDate();
            calendarCheck.addMinutes(-1);
            // the alert rings for at most one minute
            if (alarmStart == null ||
                    calendarCheck.compareDate(alarmStart) > 0) {
                stopAlert();
                timer.stop();
                bellTimer = null;
            }
            bellFrameIndex++;
            if (bellFrameIndex >= bellFrameOrder.length) {
                bellFrameIndex = 0;
            }
        } else if (timer == clockTimer) {
            refreshContent();
        }
    }
}
