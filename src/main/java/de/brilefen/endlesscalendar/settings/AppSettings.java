/*
 * Static accessors read and write the app's settings in the default shared preferences, fetching
 * that store again through getPreferences on every call. Some numeric settings are stored as
 * strings and parsed back into ints. All writes use commit, so they are written synchronously. The
 * daily-notification marker is today's date as a year-month-day string, written by
 * markDailyNotified and compared by isDailyNotifiedToday. On API 26 and above, the deprecated
 * notification flags return true whatever is stored.
 */
package de.brilefen.endlesscalendar.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

/**
 * The app settings, stored in the default shared preferences
 */
public class AppSettings {


    public static boolean isWeekNumbers(Context context) {
        return getPreferences(context).getBoolean("weeknumbers", true);
    }

    public static boolean isWeekStartDay(Context context) {
        return getPreferences(context).getBoolean("weekstartday", false);
    }

    public static boolean isTime24(Context context) {
        return getPreferences(context).getBoolean("time24", false);
    }

    public static boolean isCombineSameNames(Context context) {
        return getPreferences(context).getBoolean("combineSameNames", true);
    }

    public static boolean isShowInMonthCalendar(Context context) {
        return getPreferences(context).getBoolean("showInMonthCalendar", true);
    }

    public static int getDeleteOld(Context context) {
        // The value is stored as a string, so it is parsed here. Integer.valueOf throws
        // NumberFormatException if the stored text is not an integer. The default is "-1".
        return Integer.valueOf(getPreferences(context).getString("deleteOld", "-1"));
    }

    public static boolean isOverlay(Context context) {
        return getPreferences(context).getBoolean("overlay", false);
    }

    public static int getWidgetMonths(Context context) {
        // Stored as a string like deleteOld. It defaults to "-1", and unparsable text throws
        // NumberFormatException.
        return Integer.valueOf(getPreferences(context).getString("widgetMonths", "-1"));
    }


    public static int getWidgetDays(Context context) {
        // Stored as a string and parsed, with a default of "2".
        return Integer.valueOf(getPreferences(context).getString("widgetDays", "2"));
    }

    public static void setDeleteOld(Context context, int deleteOld) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Written as a string so that getDeleteOld's getString call can read it back. Storing an
        // int under this key would make getString throw ClassCastException.
        editor.putString("deleteOld", "" + deleteOld);
        // commit blocks until the write is done and returns whether it succeeded. That result is
        // ignored here.
        editor.commit();
    }


    public static void setTimelineZoom(Context context, float timelineZoom) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putFloat("timeline_zoom", timelineZoom);
        editor.commit();
    }

    public static float getTimelineZoom(Context context) {
        return getPreferences(context).getFloat("timeline_zoom", 1.0f);
    }

    public static boolean isBlackTheme(Context context) {
        return getPreferences(context).getBoolean("black_theme", false);
    }

    public static boolean isBlackThemeWidget(Context context) {
        return getPreferences(context).getBoolean("black_theme_widget", false);
    }

    public static boolean isDailyNotifiedToday(Context context) {
        CalendarDate cd = new CalendarDate();
        // The string must be built exactly as in markDailyNotified, because the parts are not
        // zero-padded and only an exact match counts. The empty default never matches, since the
        // built string always contains dashes.
        return getPreferences(context).getString("last_daily_notify","").equals(cd.getYear() + "-" +cd.getMonth()+"-"+cd.getDayOfMonth());
    }

    public static void markDailyNotified(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        CalendarDate cd = new CalendarDate();
        // Stores today's date in the same unpadded year-month-day form that isDailyNotifiedToday
        // compares against.
        editor.putString("last_daily_notify", cd.getYear() + "-" +cd.getMonth()+"-"+cd.getDayOfMonth());
        editor.commit();
    }

    //---------------- deprecated  ------------------------------

    // Deprecated in Android 8
    @Deprecated
    public static boolean isNotifyCustomDate(Context context) {
        // On SDK 26 and above this short-circuits to true without reading the preference. Below
        // that, a missing value defaults to true.
        return Build.VERSION.SDK_INT >= 26 || getPreferences(context).getBoolean("notify_customdate", true);
    }

    @Deprecated
    public static boolean isNotifySchedule(Context context) {
        return Build.VERSION.SDK_INT >= 26 || getPreferences(context).getBoolean("notify_schedule", true);
    }

    @Deprecated
    public static boolean isNotifyBirthday(Context context) {
        return Build.VERSION.SDK_INT >= 26 || getPreferences(context).getBoolean("notify_birthday", true);
    }

    @Deprecated
    public static boolean isNotifyHoliday(Context context) {
        return Build.VERSION.SDK_INT >= 26 || getPreferences(context).getBoolean("notify_holiday", true);
    }


    @Deprecated
    public static boolean isNotifyVibrate(Context context) {
        // Unlike the other flags, a missing value defaults to false below SDK 26. On SDK 26 and
        // above it still returns true.
        return Build.VERSION.SDK_INT >= 26 || getPreferences(context).getBoolean("notify_vibrate", false);
    }

    //------------- local helpers -----------------------------------------
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }



}
