/*
 * Extracts calendar information from free text: absolute and relative dates, times of day,
 * two-date ranges, sets of weekdays and months, and daily, weekly, monthly or yearly recurrence
 * rules. Most parsers first turn line breaks into spaces. They then ask DateTextMatcher for a
 * candidate substring and try one or more SimpleDateFormat patterns on it, falling through an
 * ordered list of alternatives until one gives a result. parseAnyDate chains the date,
 * relative-date, weekday, relative-time and time parsers, and each step refines the CalendarDate
 * the previous one produced. openEventEditor and openDateRangeEditor take these results, build a
 * Schedule or intent extras, and start an editor activity. Keywords come from string resources, so
 * what matches depends on the language of the Context.
 */
package de.brilefen.endlesscalendar.service.clipboard;

import android.content.Context;
import android.content.Intent;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.recurrence.DailyRule;
import de.brilefen.endlesscalendar.recurrence.MonthlyRule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.recurrence.YearlyScheduling;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every member is static and keeps no fields. Calls can come in any order, and the only shared
 * state written is CalendarStore's selectedSchedule in openEventEditor.
 */
public class DateTextParser {

    /**
     * Moves a copy of the date (or today, if date is null) forward to the first weekday named in postText.
     * Returns the given date unchanged if postText names no weekday.
     * @param context
     * @param date
     * @param postText to parse
     */
    public static CalendarDate setNextWeekday(Context context, CalendarDate date, String postText) {
        // Line breaks become spaces so that text spread over several lines matches the same way as
        // a single line.
        postText = postText.replace("\n", " ");
        CalendarDate dateTemp = null;
        // Day numbers follow java.util.Calendar, with Sunday as 1, as parseRelativeDate also
        // assumes. The names array below must therefore run from Sunday to Saturday (7) for the
        // counter to line up.
        int dateDayOfWeek = 1;
        for (String dayName : new String[] {context.getString(R.string.sunday),
                context.getString(R.string.monday),
                context.getString(R.string.tuesday),
                context.getString(R.string.wednesday),
                context.getString(R.string.thursday),
                context.getString(R.string.friday),
                context.getString(R.string.saturday)}) {
            // The first name in Sunday-to-Saturday order that occurs anywhere in the text wins,
            // not the first one in reading order. The test is a case-insensitive substring check,
            // so a name inside a longer word also counts.
            if (postText.toLowerCase().contains(dayName.toLowerCase())) {
                if (date == null)
                    dateTemp = new CalendarDate();
                else
                    dateTemp = new CalendarDate(date);
                // Steps forward one day at a time, at most six steps. If the start day already is
                // the named weekday it stays as it is, so a Tuesday with "Tuesday" in the text
                // remains that Tuesday.
                while (dateTemp.getDayOfWeek() != dateDayOfWeek) {
                    dateTemp.addDays(1);
                }
                break;
            }
            dateDayOfWeek++;
        }
        // If no weekday is named, the incoming date is returned untouched, and it may be null.
        if (dateTemp != null)
            date = dateTemp;
        return date;
    }

    /**
     * Finds a date in postText in one of the predefined formats (01/15/15, 15.01.2015, 15 Jan 15, 15 January 15, 18.Jul, January 15 ...)
     * and returns it, or null if none is found.
     * @param context
     * @param postText to parse
     */
    public static CalendarDate parseDate(Context context, String postText) {
        // Each pattern below is tried only while nothing has been found, so the order sets the
        // priority. Full dates with a year come before forms without one, and the first matcher
        // result that parses wins.
        CalendarDate date = null;
        postText = postText.replace("\n", " ");

        // complete date
        date = parseWithFormats(DateTextMatcher.findTimeRange(postText), "MM/dd/yyyy", "MM/dd/yy");
        if (date == null)
            // complete date
            date = parseWithFormats(DateTextMatcher.findDayAndYear(postText), "MMMM dd yyyy", "MMMM dd yy");
        if (date == null)
            // complete date with points
            date = parseWithFormats(DateTextMatcher.findNumericDate(postText), "dd.MM.yyyy", "dd.MM.yy");
        if (date == null)
            // complete date with point
            date = parseWithFormats(DateTextMatcher.findWeekdayYear(postText), "dd.MMM yyyy", "dd.MMM yy");
        // The same matcher result is tried again without the dot after the day, because
        // SimpleDateFormat needs a literal dot in the pattern to be present or absent exactly as
        // in the text.
        if (date == null)
            // complete date without point
            date = parseWithFormats(DateTextMatcher.findWeekdayYear(postText), "dd MMM yyyy", "dd MMM yy");
        // Forms without a year go through parseDateWithSuffix, which puts the day into the current
        // year or the next one.
        if (date == null)
            // has no year
            date = parseDateWithSuffix(DateTextMatcher.findShortWeekday(postText), "dd.MMM", "dd.MMM.");
        if (date == null)
            // complete date
            date = parseWithFormats(DateTextMatcher.findLeadingWordYear(postText), "dd. MMMM yyyy", "dd. MMMM yy");
        if (date == null)
            // complete date without point
            date = parseWithFormats(DateTextMatcher.findLeadingWordYear(postText), "dd MMMM yyyy", "dd MMMM yy");
        if (date == null)
            // has no year
            date = parseDateWithSuffix(DateTextMatcher.findDayMonth(postText), "dd.MM.", null);
        if (date == null)
            // has no year
            date = parseDateWithSuffix(DateTextMatcher.findDayNumber(postText), "dd.MM", null);
        if (date == null)
            // has no year
            date = parseDateWithSuffix(DateTextMatcher.findWordAndNumber(postText), "dd. MMMM", null);
        if (date == null)
            // has no year
            date = parseDateWithSuffix(DateTextMatcher.findWordAndNumber(postText), "dd MMMM", null);
        if (date == null)
            // has no year
            date = parseDateWithSuffix(DateTextMatcher.findMonthName(postText), "MMM dd", null);
        // Last resort: full month name before the day, again without a year.
        if (date == null)
            date = parseDateWithSuffix(DateTextMatcher.findSwappedWords(postText), "MMMM dd", null);
        return date;
    }

