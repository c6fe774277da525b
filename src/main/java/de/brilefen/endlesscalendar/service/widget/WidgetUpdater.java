/*
 * Triggers a redraw of MonthCalendarWidget and of every NotificationWidget instance in one call.
 */
package de.brilefen.endlesscalendar.service.widget;

import android.content.Context;

public class WidgetUpdater
{
    public static void updateAll(Context c)
    {
        MonthCalendarWidget.sendUpdateBroadcast(c);
        NotificationWidget.requestUpdate(c);
    }
}
