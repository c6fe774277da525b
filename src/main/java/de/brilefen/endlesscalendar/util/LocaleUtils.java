/*
 * Locale helpers for time and country checks. The 12-hour or 24-hour choice combines the stored
 * time24 setting with whether the locale's short date format uses slashes. The country checks
 * match substrings of the default locale's lowercase display country name, which is cached after
 * the first lookup. formatTime renders a CalendarDate's hour and minute in whichever format
 * isAmPmFormat picks.
 */
package de.brilefen.endlesscalendar.util;

import android.content.Context;

import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import java.text.DateFormat;
import java.util.Locale;

/**
 * useful locale specific stuff
 */
public class LocaleUtils {

    /**
     * Filled lazily by getCountryName and then kept for the life of the class, so later locale
     * changes are not picked up.
     */
    static String country;

    public static boolean isAmPmFormat(Context context) {
        boolean US = usesSlashDateFormat(context);
        // The time24 setting flips the locale's default. A slash locale with time24 off gives
        // AM/PM, and with time24 on gives 24 hours. A non-slash locale is the reverse: 24 hours
        // with time24 off, and AM/PM with time24 on.
        return AppSettings.isTime24(context) ^ US;  // XOR calculation
    }

    public static boolean usesSlashDateFormat(Context context) {
        // Formats the current date in SHORT style for the configuration locale and checks whether
        // the result contains "/".
        boolean slash = DateFormat.getDateInstance(DateFormat.SHORT, context.getResources().getConfiguration().locale).format(new java.util.Date()).contains("/");
        return slash;
    }

    public static boolean isGermanCountry() {
        // These are substring checks on a display name written in the default locale's own
        // language, so any name containing the text matches.
        return getCountryName().contains("de") || getCountryName().contains("german");
    }


    public static boolean isSwissCountry() {
        return getCountryName().equals("ch") || getCountryName().contains("switzerland") || getCountryName().contains("schweiz");
    }

    public static boolean isUsCountry() {
        return getCountryName().equals("us") || getCountryName().contains("united states");
    }

    public static boolean isAustrianCountry() {
        return getCountryName().equals("at") || getCountryName().contains("austria") || getCountryName().contains("\u00f6stereich") || getCountryName().contains("oestereich");
    }

    public static boolean isCanadianCountry() {
        return getCountryName().contains("ca");
    }

    public static boolean isBritishCountry() {
        return getCountryName().equals("gb") || getCountryName().equals("uk") || getCountryName().contains("kingdom") || getCountryName().contains("brit");
    }

    public static boolean isAustralianCountry() {
        return getCountryName().equals("au") || getCountryName().contains("australi");
    }

    public static boolean isEnglishCountry() {
        return isUsCountry() || isCanadianCountry() || isBritishCountry() || isAustralianCountry();
    }

    public static boolean isFrenchCountry() {
        return getCountryName().contains("fr");
    }

    public static boolean isItalianCountry() {
        return getCountryName().equals("it") || getCountryName().contains("ital");
    }

    public static boolean isSpanishCountry() {
        return getCountryName().equals("es") || getCountryName().contains("spain") || getCountryName().contains("espa");
    }

    public static boolean isPortugueseCountry() {
        return getCountryName().contains("pt") || getCountryName().contains("port");
    }

    private static String getCountryName() {
        if (country == null) {
            // Lowercased with the default locale. If the locale has no country, the name is empty
            // and every country check returns false.
            country = Locale.getDefault().getDisplayCountry().toLowerCase();
        }
        return country;
    }

    public static String formatTime(CalendarDate cd, Context context) {

        if (LocaleUtils.isAmPmFormat(context)) {
            // Examples: hour 0 shows as 12 AM, hour 12 as 12 PM, and hour 15 as 3 PM.
            int h = cd.getHour();
            // true means AM
            boolean ampm = true;
            if (h == 0) {
                h = 12;
            } else if (h == 12) {
                ampm = false;
            } else if (h > 12) {
                h -= 12;
                ampm = false;
            }
            StringBuilder sbuf = new StringBuilder();
            // The hour is not padded but the minute is, for example "3:05 PM".
            sbuf.append(h).append(":").append((cd.getMinute() < 10) ? "0" : "").append(cd.getMinute()).append(ampm ? " AM" : " PM");
            return sbuf.toString();
        } else {
            StringBuilder sbuf = new StringBuilder();
            // Both fields are padded to two digits, for example "09:05".
            sbuf.append((cd.getHour() < 10) ? "0" : "").append(cd.getHour()).append(":").append((cd.getMinute() < 10) ? "0" : "").append(cd.getMinute());
            return sbuf.toString();
        }
    }
}