    /**
     * Finds in postText predefined time descriptions (8:30 am, 09 p.m., 11.45, 5:30 ...)
     * and sets that time on the date (created if null).
     * @param context
     * @param postText to parse
     * @param date
     */
    public static CalendarDate parseTime(Context context, String postText, CalendarDate date) {

        postText = postText.replace("\n", " ");

        // "8:30 am" ...
        String foundTime = DateTextMatcher.findTwelveHour(postText);
        // Twelve-hour form with minutes. isPM is true when "pm" or "p.m." appears in the match,
        // and anything else counts as am. Only the matching suffix is stripped, and the rest is
        // trimmed before being split at the colon.
        if (foundTime != null) {
            boolean isPM = foundTime.toLowerCase().contains("pm") || foundTime.toLowerCase().contains("p.m.");
            foundTime = foundTime.toLowerCase().replace(isPM ? "pm" : "am", "");
            foundTime = foundTime.replace(isPM ? "p.m." : "a.m.", "");
            foundTime = foundTime.trim();

            // Without a colon this branch gives up and resets foundTime to null, so the hour-only
            // meridiem form below gets its chance.
            if (foundTime.split(":").length > 1) {
                int hour = Integer.valueOf(foundTime.split(":")[0]);
                int minute = Integer.valueOf(foundTime.split(":")[1]);
                // Converts a twelve-hour value to 24 hours: 12 am becomes 0, 12 pm stays 12, and
                // other pm hours get 12 added. For example "8:30 pm" gives 20:30 and "12:15 a.m."
                // gives 0:15.
                if (hour == 12 && !isPM)
                    hour = 0;
                else if (hour == 12 && isPM)
                    hour = 12;
                else if (isPM)
                    hour = hour + 12;

                // A date for today is created only once a time has actually been found, so text
                // without a time leaves a null date null.
                if (date == null)
                    date = new CalendarDate();
                date.setTimeOfDay(hour, minute, 0);
            } else
                foundTime = null;
        }

        // "09 p.m." ...
        if (foundTime == null) {
            // Hour-only form such as "9 pm". After the suffix is removed the text must be a bare
            // integer, because a NumberFormatException from Integer.valueOf is not caught here.
            foundTime = DateTextMatcher.findMeridiemTime(postText);
            if (foundTime != null) {
                boolean isPM = foundTime.toLowerCase().contains("pm") || foundTime.toLowerCase().contains("p.m.");

                foundTime = foundTime.toLowerCase().replace(isPM ? "pm" : "am", "");
                foundTime = foundTime.replace(isPM ? "p.m." : "a.m.", "");
                foundTime = foundTime.trim();
                int hour = Integer.valueOf(foundTime);
                if (hour == 12 && !isPM)
                    hour = 0;
                else if (hour == 12 && isPM)
                    hour = 12;
                else if (isPM)
                    hour = hour + 12;
                if (date == null)
                    date = new CalendarDate();
                // The modulo keeps an out-of-range result inside 0 to 23; for example "13 pm"
                // gives 25, which becomes 1.
                date.setTimeOfDay(hour % 24, 0, 0);
            }
        }

        // "11:45" ...
        if (foundTime == null) {
            // 24-hour forms. Text containing an "h" is split at that letter: "14h30" gives hour 14
            // and minute 30, taken from the first two characters after the "h". At least two
            // characters must therefore follow it.
            foundTime = DateTextMatcher.findClockTime(postText);
            if (foundTime != null) {

                if (foundTime.toLowerCase().contains("h")) {
                    if (date == null)
                        date = new CalendarDate();

                    foundTime = foundTime.trim().toLowerCase();
                    String[] splitPoint = foundTime.split("h");
                    date.setTimeOfDay(Integer.parseInt(splitPoint[0].trim()), Integer.parseInt(splitPoint[1].trim().substring(0, 2)), 0);
                } else {
                    // Otherwise the separator picks the pattern, HH:mm for a colon and HH.mm for a
                    // dot. SimpleDateFormat is lenient by default, so an out-of-range value such
                    // as 25:70 rolls over instead of failing.
                    SimpleDateFormat sdfTemp = new SimpleDateFormat(foundTime.contains(":") ? "HH:mm" : "HH.mm");
                    try {
                        Date formattedDate = sdfTemp.parse(foundTime);
                        if (date == null)
                            date = new CalendarDate();
                        // getHours and getMinutes read the parsed Date in the default time zone,
                        // which is the zone the formatter parsed it in.
                        date.setTimeOfDay(formattedDate.getHours(), formattedDate.getMinutes(), 0);
                    } catch (ParseException exc) {
                        // A parse failure leaves foundTime null, so the o'clock form is tried
                        // next.
                        foundTime = null;
                    }
                }
            }
        }

        // "11 o'clock" ...
        if (foundTime == null) {
            // Hour followed by the localized o'clock word. That word and any comma are removed,
            // the rest must be an integer, and the hour is reduced modulo 24.
            foundTime = DateTextMatcher.findOClockTime(context, postText);
            if (foundTime != null) {
                Integer hour = Integer.valueOf(foundTime.toLowerCase().replace(context.getString(R.string.regex_oclock).toLowerCase(), "").replace(",", "").trim());
                if (date == null)
                    date = new CalendarDate();
                date.setTimeOfDay(hour % 24, 0, 0);
            }
        }

        // If no form matched, the incoming date is returned as it was, possibly null.
        return date;
    }

    /**
     * Parses foundData with formatLong, then with formatShort. A null input or two failures give
     * null. SimpleDateFormat.parse reads from the start of the string and ignores trailing text,
     * and since no Locale is passed, month names are read in the default locale.
     */
    private static CalendarDate parseWithFormats(String foundData, String formatLong, String formatShort) {
        if (foundData == null)
            return null;
        SimpleDateFormat sdf = new SimpleDateFormat(formatLong);
        try {
            CalendarDate date = new CalendarDate(sdf.parse(foundData));
            // With yyyy a two-digit year is taken literally (year 15), so it is corrected here. A
            // formatShort with yy already resolves the century itself, and the correction then
            // changes nothing.
            fixTwoDigitYear(date);
            return date;
        } catch (ParseException e) {
            sdf = new SimpleDateFormat(formatShort);
            try {
                CalendarDate date = new CalendarDate(sdf.parse(foundData));
                fixTwoDigitYear(date);
                return date;
            } catch (ParseException e2) {}
        }
        return null;
    }

    /**
     * Starts the custom-date editor for a two-date range such as parseDateRanges returns. A list
     * that is null or does not hold exactly two entries is ignored. The entries must be
     * CalendarDate, the first being the start and the second the end.
     */
    public static void openDateRangeEditor(Context context, List postTextDateRanges, String text) {
        if (postTextDateRanges == null || postTextDateRanges.size() != 2)
            return;
        Intent proposalIntent = new Intent(context, CustomDateAddActivity.class);
        proposalIntent.putExtra("day", ((CalendarDate) postTextDateRanges.get(0)).getDayOfMonth());
        proposalIntent.putExtra("month", ((CalendarDate) postTextDateRanges.get(0)).getMonth());
        proposalIntent.putExtra("year", ((CalendarDate) postTextDateRanges.get(0)).getYear());
        // endDate is set to true together with the day2, month2 and year2 extras; openEventEditor
        // sends false for a single date.
        proposalIntent.putExtra("endDate", true);
        proposalIntent.putExtra("day2", ((CalendarDate) postTextDateRanges.get(1)).getDayOfMonth());
        proposalIntent.putExtra("month2", ((CalendarDate) postTextDateRanges.get(1)).getMonth());
        proposalIntent.putExtra("year2", ((CalendarDate) postTextDateRanges.get(1)).getYear());
        proposalIntent.putExtra("title", text);
        // NEW_TASK is required when startActivity is called on a Context that is not an Activity.
        proposalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(proposalIntent);
    }

    /**
     * Only years below 100 are changed. year is the last two digits of the current year, read from
     * its four-digit text, and century is the current year minus those digits. A parsed year ten
     * or more above those digits goes to the previous century. Example with a current year ending
     * in 24: 33 becomes the current century plus 33, 34 becomes the previous century plus 34, and
     * 5 becomes the current century plus 5.
     */
    private static void fixTwoDigitYear(CalendarDate date) {
        // two-digit years: put into the current century, or the previous one if they lie ten or more years ahead
        if (date.getYear() < 100) {
            CalendarDate today = new CalendarDate();
            int year = Integer.valueOf(Integer.valueOf(today.getYear()).toString().substring(2, 4));
            int century = today.getYear() - year;
            if (date.getYear() >= year + 10)
                century = century-100;
            // Month and day are passed back unchanged; only the year is replaced.
            date.setDateOnly(century + date.getYear(), date.getMonth(), date.getDayOfMonth());
        }
    }

