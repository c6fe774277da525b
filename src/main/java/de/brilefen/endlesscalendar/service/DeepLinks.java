/*
 * Builds shareable links for birthdays, date ranges, single dates and schedule occurrences, and
 * parses such links back into the matching editor screen. Titles travel URL-encoded and dates as
 * eight digits, four for the year and two each for month and day, which zeroPad produces and
 * handleUrl cuts apart at fixed positions. handleUrl takes the first link kind the text contains,
 * fills an intent or the shared selected schedule, and starts the editor.
 */
package de.brilefen.endlesscalendar.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeepLinks {

    /**
     * Left-pads with zeros and never truncates: (5, 2) gives "05", while (123, 2) stays "123".
     */
    private static String zeroPad(int n, int length) {
        String ret = "" + n;
        while (ret.length() < length)
            ret = "0" + ret;
        return ret;
    }

    /**
     * The start date comes from the event's birth fields and the end date from its end fields,
     * both in the eight-digit form that the range branch of handleUrl reads back.
     */
    public static String rangeLink(RangeEvent event) {
        return "http://app.example/range?" +
              "t=" + urlEncode(event.title) + "&" +
              "s=" + zeroPad(event.birthYear, 4) + zeroPad(event.birthMonth, 2) + zeroPad(event.birthDay, 2) + "&" +
              "e=" + zeroPad(event.endYear, 4) + zeroPad(event.endMonth, 2) + zeroPad(event.endDay, 2);
    }

    /**
     * Uses the n key for the title, unlike the t key of the other link kinds, matching what the
     * birthday branch of handleUrl reads.
     */
    public static String birthdayLink(Event event) {
        return "http://app.example/birthday?" +
                "n=" + urlEncode(event.title) + "&" +
                "d=" + zeroPad(event.birthYear, 4) + zeroPad(event.birthMonth, 2) + zeroPad(event.birthDay, 2);
    }
    
    /**
     * Returns null if either argument is null. The occurrence's index picks the rule that supplies
     * the start time as four digits, hour then minute, and the unpadded duration in minutes.
     */
    public static String scheduleLink(Schedule schedule, Occurrence occurrence) {
        if (schedule != null && occurrence != null) {
            return "http://app.example/schedule?" +
                    "t=" + urlEncode(schedule.title) + "&" +
                    "d=" + zeroPad(occurrence.time.getYear(), 4) + zeroPad(occurrence.time.getMonth(), 2) + zeroPad(occurrence.time.getDayOfMonth(), 2) + "&" +
                    "s=" + zeroPad(schedule.rules.get(occurrence.index).hour, 2) + zeroPad(schedule.rules.get(occurrence.index).minute, 2) + "&" +
                    "e=" + schedule.rules.get(occurrence.index).durationMinutes;
        }
        return null;
    }

    /**
     * If UTF-8 is reported unsupported, the title falls back to an empty string instead of failing
     * the link.
     */
    private static String urlEncode(String txt) {
        try {
            return URLEncoder.encode(txt, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
    
    // The link alone, from its prefix up to the next whitespace, out of a text that holds it.
    private static String link(String text, String prefix) {
        // Callers check that the text contains the prefix first, so indexOf finds it; when the
        // link ends the text, the whole rest of the text is returned.
        return text.substring(text.indexOf(prefix)).split("\\s")[0];
    }

    // Opens the matching editor for a shared link; malformed or unknown links return false.
    public static boolean handleUrl(Context context, String url) {
        // Any exception, such as a null url, a date shorter than eight digits or a non-numeric
        // part, ends in returning false; all parsing happens before startActivity, so no editor
        // opens in that case.
        try {
            // Kinds are tested in this order and only the first match is handled, even if the text
            // holds several links.
            if (url.toString().contains("http://app.example/schedule?")) {
                Uri uri = Uri.parse(link(url, "http://app.example/schedule?"));
                String title =  uri.getQueryParameter("t");
                String time =   uri.getQueryParameter("s");
                String duration = uri.getQueryParameter("e");
                Schedule schedule = new Schedule(context);
                // getQueryParameter already decodes; a second decode broke titles with '+' or '%'.
                if (title != null) {
                    schedule.title = title;
                }
                String dateStr = uri.getQueryParameter("d");
                // Title, time and duration are optional, but without a date no rule is added,
                // nothing opens and the method returns false.
                if (dateStr != null) {
                    Rule rule = new OnceRule(
                            Integer.valueOf(dateStr.substring(0, 4)),
                            Integer.valueOf(dateStr.substring(4, 6)),
                            Integer.valueOf(dateStr.substring(6, 8)));
                    if (time != null) {
                        rule.setTime(
                                Integer.valueOf(time.substring(0, 2)),
                                Integer.valueOf(time.substring(2, 4)));
                    }
                    if (duration != null) {
                        rule.durationMinutes = Integer.valueOf(duration);
                    }
                    // A zero or negative duration is stored as -1.
                    if (rule.durationMinutes <= 0) {
                        rule.durationMinutes = -1;
                    }
                    schedule.addRule(rule);
                    // The new schedule is handed over through the shared store, not through the
                    // intent, so it must be set before the editor starts.
                    CalendarStore.getInstance(context).selectedSchedule = schedule;
                    context.startActivity(new Intent(context, SchedulingEditorActivity.class));
                    return true;
                }
            }
            else if (url.toString().contains("http://app.example/birthday?")) {
                Uri uri = Uri.parse(link(url, "http://app.example/birthday?"));
                String title = uri.getQueryParameter("n");
                String dateStr = uri.getQueryParameter("d");
                Intent intent = new Intent(context, BirthdayAddActivity.class);
                if (dateStr != null) {
                    // Day, month and year are cut from fixed positions of the eight-digit date:
                    // characters 6-7, 4-5 and 0-3.
                    intent.putExtra("day", Integer.valueOf(dateStr.substring(6, 8)));
                    intent.putExtra("month", Integer.valueOf(dateStr.substring(4, 6)));
                    intent.putExtra("year", Integer.valueOf(dateStr.substring(0, 4)));
                }
                if (title != null) {
                    intent.putExtra("title", title);
                }
                context.startActivity(intent);
                return true;
            }
            else if (url.toString().contains("http://app.example/range?")) {
                Uri uri = Uri.parse(link(url, "http://app.example/range?"));
                String title = uri.getQueryParameter("t");
                String startStr = uri.getQueryParameter("s");
                String endStr = uri.getQueryParameter("e");
                Intent intent = new Intent(context, CustomDateAddActivity.class);
                if (startStr != null) {
                    intent.putExtra("day", Integer.valueOf(startStr.substring(6, 8)));
                    intent.putExtra("month", Integer.valueOf(startStr.substring(4, 6)));
                    intent.putExtra("year", Integer.valueOf(startStr.substring(0, 4)));
                }
                // The range kind sets endDate true even when e is missing; the single-date kind
                // below sets it false.
                intent.putExtra("endDate", true);
                if (endStr != null) {
                    intent.putExtra("day2", Integer.valueOf(endStr.substring(6, 8)));
                    intent.putExtra("month2", Integer.valueOf(endStr.substring(4, 6)));
                    intent.putExtra("year2", Integer.valueOf(endStr.substring(0, 4)));
                }
                if (title != null) {
                    intent.putExtra("title", title);
                }
                context.startActivity(intent);
                return true;
            }
            else if (url.toString().contains("http://app.example/date?")) {
                Uri uri = Uri.parse(link(url, "http://app.example/date?"));
                String title = uri.getQueryParameter("t");
                String dateStr = uri.getQueryParameter("d");
                Intent intent = new Intent(context, CustomDateAddActivity.class);
                if (dateStr != null) {
                    intent.putExtra("day", Integer.valueOf(dateStr.substring(6, 8)));
                    intent.putExtra("month", Integer.valueOf(dateStr.substring(4, 6)));
                    intent.putExtra("year", Integer.valueOf(dateStr.substring(0, 4)));
                }
                intent.putExtra("endDate", false);
                if (title != null) {
                    intent.putExtra("title", title);
                }
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) { }
        return false;
    }

    /**
     * Same eight-digit date form as birthdayLink, read back by the date branch of handleUrl under
     * the t and d keys.
     */
    public static String dateLink(Event event) {
        return "http://app.example/date?" +
                "t=" + urlEncode(event.title) + "&" +
                "d=" + zeroPad(event.birthYear, 4) + zeroPad(event.birthMonth, 2) + zeroPad(event.birthDay, 2);
    }

}
