/*
 * Hands a detected date or date list to a popup Handler bound to the main looper, so the overlay
 * is built on the main thread whatever thread calls in.
 */
package de.brilefen.endlesscalendar.service.clipboard;

import android.content.Context;
import android.os.Looper;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

import java.util.List;

public class ClipPopupLauncher {

    public static void showPopup(final Context context, final CalendarDate date, final String text) {
        if (date == null) {
            return;
        }

        // show the view on the main thread
        new SingleDatePopup(Looper.getMainLooper(), context, date, text).obtainMessage().sendToTarget();
    }

    public static void showRangePopup(final Context context, final List<CalendarDate> list, final String text) {

        // Fewer than two dates cannot form a range, so nothing is shown; the popup reads only the
        // first two entries and ignores the rest.
        if (list == null || list.size() < 2) {
            return;
        }

        // show the view on the main thread
        new RangePopup(Looper.getMainLooper(), context, list, text).obtainMessage().sendToTarget();
    }
}