    /**
     * True if any of the strings occurs as a substring of text; an empty array gives false.
     * parseMonthlySchedule passes only the first token of a match as text.
     */
    private static boolean containsAny(String[] strings, String text) {
        for (String string : strings) {
            if (text.contains(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shifts date, or now if date is null, by an hour offset and then by a minute offset found in
     * the text; both can apply, so offsets of 2 hours and 30 minutes add 150 minutes. If neither
     * is found, the incoming date is returned, possibly null, and containsDateInfo relies on that
     * to detect an offset.
     */
    public static CalendarDate parseRelativeTime(Context context, String postText, CalendarDate date) {
        postText = postText.replace("\n", " ");

        CalendarDate shiftedDate = null;
        // Number words are turned into digits first, so a written-out number works as well. The
        // offset is the first space-separated token of the match and must parse as an integer.
        String foundDate = DateTextMatcher.findDateWithNumber(replaceNumberWords(context, postText), context.getString(R.string.regex_relative_post_hour));
        if (foundDate != null) {
            Integer hour_add = Integer.parseInt(foundDate.trim().split(" ")[0]);
            // Works on a new CalendarDate rather than calling addHours on the caller's object.
            if (date == null) {
                shiftedDate = new CalendarDate();
            } else {
                shiftedDate = new CalendarDate(date);
            }

            shiftedDate.addHours(hour_add);
        }

        // Minutes are looked for in the text with number words replaced first, then in the raw
        // text.
        foundDate = DateTextMatcher.findDateWithNumber(replaceNumberWords(context, postText), context.getString(R.string.regex_relative_post_minute));
        if (foundDate == null) {
            foundDate = DateTextMatcher.findDateWithNumber(postText, context.getString(R.string.regex_relative_post_minute));
        }
        if (foundDate != null) {
            Integer minute_add = Integer.parseInt(foundDate.trim().split(" ")[0]);
            // Reuses the hour-shifted date if there is one, so the two offsets add up.
            if (shiftedDate == null) {
                if (date == null) {
                    shiftedDate = new CalendarDate();
                } else {
                    shiftedDate = new CalendarDate(date);
                }
            }

            shiftedDate.addMinutes(minute_add);
        }

        return shiftedDate != null ? shiftedDate : date;
    }

    /**
     * Returns the date(CalendarDate) given by foundData without a year; it is placed in the current year,
     * or in the next one if its month has already passed.
     * @param foundData date text to be transformed
     * @param formatLong primary format needed for transformation
     * @param formatShort backup format if the primary one fails (or null)
     */
    private static CalendarDate parseDateWithSuffix(String foundData, String formatLong, String formatShort) {
        if (foundData == null)
            return null;
        SimpleDateFormat sdf;
        CalendarDate date = null;
        sdf = new SimpleDateFormat(formatLong);
        try {
            // Patterns without a dot get all dots removed from the input. foundData is reassigned,
            // so the formatShort fallback also sees the text without dots.
            if (!formatLong.contains("."))
                foundData = foundData.replace(".", "");
            // Every occurrence of st, nd, rd and th is removed, not only the one after the day, so
            // that "15th" becomes "15". Because the patterns hold no year, SimpleDateFormat fills
            // in 1970, and leniency rolls a 29 February over to 1 March before the year is
            // replaced.
            date = new CalendarDate(sdf.parse(foundData.replace("st", "").replace("nd", "").replace("rd", "").replace("th", "").trim()));
            CalendarDate today = new CalendarDate();
            // The parsed month and day are moved into the current year.
            date.setDateOnly(today.getYear(), date.getMonth(), date.getDayOfMonth());
            // Only months are compared. A day earlier in the current month stays in this year,
            // while any earlier month moves to next year; in June, for example, "March 3" becomes
            // March 3 of next year.
            if (date.getMonth() < today.getMonth())
                date.addYears(1);
        } catch (ParseException e) {
            // The fallback runs only when a formatShort is given, and a second failure leaves date
            // null.
            if (formatShort != null) {
                try {
                    sdf = new SimpleDateFormat(formatShort);
                    date = new CalendarDate(sdf.parse(foundData.replace("st", "").replace("nd", "").replace("rd", "").replace("th", "").trim()));
                    CalendarDate today = new CalendarDate();
                    date.setDateOnly(today.getYear(), date.getMonth(), date.getDayOfMonth());
                    if (date.getMonth() < today.getMonth())
                        date.addYears(1);
                } catch (ParseException exc) {}
            }
        }
        return date;
    }

    /**
     * Three outcomes are possible: the birthday editor, the custom-date editor for dates in past
     * years, or a Schedule stored in CalendarStore followed by the scheduling editor at the end of
     * the method. The first two return early, so the scheduling editor is never started as well.
     */
    public static void openEventEditor(Context context, CalendarDate date, String text) {

        if (date != null) {

            CalendarDate today = new CalendarDate();
            Intent proposalIntent;
            Schedule schedule;
            Rule rule;

            // The birthday editor with a date is chosen only when the text has no time of day or
            // hour/minute offset and contains the localized birthday word.
            if (!containsDateInfo(context, text)) {
                if (text.toLowerCase().contains(context.getString(R.string.regex_birthday).toLowerCase())) {
                    proposalIntent = new Intent(context, BirthdayAddActivity.class);

                    proposalIntent.putExtra("day", date.getDayOfMonth());
                    proposalIntent.putExtra("month", date.getMonth());
                    proposalIntent.putExtra("year", date.getYear());
                    proposalIntent.putExtra("title", text);

                    proposalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(proposalIntent);

                    return;
                }
            }

            // A date in an earlier year goes to the custom-date editor as a single date. Only the
            // year is compared, so an earlier day in the current year still becomes a schedule.
            if (date.getYear() < today.getYear()) {
                proposalIntent = new Intent(context, CustomDateAddActivity.class);

                proposalIntent.putExtra("day", date.getDayOfMonth());
                proposalIntent.putExtra("month", date.getMonth());
                proposalIntent.putExtra("year", date.getYear());
                proposalIntent.putExtra("endDate", false);
                proposalIntent.putExtra("title", text);

                proposalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(proposalIntent);

                return;
            }
            schedule = new Schedule(context);
            schedule.title = text;

            // A recurrence phrase gives a DailyRule, WeeklyRule, MonthlyRule or YearlyScheduling.
            // Without one, the event happens once on the parsed day.
            rule = parseSchedule(context, text);
            if (rule == null) {
                rule = new OnceRule(date.getYear(), date.getMonth(), date.getDayOfMonth());
            } else {
                if (rule instanceof WeeklyRule) {
                    // parseWeekdays returns seven flags with Monday first, so index 0 passed to
                    // setDayActive is Monday.
                    Boolean[] weekdays = parseWeekdays(context, text);
                    for (int day = 0; day < weekdays.length; day++) {
                        ((WeeklyRule) rule).setDayActive(day, weekdays[day]);
                    }
                } else if (rule instanceof MonthlyRule) {
                    // Months named in the text are switched on. If none is named, counter stays 0
                    // and all twelve months are switched on, so a monthly rule without month names
                    // runs every month.
                    Boolean[] months = parseMonths(context, text);
                    int counter = 0;
                    for (int month = 0; month < months.length; month++) {
                        if (months[month]) {
                            counter++;
                        }
                        ((MonthlyRule) rule).setMonthActive(month, months[month]);
                    }
                    if (counter == 0) {
                        for (int month = 0; month < months.length; month++) {
                            ((MonthlyRule) rule).setMonthActive(month, true);
                        }
                    }
                } else if (rule instanceof YearlyScheduling) {
                    // Only yearly rules take the parsed date as their start date here.
                    rule.setStartDate(date);
                }
            }

            // A time or offset in the text sets the rule's time from date's hour and minute.
            // Otherwise no time is set and durationMinutes becomes -1.
            if (containsDateInfo(context, text))
                rule.setTime(date.getHour(), date.getMinute());
            else
                rule.durationMinutes = -1;
            schedule.addRule(rule);
            // The schedule is handed over through this CalendarStore field, not through intent
            // extras. It is set before the editor is started at the end of the method.
            CalendarStore.getInstance(context).selectedSchedule = schedule;
        } else {
            // texts mentioning a birthday open the birthday editor
            if (text.toLowerCase().contains("geburtstag") || text.toLowerCase().contains("birthday")) {
                // Without a date only the title is passed. This check uses fixed German and
                // English words instead of the localized resource, and it does not look at time
                // information.
                Intent proposalIntent = new Intent(context, BirthdayAddActivity.class);
                proposalIntent.putExtra("title", text);

                proposalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(proposalIntent);

                return;
            }
            Rule rule;

            Schedule schedule = new Schedule(context);
            schedule.title = text;

            rule = parseSchedule(context, text);
            if (rule == null) {
                // A OnceRule without arguments; the dated branch passes year, month and day
                // instead.
                rule = new OnceRule();
            } else {
                // Weekly and monthly rules are filled as in the dated branch. A yearly rule gets
                // no start date, and no time or duration is set on this path.
                if (rule instanceof WeeklyRule) {
                    Boolean[] weekdays = parseWeekdays(context, text);
                    for (int day = 0; day < weekdays.length; day++) {
                        ((WeeklyRule) rule).setDayActive(day, weekdays[day]);
                    }
                } else if (rule instanceof MonthlyRule) {
                    Boolean[] months = parseMonths(context, text);
                    int counter = 0;
                    for (int month = 0; month < months.length; month++) {
                        if (months[month]) {
                            counter++;
                        }
                        ((MonthlyRule) rule).setMonthActive(month, months[month]);
                    }
                    if (counter == 0) {
                        for (int month = 0; month < months.length; month++) {
                            ((MonthlyRule) rule).setMonthActive(month, true);
                        }
                    }
                }
            }
            schedule.addRule(rule);
            CalendarStore.getInstance(context).selectedSchedule = schedule;
        }

        // Reached only when no early return happened, so selectedSchedule has been set in one of
        // the two branches.
        Intent proposalIntent = new Intent(context, SchedulingEditorActivity.class);
        proposalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(proposalIntent);
    }

    /**
     * Returns seven flags, Monday first, for weekdays named in the text, either as ranges joined
     * by the localized separator or on their own. Ranges are read first and cut out of the text
     * before the single-name pass.
     */
    public static Boolean[] parseWeekdays(Context context, String postText) {
        postText = postText.replace("\n", " ");
        String[] weekdays = new String[] {context.getString(R.string.monday).toLowerCase(),
                context.getString(R.string.tuesday).toLowerCase(),
                context.getString(R.string.wednesday).toLowerCase(),
                context.getString(R.string.thursday).toLowerCase(),
                context.getString(R.string.friday).toLowerCase(),
                context.getString(R.string.saturday).toLowerCase(),
                context.getString(R.string.sunday).toLowerCase()};
        Boolean[] isActiveArray = new Boolean[weekdays.length];

        // The elements of a new Boolean[] start as null, so each flag is set to false before
        // callers unbox them.
        for (int index = 0; index < isActiveArray.length; index++) {
            isActiveArray[index] = false;
        }

        String foundDate;
        // Each round finds one range, marks it and removes it from the text, so the next round
        // finds the next range. The loop ends once no range is left.
        do {
            foundDate = DateTextMatcher.findWordsAround(postText, weekdays, context.getString(R.string.regex_weekday_range_separator));
            if (foundDate != null) {
                // String.split treats the separator resource as a regular expression. The first
                // two parts are taken as the start and end names.
                String[] foundDateSplitted = foundDate.trim().split(context.getString(R.string.regex_weekday_range_separator));
                int start = Arrays.asList(weekdays).indexOf(foundDateSplitted[0].toLowerCase().trim());
                int end = Arrays.asList(weekdays).indexOf(foundDateSplitted[1].toLowerCase().trim());
                // A range with an unknown name is skipped, but its text is still removed. Marking
                // walks forward and wraps after Sunday, so "Saturday - Monday" marks Saturday,
                // Sunday and Monday; a range whose ends are equal marks one day.
                if (start >= 0 && end >= 0) {
                    do {
                        isActiveArray[start] = true;
                        if (start == end)
                            break;
                        start++;
                        if (start >= isActiveArray.length)
                            start = 0;
                    } while (true);
                }
                // String.replace removes every occurrence of the range text, not only the first.
                postText = postText.replace(foundDate, "");
            }
        } while (foundDate != null);

        // Any weekday name still present as a case-insensitive substring is marked as well.
        for (int index = 0; index < isActiveArray.length; index++) {
            if (postText.toLowerCase().contains(weekdays[index])) {
                isActiveArray[index] = true;
            }
        }
        return isActiveArray;
    }

    /**
     * Same scheme as parseWeekdays, for twelve months with January first and the same separator
     * resource.
     */
    public static Boolean[] parseMonths(Context context, String postText) {
        postText = postText.replace("\n", " ");
        String[] months = new String[] {context.getString(R.string.jan).toLowerCase(),
                context.getString(R.string.feb).toLowerCase(),
                context.getString(R.string.mar).toLowerCase(),
                context.getString(R.string.apr).toLowerCase(),
                context.getString(R.string.may).toLowerCase(),
                context.getString(R.string.jun).toLowerCase(),
                context.getString(R.string.jul).toLowerCase(),
                context.getString(R.string.aug).toLowerCase(),
                context.getString(R.string.sep).toLowerCase(),
                context.getString(R.string.oct).toLowerCase(),
                context.getString(R.string.nov).toLowerCase(),
                context.getString(R.string.dec).toLowerCase()};
        Boolean[] isActiveArray = new Boolean[months.length];

        for (int index = 0; index < isActiveArray.length; index++) {
            isActiveArray[index] = false;
        }

        String foundDate;
        do {
            foundDate = DateTextMatcher.findWordsAround(postText, months, context.getString(R.string.regex_weekday_range_separator));
            if (foundDate != null) {
                // Here the split needs the separator with a single space on each side. If that
                // yields only one part, the whole range loop stops and only the single-name pass
                // below runs, so the current range and any later ones are then seen only through
                // the names they contain.
                String[] foundDateSplitted = foundDate.trim().toLowerCase().trim().split(" " + context.getString(R.string.regex_weekday_range_separator).toLowerCase().trim() + " ");
                if (foundDateSplitted.length <= 1)
                    break;
                int start = Arrays.asList(months).indexOf(foundDateSplitted[0].trim());
                int end = Arrays.asList(months).indexOf(foundDateSplitted[1].trim());
                // Marking wraps after December, so "November - February" marks four months.
                if (start >= 0 && end >= 0) {
                    do {
                        isActiveArray[start] = true;
                        if (start == end)
                            break;
                        start++;
                        if (start >= isActiveArray.length)
                            start = 0;
                    } while (true);
                }
                postText = postText.replace(foundDate, "");
            }
        } while (foundDate != null);

        for (int index = 0; index < isActiveArray.length; index++) {
            if (postText.toLowerCase().contains(months[index])) {
                isActiveArray[index] = true;
            }
        }
        return isActiveArray;
    }

    /**
     * Finds a date relative to today, either from a keyword (today, the day after tomorrow,
     * tomorrow, yesterday, next week) or from a number of days, weeks, months or years. A numeric
     * offset replaces any keyword result and counts from a new CalendarDate. The result is null if
     * nothing matches.
     */
    public static CalendarDate parseRelativeDate(Context context, String postText) {
        CalendarDate date = null;

        postText = postText.replace("\n", " ");

        if (postText.toLowerCase().contains(context.getString(R.string.today).toLowerCase()))
            date = new CalendarDate();
        else if (postText.toLowerCase().contains(context.getString(R.string.after_tomorrow).toLowerCase())) {
            date = new CalendarDate();
            date.addDays(2);
        } else if (postText.toLowerCase().contains(context.getString(R.string.tomorrow).toLowerCase())) {
            date = new CalendarDate();
            date.addDays(1);
        } else if (postText.toLowerCase().contains(context.getString(R.string.yesterday).toLowerCase())) {
            date = new CalendarDate();
            date.addDays(-1);
        } else if (postText.toLowerCase().contains(context.getString(R.string.regex_relative_next_week).toLowerCase())) {
            int dayOfWeek;
            if (LocaleUtils.usesSlashDateFormat(context)) // the locale decides whether the week starts on sunday
                dayOfWeek = Calendar.SUNDAY;
            else
                dayOfWeek = Calendar.MONDAY;
            // The changed start day of the week (setting) has to be considered
            if (AppSettings.isWeekStartDay(context)) {
                // The setting flips the locale's choice between Sunday and Monday.
                dayOfWeek = dayOfWeek == Calendar.SUNDAY ? Calendar.MONDAY : Calendar.SUNDAY;
            }
            // Next week means the next week-start day strictly after today. The do-while adds at
            // least one day, so on a Monday with a Monday start the result is the following
            // Monday.
            date = new CalendarDate();
            do {
                date.addDays(1);
            } while (date.getDayOfWeek() != dayOfWeek);
        }

        // Day offset: a match beginning with 3 gives today plus 3 days. Number words are replaced
        // with digits first.
        String foundDate = DateTextMatcher.findDateWithNumber(replaceNumberWords(context, postText), context.getString(R.string.regex_relative_post_day));
        if (foundDate != null) {
            Integer day_add = Integer.parseInt(foundDate.trim().split(" ")[0]);
            date = new CalendarDate();
            date.addDays(day_add);
        }

        // Each later unit is tried only while no earlier one matched, so days win over weeks,
        // weeks over months and months over years.
        if (foundDate == null) {
            foundDate = DateTextMatcher.findDateWithNumber(replaceNumberWords(context, postText), context.getString(R.string.regex_relative_post_week));
            if (foundDate != null) {
                Integer week_add = Integer.parseInt(foundDate.trim().split(" ")[0]);
                date = new CalendarDate();
                int dayOfWeek;
                if (LocaleUtils.usesSlashDateFormat(context)) // the locale decides whether the week starts on sunday
                    dayOfWeek = Calendar.SUNDAY;
                else
                    dayOfWeek = Calendar.MONDAY;
                // The changed start day of the week (setting) has to be considered
                if (AppSettings.isWeekStartDay(context)) {
                    dayOfWeek = dayOfWeek == Calendar.SUNDAY ? Calendar.MONDAY : Calendar.SUNDAY;
                }
                // Unlike next week, this is a while loop, so if today is the week-start day, the
                // first week begins today. Each further week adds seven days: with a Monday start
                // on a Wednesday, an offset of 2 gives the next Monday plus 7 days.
                while (date.getDayOfWeek() != dayOfWeek)
                    date.addDays(1);
                date.addDays((week_add - 1) * 7);
            }
        }

        if (foundDate == null) {
            foundDate = DateTextMatcher.findDateWithNumber(replaceNumberWords(context, postText), context.getString(R.string.regex_relative_post_month));
            if (foundDate != null) {
                Integer month_add = Integer.parseInt(foundDate.trim().split(" ")[0]);
                date = new CalendarDate();
                date.addMonths(month_add);
            }
        }

        if (foundDate == null) {
            foundDate = DateTextMatcher.findDateWithNumber(replaceNumberWords(context, postText), context.getString(R.string.regex_relative_post_year));
            if (foundDate != null) {
                Integer year_add = Integer.parseInt(foundDate.trim().split(" ")[0]);
                date = new CalendarDate();
                date.addYears(year_add);
            }
        }

        return date;
    }

    /**
     * Combines the parsers into one date. It takes an absolute date, or else a relative date. It
     * then moves to the first named weekday on or after that date, starting from today if there is
     * still none. Next it applies an hour or minute offset, and finally an explicit time of day.
     * Each step gets the previous result, so the return value is null only if no step found
     * anything.
     */
    public static CalendarDate parseAnyDate(Context context, String postText) {
        postText = postText.replace("\n", " ");
        CalendarDate date = parseDate(context, postText);
        if (date == null) {
            date = parseRelativeDate(context, postText);
        }

        // Runs after the day has been fixed, so a parsed date that is not on the named weekday
        // moves forward to it.
        date = setNextWeekday(context, date, postText);

        date = parseRelativeTime(context, postText, date);

        // The explicit time comes last, so the offset step may change the day but the final hour
        // and minute come from the stated time.
        date = parseTime(context, postText, date);

        return date;
    }

    /**
     * Returns the dates of a range found in the text, or null if no range form matched at all.
     * When a form matched but did not parse fully, the list can hold fewer than two dates, or more
     * if the split gave extra parts, so callers check the size as openDateRangeEditor does.
     */
    public static List parseDateRanges(Context context, String postText) {

        postText = postText.replace("\n", " ");

        return collectDateRanges(context, postText);
    }

    /**
     * COLLECT DATE RANGES - parsing methods
     */
    private static List collectDateRanges(Context context, String postText) {
        // Tries the range forms in a fixed order. For each form, the matched text is split at the
        // long separator if it contains that, else at the short one, and each part is parsed.
        // Fewer than two dates reset foundDate to null so the next form is tried, but dateList
        // keeps the failed attempt until a later form replaces it.
        List dateList = null;
        String foundDate;
        foundDate = DateTextMatcher.findDateRange(postText, context.getString(R.string.regex_daterange_separator_short), context.getString(R.string.regex_daterange_separator_long));
        if (foundDate != null) {
            // Both separator strings are used as regular expressions by String.split, and the text
            // is lowercased before splitting.
            String[] foundDateSplitted = foundDate.toLowerCase().split(foundDate.toLowerCase().contains(context.getString(R.string.regex_daterange_separator_long)) ? context.getString(R.string.regex_daterange_separator_long) : context.getString(R.string.regex_daterange_separator_short));
            dateList = new ArrayList();
            for (String tmp : foundDateSplitted) {
                // complete date with points
                CalendarDate date = parseWithFormats(DateTextMatcher.findNumericDate(tmp), "dd.MM.yyyy", "dd.MM.yy");

                if (date != null)
                    dateList.add(date);
            }
            if (dateList.size() < 2)
                foundDate = null;
        }
        if (foundDate == null) {
            foundDate = DateTextMatcher.findNumericDateSpan(postText, context.getString(R.string.regex_daterange_separator_short), context.getString(R.string.regex_daterange_separator_long));
            if (foundDate != null) {
                String[] foundDateSplitted = foundDate.toLowerCase().split(foundDate.toLowerCase().contains(context.getString(R.string.regex_daterange_separator_long)) ? context.getString(R.string.regex_daterange_separator_long) : context.getString(R.string.regex_daterange_separator_short));
                dateList = new ArrayList();
                for (String tmp : foundDateSplitted) {
                    CalendarDate date = parseWithFormats(DateTextMatcher.findWordNumberYear(tmp), "dd. MMMM yyyy", "dd. MMMM yy");
                    if (date == null)
                        date = parseWithFormats(DateTextMatcher.findWordNumberYear(tmp), "dd MMMM yyyy", "dd MMMM yy");

                    if (date != null)
                        dateList.add(date);
                }
                if (dateList.size() < 2)
                    foundDate = null;
            }
        }
        if (foundDate == null) {
            foundDate = DateTextMatcher.findDayNumberSpan(postText, context.getString(R.string.regex_daterange_separator_short), context.getString(R.string.regex_daterange_separator_long));
            if (foundDate != null) {
                String[] foundDateSplitted = foundDate.toLowerCase().split(foundDate.toLowerCase().contains(context.getString(R.string.regex_daterange_separator_long)) ? context.getString(R.string.regex_daterange_separator_long) : context.getString(R.string.regex_daterange_separator_short));
                dateList = new ArrayList();
                // Only the second part carries the month. The first part is a bare day number that
                // takes the second date's month and year, so "3 - 5 July" yields 3 and 5 July in
                // the year chosen for the second date. Integer.parseInt throws if anything other
                // than digits remains after the dots are removed.
                CalendarDate date = parseDateWithSuffix(DateTextMatcher.findWordAndNumber(foundDateSplitted[1].trim()), "dd. MMMM", "MMMM dd.");
                if (date == null)
                    date = parseDateWithSuffix(DateTextMatcher.findWordAndNumber(foundDateSplitted[1].trim()), "dd MMMM", "MMMM dd");
                if (date != null) {
                    CalendarDate firstDate = new CalendarDate(date);
                    String firstDay = foundDateSplitted[0].replace(".", "").trim();
                    firstDate.setDateOnly(date.getYear(), date.getMonth(), Integer.parseInt(firstDay));
                    dateList.add(firstDate);
                    dateList.add(date);
                }
                if (dateList.size() < 2)
                    foundDate = null;
            }
        }
        if (foundDate == null) {
            foundDate = DateTextMatcher.findDayMonthSpan(postText, context.getString(R.string.regex_daterange_separator_short), context.getString(R.string.regex_daterange_separator_long));
            if (foundDate != null) {
                String[] foundDateSplitted = foundDate.toLowerCase().split(foundDate.toLowerCase().contains(context.getString(R.string.regex_daterange_separator_long)) ? context.getString(R.string.regex_daterange_separator_long) : context.getString(R.string.regex_daterange_separator_short));
                dateList = new ArrayList();
                for (String tmp : foundDateSplitted) {
                    // Both parts carry a day and a month. Day-first with a dot is tried, then
                    // day-first without one, each with month-first as its fallback.
                    CalendarDate date = parseDateWithSuffix(DateTextMatcher.findWordAndNumber(tmp), "dd. MMMM", "MMMM dd.");
                    if (date == null)
                        date = parseDateWithSuffix(DateTextMatcher.findWordAndNumber(tmp), "dd MMMM", "MMMM dd");

                    if (date != null)
                        dateList.add(date);
                }
                if (dateList.size() < 2)
                    foundDate = null;
            }
        }
        if (foundDate == null) {
            foundDate = DateTextMatcher.findDateSurrounded(postText, context.getString(R.string.regex_daterange_separator_short), context.getString(R.string.regex_daterange_separator_long));
            if (foundDate != null) {
                String[] foundDateSplitted = foundDate.toLowerCase().split(foundDate.toLowerCase().contains(context.getString(R.string.regex_daterange_separator_long)) ? context.getString(R.string.regex_daterange_separator_long) : context.getString(R.string.regex_daterange_separator_short));
                dateList = new ArrayList();
                for (String tmp : foundDateSplitted) {
                    CalendarDate date = parseDateWithSuffix(DateTextMatcher.findDayMonth(tmp), "dd.MM.", null);
                    if (date != null)
                        dateList.add(date);
                }
                if (dateList.size() < 2)
                    foundDate = null;
            }
        }
        if (foundDate == null) {
            foundDate = DateTextMatcher.findDateSpan(postText, context.getString(R.string.regex_daterange_separator_short), context.getString(R.string.regex_daterange_separator_long));
            if (foundDate != null) {
                String[] foundDateSplitted = foundDate.toLowerCase().split(foundDate.toLowerCase().contains(context.getString(R.string.regex_daterange_separator_long)) ? context.getString(R.string.regex_daterange_separator_long) : context.getString(R.string.regex_daterange_separator_short));
                dateList = new ArrayList();
                for (String tmp : foundDateSplitted) {
                    // Month-first slash dates with a year, the same patterns as the first step of
                    // parseDate.
                    CalendarDate date = parseWithFormats(DateTextMatcher.findTimeRange(tmp), "MM/dd/yyyy", "MM/dd/yy");
                    if (date != null)
                        dateList.add(date);
                }
                if (dateList.size() < 2)
                    foundDate = null;
            }
        }

        if (foundDate == null) {
            foundDate = DateTextMatcher.findMonthNameSpan(postText, context.getString(R.string.regex_daterange_separator_short), context.getString(R.string.regex_daterange_separator_long));
            if (foundDate != null) {
                String[] foundDateSplitted = foundDate.toLowerCase().split(foundDate.toLowerCase().contains(context.getString(R.string.regex_daterange_separator_long)) ? context.getString(R.string.regex_daterange_separator_long) : context.getString(R.string.regex_daterange_separator_short));
                dateList = new ArrayList();
                for (String tmp : foundDateSplitted) {
                    // Abbreviated month names, MMM dd first with dd MMM as the fallback.
                    CalendarDate date = parseDateWithSuffix(DateTextMatcher.findMonthName(tmp), "MMM dd", "dd MMM");
                    if (date != null)
                        dateList.add(date);
                }
                if (dateList.size() < 2)
                    foundDate = null;
            }
        }

        if (foundDate == null) {
            foundDate = DateTextMatcher.findClockTimeSpan(postText, context.getString(R.string.regex_daterange_separator_short), context.getString(R.string.regex_daterange_separator_long));
            if (foundDate != null) {
                String[] foundDateSplitted = foundDate.toLowerCase().split(foundDate.toLowerCase().contains(context.getString(R.string.regex_daterange_separator_long)) ? context.getString(R.string.regex_daterange_separator_long) : context.getString(R.string.regex_daterange_separator_short));
                dateList = new ArrayList();
                for (String tmp : foundDateSplitted) {
                    CalendarDate date = parseDateWithSuffix(DateTextMatcher.findSwappedWords(tmp), "MMMM dd", "dd MMMM");
                    if (date != null)
                        dateList.add(date);
                }
                if (dateList.size() < 2)
                    foundDate = null;
            }
        }

        if (foundDate == null) {
            foundDate = DateTextMatcher.findMeridiemTimeSpan(postText, context.getString(R.string.regex_daterange_separator_short), context.getString(R.string.regex_daterange_separator_long));
            if (foundDate != null) {
                String[] foundDateSplitted = foundDate.toLowerCase().split(foundDate.toLowerCase().contains(context.getString(R.string.regex_daterange_separator_long)) ? context.getString(R.string.regex_daterange_separator_long) : context.getString(R.string.regex_daterange_separator_short));
                dateList = new ArrayList();
                // Either side may lack the month. A side that fails to parse takes month and year
                // from the other side and uses its own day number after ordinal suffixes are
                // stripped, so "March 3rd - 5th" gives March 3 and March 5.
                CalendarDate firstDate = parseDateWithSuffix(DateTextMatcher.findSwappedWords(foundDateSplitted[0].trim()), "MMMM dd", "dd MMMM");
                CalendarDate lastDate = parseDateWithSuffix(DateTextMatcher.findSwappedWords(foundDateSplitted[1].trim()), "MMMM dd", "dd MMMM");
                if (lastDate != null && firstDate == null) {
                    // start date
                    String firstDay = foundDateSplitted[0].replace("st", "").replace("nd", "").replace("rd", "").replace("th", "").trim();
                    firstDate = new CalendarDate(lastDate);
                    firstDate.setDateOnly(lastDate.getYear(), lastDate.getMonth(), Integer.parseInt(firstDay));
                }
                if (firstDate != null && lastDate == null) {
                    // end date
                    String lastDay = foundDateSplitted[1].replace("st", "").replace("nd", "").replace("rd", "").replace("th", "").trim();
                    lastDate = new CalendarDate(firstDate);
                    lastDate.setDateOnly(firstDate.getYear(), firstDate.getMonth(), Integer.parseInt(lastDay));
                }
                if (firstDate != null)
                    dateList.add(firstDate);
                if (lastDate != null)
                    dateList.add(lastDate);
                if (dateList.size() < 2)
                    foundDate = null;
            }
        }

        // Null only if the matcher of every form found nothing.
        return dateList;
    }

    /**
     * SCHEDULING - parsing methods
     */
    public static Rule parseSchedule(Context context, String text) {
        // Recurrence kinds are tried in the order daily, weekly, monthly, yearly, and the first
        // non-null result is returned, so text matching several kinds gets the earliest. Null
        // means no recurrence was recognised.
        text = text.replace("\n", " ");

        DailyRule dailySchedule = parseDailySchedule(context, text);
        if (dailySchedule != null)
            return dailySchedule;

        WeeklyRule weeklySchedule = parseWeeklySchedule(context, text);
        if (weeklySchedule != null)
            return weeklySchedule;

        MonthlyRule monthlySchedule = parseMonthlySchedule(context, text);
        if (monthlySchedule != null)
            return monthlySchedule;

        YearlyScheduling yearlySchedule = parseYearlySchedule(context, text);
        if (yearlySchedule != null)
            return yearlySchedule;

        return null;
    }

    /**
     * Returns a DailyRule with a day step: 1 for the localized daily words, 2 to 5 for fixed
     * German every-n-th-day phrases, or the number found between the pre and post phrases.
     * Otherwise the result is null.
     */
    public static DailyRule parseDailySchedule(Context context, String text) {
        DailyRule dailySchedule;
        if (text.toLowerCase().contains(context.getString(R.string.scheduling_daily).toLowerCase())
                || text.toLowerCase().contains(context.getString(R.string.regex_relative_each_day).toLowerCase())) {
            dailySchedule = new DailyRule();
            dailySchedule.setDayStep(1);
            return dailySchedule;
        } else if (text.toLowerCase().contains("jeden zweiten Tag".toLowerCase())) {
            dailySchedule = new DailyRule();
            dailySchedule.setDayStep(2);
            return dailySchedule;
        } else if (text.toLowerCase().contains("jeden dritten Tag".toLowerCase())) {
            dailySchedule = new DailyRule();
            dailySchedule.setDayStep(3);
            return dailySchedule;
        } else if (text.toLowerCase().contains("jeden vierten Tag".toLowerCase())) {
            dailySchedule = new DailyRule();
            dailySchedule.setDayStep(4);
            return dailySchedule;
        } else if (text.toLowerCase().contains("jeden fünften Tag".toLowerCase())) {
            dailySchedule = new DailyRule();
            dailySchedule.setDayStep(5);
            return dailySchedule;
        }

        // The step is the second space-separated token of the match after number words have become
        // digits; a match whose tokens are "every", "3", "days" gives step 3.
        String foundDate = DateTextMatcher.findTwelveHourSpan(replaceNumberWords(context, text), context.getString(R.string.regex_relative_daily_pre), context.getString(R.string.regex_relative_daily_post));
        if (foundDate != null) {
            dailySchedule = new DailyRule();
            dailySchedule.setDayStep(Integer.parseInt(foundDate.trim().split(" ")[1]));
            return dailySchedule;
        }

        return null;
    }

    /**
     * Checks, in this order: the localized weekly words (interval 1), fixed German phrases for
     * every second to fifth week, a number between the weekly pre and post phrases, a weekday
     * range, and an each-weekday phrase. The last two also give interval 1. Active days are not
     * set here; openEventEditor fills them from parseWeekdays.
     */
    public static WeeklyRule parseWeeklySchedule(Context context, String text) {
        WeeklyRule weeklySchedule;
        if (text.toLowerCase().contains(context.getString(R.string.scheduling_weekly).toLowerCase())
                || text.toLowerCase().contains(context.getString(R.string.regex_relative_each_week).toLowerCase())) {
            weeklySchedule = new WeeklyRule();
            weeklySchedule.setWeekInterval(1);
            return weeklySchedule;
        } else if (text.toLowerCase().contains("jede zweite Woche".toLowerCase())) {
            weeklySchedule = new WeeklyRule();
            weeklySchedule.setWeekInterval(2);
            return weeklySchedule;
        } else if (text.toLowerCase().contains("jede dritte Woche".toLowerCase())) {
            weeklySchedule = new WeeklyRule();
            weeklySchedule.setWeekInterval(3);
            return weeklySchedule;
        } else if (text.toLowerCase().contains("jede vierte Woche".toLowerCase())) {
            weeklySchedule = new WeeklyRule();
            weeklySchedule.setWeekInterval(4);
            return weeklySchedule;
        } else if (text.toLowerCase().contains("jede fünfte Woche".toLowerCase())) {
            weeklySchedule = new WeeklyRule();
            weeklySchedule.setWeekInterval(5);
            return weeklySchedule;
        }

        String foundDate = DateTextMatcher.findTwelveHourSpan(replaceNumberWords(context, text), context.getString(R.string.regex_relative_weekly_pre), context.getString(R.string.regex_relative_weekly_post));
        if (foundDate != null) {
            weeklySchedule = new WeeklyRule();
            weeklySchedule.setWeekInterval(Integer.parseInt(foundDate.trim().split(" ")[1]));
            return weeklySchedule;
        }

        String[] dates = new String[] {context.getString(R.string.monday),
                context.getString(R.string.tuesday),
                context.getString(R.string.wednesday),
                context.getString(R.string.thursday),
                context.getString(R.string.friday),
                context.getString(R.string.saturday),
                context.getString(R.string.sunday)};
        foundDate = DateTextMatcher.findWordsAround(text, dates, context.getString(R.string.regex_weekday_range_separator));
        if (foundDate != null) {
            weeklySchedule = new WeeklyRule();
            weeklySchedule.setWeekInterval(1);
            return weeklySchedule;
        }

        foundDate = DateTextMatcher.findDateWithOptions(text, context.getString(R.string.regex_relative_weekly_each_weekday), dates);
        if (foundDate != null) {
            weeklySchedule = new WeeklyRule();
            weeklySchedule.setWeekInterval(1);
            return weeklySchedule;
        }

        return null;
    }

    /**
     * Yearly words give interval 1, and a number between the yearly pre and post phrases gives
     * that interval, taken from the second token as in the daily case.
     */
    public static YearlyScheduling parseYearlySchedule(Context context, String text) {
        YearlyScheduling yearlySchedule;

        if (text.toLowerCase().contains(context.getString(R.string.scheduling_yearly).toLowerCase())
                || text.toLowerCase().contains(context.getString(R.string.regex_relative_each_year).toLowerCase())) {
            yearlySchedule = new YearlyScheduling();
            yearlySchedule.setInterval(1);
            return yearlySchedule;
        }
        String foundDate = DateTextMatcher.findTwelveHourSpan(replaceNumberWords(context, text), context.getString(R.string.regex_relative_yearly_pre), context.getString(R.string.regex_relative_yearly_post));
        if (foundDate != null) {
            yearlySchedule = new YearlyScheduling();
            yearlySchedule.setInterval(Integer.parseInt(foundDate.trim().split(" ")[1]));
            return yearlySchedule;
        }

        return null;
    }

    /**
     * Tries, in order, a fixed day of the month, then an ordinal weekday, then the localized
     * monthly words, a month range or an each-month phrase. The last three return a MonthlyRule
     * with only its defaults set.
     */
    public static MonthlyRule parseMonthlySchedule(Context context, String text) {
        MonthlyRule monthlySchedule;
        String foundDate = DateTextMatcher.findAlternatives(text, context.getString(R.string.regex_relative_monthly_fixday));
        if (foundDate != null) {
            // The fixday resource is a comma-separated list, and each entry is cut out of the
            // match so that what remains should be the day number, with the first token as the
            // fallback. If that is not a number either, the NumberFormatException reaches the
            // caller.
            for (String monthday : context.getString(R.string.regex_relative_monthly_fixday).split(","))
                foundDate = foundDate.replace(monthday, "");
            foundDate = foundDate.trim();
            int dayOfMonth = -1;
            try {
                dayOfMonth = Integer.parseInt(foundDate);
            } catch (Exception e) {
                dayOfMonth = Integer.parseInt(foundDate.split(" ")[0]);
            }

            monthlySchedule = new MonthlyRule();
            monthlySchedule.setModeDayOfMonth();
            monthlySchedule.setDayOfMonth(dayOfMonth);
            return monthlySchedule;
        }

        String[] dates = new String[] {context.getString(R.string.monday),
                context.getString(R.string.tuesday),
                context.getString(R.string.wednesday),
                context.getString(R.string.thursday),
                context.getString(R.string.friday),
                context.getString(R.string.saturday),
                context.getString(R.string.sunday)};
        String[] weekdays = new String[] {context.getString(R.string.regex_relative_monthly_firstweekday), context.getString(R.string.regex_relative_monthly_secondweekday), context.getString(R.string.regex_relative_monthly_thirdweekday), context.getString(R.string.regex_relative_monthly_lastweekday)};
        // An ordinal word followed by a weekday name switches the rule to weekday mode.
        foundDate = DateTextMatcher.findPhraseMatch(text, weekdays, dates);
        if (foundDate != null) {
            String[] foundDateSplitted = foundDate.trim().split(" ");
            monthlySchedule = new MonthlyRule();
            monthlySchedule.setModeWeekday();
            // The ordinal comes from the first token of the match, checked in this order against
            // comma-separated alternatives: first 0, second 1, third 2, fourth 4, last 3.
            if (containsAny(context.getString(R.string.regex_relative_monthly_firstweekday).split(","), foundDateSplitted[0]))
                monthlySchedule.setOrdinal(0);
            else if (containsAny(context.getString(R.string.regex_relative_monthly_secondweekday).split(","), foundDateSplitted[0]))
                monthlySchedule.setOrdinal(1);
            else if (containsAny(context.getString(R.string.regex_relative_monthly_thirdweekday).split(","), foundDateSplitted[0]))
                monthlySchedule.setOrdinal(2);
            else if (containsAny(context.getString(R.string.regex_relative_monthly_fourthweekday).split(","), foundDateSplitted[0]))
                monthlySchedule.setOrdinal(4);
            else if (containsAny(context.getString(R.string.regex_relative_monthly_lastweekday).split(","), foundDateSplitted[0]))
                monthlySchedule.setOrdinal(3);
            // Weekday names are searched for in the whole text, with Monday at index 0. If several
            // occur, the last one in Monday-to-Sunday order is kept, because each match overwrites
            // the previous one.
            for (int i = 0; i < 7; i++) {
                if (text.toLowerCase().contains(dates[i].toLowerCase()))
                    monthlySchedule.setWeekday(i);
            }
            return monthlySchedule;
        }

        if (text.toLowerCase().contains(context.getString(R.string.scheduling_monthly).toLowerCase())
                || text.toLowerCase().contains(context.getString(R.string.regex_relative_each_month).toLowerCase())) {
            monthlySchedule = new MonthlyRule();
            return monthlySchedule;
        }

        dates = new String[] {context.getString(R.string.jan),
                context.getString(R.string.feb),
                context.getString(R.string.mar),
                context.getString(R.string.apr),
                context.getString(R.string.may),
                context.getString(R.string.jun),
                context.getString(R.string.jul),
                context.getString(R.string.aug),
                context.getString(R.string.sep),
                context.getString(R.string.oct),
                context.getString(R.string.nov),
                context.getString(R.string.dec)};
        foundDate = DateTextMatcher.findWordsAround(text, dates, context.getString(R.string.regex_weekday_range_separator));
        if (foundDate != null) {
            monthlySchedule = new MonthlyRule();
            return monthlySchedule;
        }

        // The weekly each-weekday phrase resource is reused here, but with month names as the
        // options.
        foundDate = DateTextMatcher.findDateWithOptions(text, context.getString(R.string.regex_relative_weekly_each_weekday), dates);
        if (foundDate != null) {
            monthlySchedule = new MonthlyRule();
            return monthlySchedule;
        }

        return null;
    }

    /**
     * True if the text has a time of day in any of the four forms parseTime reads, or an hour or
     * minute offset; a date alone gives false. parseRelativeTime gets a null date, so any non-null
     * result means an offset was found.
     */
    public static boolean containsDateInfo(Context context, String text) {
        return DateTextMatcher.findClockTime(text) != null
                || DateTextMatcher.findTwelveHour(text) != null
                || DateTextMatcher.findMeridiemTime(text) != null
                || DateTextMatcher.findOClockTime(context, text) != null
                || parseRelativeTime(context, text, null) != null;
    }

    /**
     * Replaces the number words one to twelve with digits, and each resource may hold
     * comma-separated alternatives. String.replace is case-sensitive and matches substrings, so a
     * number word inside a longer word is replaced too. Earlier words are replaced before later
     * ones are searched.
     */
    public static String replaceNumberWords(Context context, String text) {
        String[] numberWords = {
                context.getString(R.string.one),
                context.getString(R.string.two),
                context.getString(R.string.three),
                context.getString(R.string.four),
                context.getString(R.string.five),
                context.getString(R.string.six),
                context.getString(R.string.seven),
                context.getString(R.string.eight),
                context.getString(R.string.nine),
                context.getString(R.string.ten),
                context.getString(R.string.eleven),
                context.getString(R.string.twelve)
        };

        // curNumber is incremented before it is used, so the first resource becomes 1 and the
        // twelfth becomes 12.
        int curNumber = 0;
        for (String key : numberWords) {
            curNumber++;
            for (String word : key.split(",")) {
                text = text.replace(word, "" + curNumber);
            }
        }
        return text;
    }
}
