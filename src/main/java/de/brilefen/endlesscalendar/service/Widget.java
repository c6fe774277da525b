/*
 * Draws the current month, or the current and next month, as a bitmap for a home-screen widget
 * that opens HomeActivity when tapped. buildViews works out the widget's pixel size, picks a
 * single, side-by-side or stacked layout, and fills each part with renderCalendar, which draws an
 * off-screen CalendarView. createViews calls buildViews and retries at half resolution if the
 * first try fails. The widget is rebuilt from onUpdate, from onAppWidgetOptionsChanged, and from a
 * vendor resize broadcast that handleResize turns into an options change. updateWidgets lets other
 * code trigger onUpdate for every instance of this widget.
 */
package de.brilefen.endlesscalendar.service;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.view.CalendarView;

import java.util.Calendar;

import unnamed.DeviceHelper;
import unnamed.Preferences;
import unnamed.WeekStartUtils;

public class Widget extends AppWidgetProvider {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static RemoteViews buildViews(Context context, AppWidgetManager manager, int appWidgetId, int factor) {
        RemoteViews result = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);
        // Tapping anywhere on the widget layout opens HomeActivity.
        PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class), 0);
        result.setOnClickPendingIntent(R.id.widget_layout, clickPendingIntent);
        int width = 0;
        int height = 0;

        // Width and height stay 0 unless a size is found. Size options exist only from API 16 and
        // are given in dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle options = manager.getAppWidgetOptions(appWidgetId);
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
                // In landscape the widget takes its widest and shortest size, in portrait its
                // narrowest and tallest, matching the cell shape of each orientation.
                if (DeviceHelper.isLandscape(context)) {
                    width = DeviceHelper.dpToPx(context, maxWidth);
                    height = DeviceHelper.dpToPx(context, minHeight);
                } else {
                    width = DeviceHelper.dpToPx(context, minWidth);
                    height = DeviceHelper.dpToPx(context, maxHeight);
                }
            }
        }
        // Falls back to the provider's declared minimum size, which AppWidgetProviderInfo gives in
        // pixels, when the options gave no usable size.
        if (width == 0 || height == 0) {
            AppWidgetProviderInfo info = manager.getAppWidgetInfo(appWidgetId);
            if (info != null) {
                width = info.minWidth;
                height = info.minHeight;
            }
        }
        // With no positive size, no bitmap is set and only the click handler is returned. factor 2
        // halves each side, so the bitmap has a quarter of the pixels.
        if (width > 0 && height > 0) {
            int bitmapWidth = width / factor;
            int bitmapHeight = height / factor;
            Bitmap calendarImage = null;
            // Wide case example: 400x200 px gives 400 >= 380, so each month gets (400-10)/2 = 195
            // px and the second starts at x = 205. With an odd remainder, the right slot is one
            // pixel wider than its source, and drawBitmap stretches it to fit.
            if (bitmapWidth >= bitmapHeight * 1.9f) {
                // wide: two months side by side
                final int MARGIN = 10;
                calendarImage = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
                Canvas size = new Canvas(calendarImage);
                Bitmap monthOne = renderCalendar(context, (bitmapWidth - MARGIN) / 2, bitmapHeight, 0);
                size.drawBitmap(monthOne, new Rect(0, 0, monthOne.getWidth(), monthOne.getHeight()), new Rect(0, 0, (bitmapWidth - MARGIN) / 2, bitmapHeight), new Paint());
                Bitmap monthTwo = renderCalendar(context, (bitmapWidth - MARGIN) / 2, bitmapHeight, 1);
                size.drawBitmap(monthTwo, new Rect(0, 0, monthTwo.getWidth(), monthTwo.getHeight()), new Rect((bitmapWidth - MARGIN) / 2 + MARGIN, 0, bitmapWidth, bitmapHeight), new Paint());
            } else if (bitmapWidth * 1.2f <= bitmapHeight) {
                // tall: two months stacked
                final int MARGIN = 10;
                calendarImage = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
                Canvas size = new Canvas(calendarImage);
                Bitmap monthOne = renderCalendar(context, bitmapWidth, (bitmapHeight - MARGIN) / 2, 0);
                size.drawBitmap(monthOne, new Rect(0, 0, monthOne.getWidth(), monthOne.getHeight()), new Rect(0, 0, bitmapWidth, (bitmapHeight - MARGIN) / 2), new Paint());
                Bitmap monthTwo = renderCalendar(context, bitmapWidth, (bitmapHeight - MARGIN) / 2, 1);
                size.drawBitmap(monthTwo, new Rect(0, 0, monthTwo.getWidth(), monthTwo.getHeight()), new Rect(0, (bitmapHeight - MARGIN) / 2 + MARGIN, bitmapWidth, bitmapHeight), new Paint());
            } else {
                calendarImage = renderCalendar(context, bitmapWidth, bitmapHeight, 0);
            }
            result.setImageViewBitmap(R.id.widget_layout, calendarImage);
        }
        return result;
    }

    private static Bitmap renderCalendar(Context context, int width, int height, int month) {
        CalendarView calendar = new CalendarView(context);
        // Measures and lays out to the exact target size before drawing, because the view is never
        // attached to a window.
        calendar.measure(width, height);
        calendar.layout(0, 0, width, height);
        calendar.setSize(width, height);
        Calendar c = Calendar.getInstance();
        // add rolls the year over, so from December an offset of 1 gives January of the next year.
        c.add(Calendar.MONTH, month);
        calendar.year = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; this view's month field is set 1-based.
        calendar.month = c.get(Calendar.MONTH) + 1;
        calendar.firstDayOfWeek = WeekStartUtils.isSundayFirst(context) ? Calendar.SUNDAY : Calendar.MONDAY;
        // The swap preference flips the week start: Sunday becomes Monday and Monday becomes
        // Sunday.
        if (Preferences.isWeekStartSwapped(context)) {
            if (calendar.firstDayOfWeek == Calendar.SUNDAY) {
                calendar.firstDayOfWeek = Calendar.MONDAY;
            } else {
                calendar.firstDayOfWeek = Calendar.SUNDAY;
            }
        }
        // ARGB_4444 uses half the memory of ARGB_8888, at the cost of color depth.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        calendar.draw(new Canvas(result));
        return result;
    }

    public static void updateWidgets(Context context) {
        ComponentName thisWidget = new ComponentName(context, Widget.class);
        Intent intent = new Intent(context, Widget.class);
        // Sends the standard update broadcast to this provider with all of its widget ids, which
        // AppWidgetProvider routes to onUpdate.
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = manager.getAppWidgetIds(thisWidget);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.sendBroadcast(intent);
    }

    private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        // views may be null if both render attempts failed, and it is passed on as is.
        RemoteViews views = createViews(context, appWidgetManager, appWidgetId);
        gm.updateAppWidget(appWidgetId, views);
    }

    @Override
    @TargetApi(16)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Rebuilds the widget on each size change, reading the new size from the manager's options
        // in buildViews.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    private void handleResize(Context context, Intent intent) {
        final int ROW_SIZE = 74;
        AppWidgetManager gm = AppWidgetManager.getInstance(context);
        // An id of 0 or a missing span counts as absent, and then nothing happens.
        int appWidgetId = intent.getIntExtra("widgetId", 0);
        int widgetspanx = intent.getIntExtra("widgetspanx", 0);
        int widgetspany = intent.getIntExtra("widgetspany", 0);
        if (appWidgetId > 0 && widgetspanx > 0 && widgetspany > 0) {
            Bundle newOptions = new Bundle();
            // Each span cell is taken as 74 dp, and the same value fills both min and max.
            // Example: spans 4 by 2 give 296 dp wide and 148 dp high.
            newOptions.putInt("appWidgetMinHeight", widgetspany * ROW_SIZE);
            newOptions.putInt("appWidgetMinWidth", widgetspanx * ROW_SIZE);
            newOptions.putInt("appWidgetMaxHeight", widgetspany * ROW_SIZE);
            newOptions.putInt("appWidgetMaxWidth", widgetspanx * ROW_SIZE);
            onAppWidgetOptionsChanged(context, gm, appWidgetId, newOptions);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super first dispatches the standard widget actions such as update and options change;
        // the vendor resize action is only handled here.
        super.onReceive(context, intent);
        if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
            handleResize(context, intent);
        }
    }

    /**
     * Tries full resolution first and half resolution after any exception or out-of-memory error;
     * returns null if both attempts fail.
     */
    private static RemoteViews createViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = null;
        try {
            views = buildViews(context, appWidgetManager, appWidgetId, 1);
        } catch (Exception | OutOfMemoryError e) {
            try {
                // Second attempt with each side halved, for example 400x200 px becomes a 200x100
                // bitmap.
                views = buildViews(context, appWidgetManager, appWidgetId, 2);
            } catch (Exception | OutOfMemoryError e2) {
                // ignore
            }
        }
        return views;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            // Each id gets its own views built at its own size; a null result from createViews is
            // passed straight to the manager.
            RemoteViews views = createViews(context, appWidgetManager, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
