/*
 * Collects calendar content from CalendarStore birthdays, custom dates and schedules, plus
 * Holidays, for display. buildDayMap first creates an empty DayInfo for every day from start to
 * end, keyed year,month,day, then runs fixed passes over each source that add titles, markers and
 * colours. The birthday, customdate and schedule passes overwrite the day type. The holiday pass
 * keeps any of those types already set, and the weekend pass touches only normal days, so pass
 * order decides which type a day shows. eventsForMonth instead builds a sorted list of CalendarDay
 * entries for one month or one day. Each item sits in its own try block, so a failing entry is
 * skipped and the rest still appear.
 */
package de.brilefen.endlesscalendar.dayinfo;

import android.content.Context;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.DayRange;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DayListBuilder {

    /**
     * Returns a map from keyOf strings to DayInfo covering start to end inclusive; orderedKeys
     * holds the same keys in date order for findKey and the per-day scans.
     */
    public static HashMap buildDayMap(Context context, CalendarDate start, CalendarDate end, boolean isWidget) {
        HashMap map = new HashMap();
        List orderedKeys = new ArrayList();

        // cursor is a copy, so start keeps its value for the year checks in the later passes.
        CalendarDate cursor = new CalendarDate(start);
        while (cursor.compareDate(end) <= 0) {
            try {
                String key = keyOf(cursor);
                orderedKeys.add(key);
                DayInfo dayInfo = new DayInfo();
                dayInfo.type = DayType.normal;
                map.put(key, dayInfo);
                cursor.addDays(1);
            } catch (Exception e) {
            }
        }

        CalendarStore store = CalendarStore.getInstance(context);

        for(int i = 0; i < store.getBirthdays().size(); i++) {
            try {
                Event holiday = (Event)store.getBirthdays().get(i);

                boolean isDead = false;
                boolean deathOnceAYear = false;

                // A person counts as dead only when the death year is set and not after start's
                // year, so every day of a range that crosses a year change is judged by start's
                // year.
                if (holiday.deathYear > 0 && holiday.deathYear <= start.getYear()) {
                    isDead = true;
                    CalendarDate dateOfDeath = new CalendarDate(holiday.deathYear, holiday.deathMonth, holiday.deathDay);
                    CalendarDate birthDate = new CalendarDate(holiday.deathYear, holiday.birthMonth, holiday.birthDay);
                    // True when the death date falls before the birthday within the death year;
                    // for example, born 10 May and died 1 March means that year's birthday came
                    // after the death.
                    deathOnceAYear = dateOfDeath.compareDate(birthDate) < 0;
                }

                if(start.getMonth() > 7)
                {
                    end.getYear();
                }
                else
                {
                    start.getYear();
                }

                // Nach dem Tod den Todestag anzeigen
                if (isDead) {
                            // findKey returns the first matching key, so in a range longer than a
                            // year only the earliest occurrence of the date is marked.
                            String key = findKey(orderedKeys, holiday.deathMonth, holiday.deathDay);
                            if (key != null) {
                                DayInfo dayInfo = (DayInfo) map.get(key);
                                dayInfo.type = DayType.birthday;
                                dayInfo.titles.add(holiday.title);
                                // The widget and the app have separate theme settings that pick
                                // the dark or the light drawable; the contains check keeps one
                                // copy of each marker per day.
                                int id = isWidget ?
                                        AppSettings.isBlackThemeWidget(context) ? R.drawable.day_died_dark : R.drawable.day_died
                                        : AppSettings.isBlackTheme(context) ? R.drawable.day_died_dark : R.drawable.day_died;
                                if(!dayInfo.drawables.contains(id))
                                    dayInfo.drawables.add(id);
                            }
                }

                // Geburtstag anzeigen
                    if((!isDead || holiday.alsoShowBirthday ||
                            (isDead && holiday.deathYear == start.getYear() && !deathOnceAYear))
                            && (holiday.birthYear <= 0 || start.getYear() >= holiday.birthYear))
                    {
                        // Reached when the person is alive, alsoShowBirthday is set, or the death
                        // came on or after the birthday in start's year; the birth year must also
                        // be unset (0 or less) or not after start's year.
                        String key = findKey(orderedKeys, holiday.birthMonth, holiday.birthDay);
                        if (key != null) {
                            DayInfo dayInfo = (DayInfo) map.get(key);
                            dayInfo.type = DayType.birthday;
                            dayInfo.titles.add(holiday.title);
                            int id = isWidget ?
                                    AppSettings.isBlackThemeWidget(context) ? R.drawable.day_birthday_dark : R.drawable.day_birthday
                                    : AppSettings.isBlackTheme(context) ? R.drawable.day_birthday_dark : R.drawable.day_birthday;
                            if(!dayInfo.drawables.contains(id))
                                dayInfo.drawables.add(id);
                        }
                    }
            }
            catch (Exception ex) {
            }
        }

        for (int i = 0; i < store.getCustomDates().size(); i++) {
            try {
                RangeEvent birthday = (RangeEvent)store.getCustomDates().get(i);
                // A range custom date colours every map day it is active on, parsing the date back
                // out of each key; it adds no title and does not change the type.
                if (birthday.isRange) {
                    for (Object o1 : orderedKeys) {
                        String key = (String) o1;
                        String[] parts = key.split(",");
                        int yy = Integer.valueOf(parts[0]);
                        int mm = Integer.valueOf(parts[1]);
                        int dd = Integer.valueOf(parts[2]);

                        boolean active = birthday.isActiveOn(yy, mm, dd);

                        if (active) {
                            DayInfo dayInfo = (DayInfo)map.get(key);
                            dayInfo.colorIndices.add(birthday.colorIndex);
                        }
                    }
                } else {
                    // A single-day custom date follows the birthday rule: it is shown once its
                    // birth year, if set, is reached, and it sets type customdate.
                    if(birthday.birthYear <= 0 || start.getYear() >= birthday.birthYear)
                    {
                        String key = findKey(orderedKeys, birthday.birthMonth, birthday.birthDay);
                        if (key != null) {
                            DayInfo dayInfo = (DayInfo) map.get(key);
                            dayInfo.type = DayType.customdate;
                            dayInfo.titles.add(birthday.title);
                            int id = isWidget ?
                                    AppSettings.isBlackThemeWidget(context) ? R.drawable.day_customdate_dark : R.drawable.day_customdate
                                    : AppSettings.isBlackTheme(context) ? R.drawable.day_customdate_dark : R.drawable.day_customdate;
                            if(!dayInfo.drawables.contains(id))
                                dayInfo.drawables.add(id);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        List list = store.getDates();
        for (int i=0; i<list.size(); i++) {
            try {
                Schedule schedule = (Schedule)list.get(i);
                // Occurrences are collected for the whole range of each schedule; an all-day
                // occurrence can extend over several map days.
                List occurrencesBetween = schedule.getOccurrencesBetween(start, end);
                for (int j=0; j<occurrencesBetween.size(); j++) {
                    Occurrence occurrence = (Occurrence)occurrencesBetween.get(j);
                    addScheduleOccurrence(occurrence, schedule, map, context, start, end);
                }
            } catch (Exception e) {
            }
        }

        for (int year = start.getYear(); year <= end.getYear(); year++) {
            for (CalendarEntry entry : (List<CalendarEntry>) Holidays.getHolidays(year, context, false)) {
                try {
                    // Holidays are generated per calendar year, so this drops those from the first
                    // and last years that fall outside start..end.
                    if (isDateInRange(year, entry.month, entry.day, start, end)) {
                        CalendarDate localDate = new CalendarDate(year, entry.month, entry.day);
                        DayInfo dayInfo = (DayInfo)map.get(keyOf(localDate));
                        // A day already claimed by a birthday, custom date, schedule or earlier
                        // holiday keeps its type, but the title and holiday marker are still
                        // added.
                        if ((dayInfo.type != DayType.birthday) && (dayInfo.type != DayType.customdate) && (dayInfo.type != DayType.schedule) && (dayInfo.type != DayType.holiday)) {
                            dayInfo.type = entry.type;
                        }
                        dayInfo.titles.add(entry.title);
                        int id = isWidget ?
                                AppSettings.isBlackThemeWidget(context) ? R.drawable.day_holiday_dark : R.drawable.day_holiday
                                : AppSettings.isBlackTheme(context) ? R.drawable.day_holiday_dark : R.drawable.day_holiday;
                        if(!dayInfo.drawables.contains(id))
                            dayInfo.drawables.add(id);
                    }
                } catch (Exception ex) {
                }
            }
        }

        for (Object o1 : orderedKeys) {
            try {
                String key = (String) o1;
                String[] parts = key.split(",");
                int yy = Integer.valueOf(parts[0]);
                int mm = Integer.valueOf(parts[1]);
                int dd = Integer.valueOf(parts[2]);
                CalendarDate date = new CalendarDate(yy, mm, dd);

                // Days whose getDayOfWeek is 7 or 1 become weekday only while still normal, which
                // is why this pass runs last.
                if (date.getDayOfWeek() == 7 || date.getDayOfWeek() == 1) {
                    DayInfo dayInfo = (DayInfo)map.get(keyOf(date));
                    if (dayInfo.type == DayType.normal)
                        dayInfo.type = DayType.weekday;
                }
            } catch (Exception e) {
            }
        }

        return map;
    }

    /**
     * Returns CalendarDay entries for the whole month, or only for day when dayOnly is set. year
     * drives the age, death and range checks, while year2 is the year insertSorted uses for
     * entries built without a year.
     */
    public static List eventsForMonth(Context context, int year, int month, int day, boolean dayOnly, int year2)
    {
        List events = new ArrayList();
        for (RangeEvent birthday : CalendarStore.getInstance(context).getCustomDates()) {
            try {
                // Range events qualify when active on the 1st of the month, when they start in
                // this month and year, or in day mode when active on day. Single ones qualify when
                // the month (and in day mode the day) matches and birthYear, including an unset 0,
                // is not after year.
                if ((!dayOnly && birthday.isRange && ((birthday.isActiveOn(year, month, 1)) || (birthday.birthMonth == month && birthday.birthYear == year)))
                        || (dayOnly && birthday.isRange && birthday.isActiveOn(year, month, day))
                        || (!dayOnly && !birthday.isRange && birthday.birthMonth == month && birthday.birthYear <= year)
                        || (dayOnly && !birthday.isRange && birthday.birthMonth == month && birthday.birthYear <= year && birthday.birthDay == day)) {
                    insertSorted(events, birthday.isRange ? new CalendarDay(birthday.birthDay, birthday.birthMonth, birthday.birthYear, birthday.formatTitle(year, false), birthday) : new CalendarDay(birthday.birthDay, birthday.birthMonth, birthday.formatTitle(year, false), birthday), year2);
                }
            } catch(Exception ex) {

            }
        }
        for (Event birthday : CalendarStore.getInstance(context).getBirthdays()) {
            try {
                boolean isDead = false;
                boolean deathOnceAYear = false;

                if (birthday.deathYear > 0 && birthday.deathYear <= year) {
                    isDead = true;
                    CalendarDate dateOfDeath = new CalendarDate(birthday.deathYear, birthday.deathMonth, birthday.deathDay);
                    CalendarDate birthDate = new CalendarDate(birthday.deathYear, birthday.birthMonth, birthday.birthDay);
                    deathOnceAYear = dateOfDeath.compareDate(birthDate) < 0;
                }

                // death date
                if (isDead && birthday.deathMonth == month && birthday.deathYear <= year && (!dayOnly || birthday.deathDay == day)) {
                    CalendarDay e = new CalendarDay(birthday.deathDay, birthday.deathMonth, birthday.formatTitle(year, true), birthday);
                    insertSorted(events, e, year2);
                }

                // birthday
                if ((isDead && !birthday.alsoShowBirthday && (birthday.deathYear != year || deathOnceAYear))
                        || (birthday.birthYear > 0 && year < birthday.birthYear)
                        || birthday.birthMonth != month
                        || birthday.birthYear > year
                        || (dayOnly && birthday.birthDay != day)
                        || (birthday.deathMonth == birthday.birthMonth && birthday.deathDay == birthday.birthDay && birthday.deathYear <= year))
                {
                    // Skipped when death hides the birthday (dead, alsoShowBirthday unset, and
                    // either not the death year or a death before the birthday), when the birth
                    // year lies after year, when month or day differ, or when the death date
                    // equals the birthday so the death entry already covers it.
                    continue;
                }
                CalendarDay e = new CalendarDay(birthday.birthDay, birthday.birthMonth, birthday.formatTitle(year, false), birthday);
                insertSorted(events, e, year2);
            } catch(Exception ex) {

            }
        }
        for (CalendarEntry entry : (List<CalendarEntry>) Holidays.getHolidays(year, context, false)) {
            try {
                if ((entry.month == month) && (!dayOnly || entry.day == day)) {
                    insertSorted(events, new CalendarDay(entry.day, entry.month, entry.title, entry), year2);
                }
            } catch(Exception ex) {

            }
        }
        // In month mode the window runs from 00:00:00 on the 1st to 23:59:59 on the last day given
        // by daysInMonth; in day mode both ends fall on day.
        CalendarDate startOfDay = new CalendarDate(year, month, dayOnly ? day : 1, 0, 0, 0);
        CalendarDate endOfDay = new CalendarDate(year, month, dayOnly ? day : CalendarDate.daysInMonth(year, month), 23, 59, 59);
        for (Schedule schedule : CalendarStore.getInstance(context).getDates()) {
            try {
                List occurrencesBetween = schedule.getOccurrencesBetween(startOfDay, endOfDay);
                for (int b = 0; b < occurrencesBetween.size(); b++) {

                    Occurrence occurrence = (Occurrence) occurrencesBetween.get(b);
                    // && binds tighter than ||, so day mode relies on isOccurrenceOnDate, while
                    // month mode keeps occurrences whose time lies inside the window with both
                    // ends included.
                    if (dayOnly && Schedule.isOccurrenceOnDate(year, month, day, occurrence, schedule) || (!dayOnly && !(occurrence.time.toDate().before(startOfDay.toDate()) || occurrence.time.toDate().after(endOfDay.toDate())))) {
                        // All-day rules get no prefix; other titles start with the formatted time
                        // and a space.
                        String title = schedule.rules.get(occurrence.index).isAllDay() ? "" : LocaleUtils.formatTime(occurrence.time, context) + " ";
                        title += schedule.title;
                        CalendarDay e = new CalendarDay(occurrence.time.getDayOfMonth(), occurrence.time.getMonth(), occurrence.time.getYear(), title, schedule, occurrence.index);
                        insertSorted(events, e, year2);
                    }
                }
            } catch(Exception ex) {

            }
        }

        return events;
    }

    /**
     * Given a CalendarDate return a unique key for the DAY
     */
    private static String keyOf(CalendarDate localDate) {
        // No zero padding, for example 2024,3,5; findKey and the key parsing in buildDayMap rely
        // on this comma layout.
        return localDate.getYear() + "," + localDate.getMonth() + "," + localDate.getDayOfMonth();
    }

    private static void addScheduleOccurrence(Occurrence occurrence, Schedule schedule, HashMap map, Context context, CalendarDate start, CalendarDate end) {
        // An all-day occurrence marks each covered day with type schedule and a colour marker; a
        // timed one is only listed as a DayRange and leaves the type unchanged.
        if (schedule.rules.get(occurrence.index).isAllDay())  {

            CalendarDate current = new CalendarDate(occurrence.time);
            // Whole days from the duration in minutes, rounded down, so 2880 minutes gives 2 days;
            // a duration of 0 or less counts as one day.
            int daysCount = schedule.rules.get(occurrence.index).durationMinutes <= 0 ? 1 : schedule.rules.get(occurrence.index).durationMinutes / 24 / 60;
            for (int i=1; i<=daysCount; i++) {
                DayInfo dayInfo = (DayInfo)map.get(keyOf(current));
                // Days outside the map come back null and are skipped, but the loop still advances
                // through the remaining days.
                if (dayInfo != null) {
                    dayInfo.type = DayType.schedule;
                    // drawables holds resource ids and these negated colour indices side by side.
                    // contains keeps one marker per colorIndex per day.
                    int id = -schedule.colorIndex;
                    if(!dayInfo.drawables.contains(id))
                        dayInfo.drawables.add(id);
                }
                if (schedule.visible && dayInfo != null)
                    dayInfo.titles.add(schedule.title);
                current.addDays(1);
            }
        } else if (isDateInRange(occurrence.time.getYear(), occurrence.time.getMonth(), occurrence.time.getDayOfMonth(), start, end)) {
            DayInfo dayInfo = (DayInfo)map.get(keyOf(occurrence.time));
            if (dayInfo != null) {
                dayInfo.occurrences.add(new DayRange(context, schedule, occurrence));
                if (schedule.visible)
                    dayInfo.titles.add(schedule.title);
            }
        }
    }

    /**
     * Counts the entries that sort strictly before the new one and inserts it at that position, so
     * equal entries keep their arrival order; a year of 0 on either side is replaced by year
     * before comparing.
     */
    private static void insertSorted(List list, CalendarDay calendarDay, int year)
    {
        int position = 0;

        // If a comparison throws, for example on a null title, the entry is not added.
        try {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                CalendarDay day1 = (CalendarDay) it.next();
                int year1 = day1.year == 0 ? year : day1.year;
                int year2 = calendarDay.year == 0 ? year : calendarDay.year;
                // Order is year, month, day, then title; with year 2024, a yearless 5 March entry
                // sorts after any 2023 entry and before one dated 1 April 2024.
                if (year1 < year2 ||
                        ((year1 == year2) && (day1.month < calendarDay.month)) ||
                        ((year1 == year2) && (day1.month == calendarDay.month) && (day1.day < calendarDay.day)) ||
                        ((year1 == year2) && (day1.month == calendarDay.month) && (day1.day == calendarDay.day) && (day1.title.compareTo(calendarDay.title) < 0))) {
                    position++;
                }
            }
            list.add(position, calendarDay);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first key in list order whose month and day match; the leading comma in the
     * suffix stops month 1, day 5 from matching 2024,11,5.
     */
    private static String findKey(List list, int month, int day) {
        String key;

        for (Object o1 : list) {
            key = (String) o1;
            if (key.endsWith("," + month + "," + day)) {

                return key;
            }
        }
        return null;
    }

    private static boolean isDateInRange(int year, int month, int day, CalendarDate start, CalendarDate end) {
        // Reuses RangeEvent.isActiveOn with start and end as its bounds, so the check includes
        // both ends and compares dates only, not times.
        RangeEvent tempEvent = new RangeEvent();
        tempEvent.birthDay = start.getDayOfMonth();
        tempEvent.birthMonth = start.getMonth();
        tempEvent.birthYear = start.getYear();
        tempEvent.endDay = end.getDayOfMonth();
        tempEvent.endMonth = end.getMonth();
        tempEvent.endYear = end.getYear();

        return tempEvent.isActiveOn(year, month, day);
    }
}
