/*
 * Draws one, two or three month grids into a bitmap and shows it as a home-screen widget image
 * that opens HomeActivity when tapped. Every refresh path (onUpdate, option changes, the custom
 * resize broadcast and sendUpdateBroadcast) ends in createRemoteViews, which calls
 * buildRemoteViews at full size and retries at half size when that throws. buildRemoteViews works
 * out the pixel size from the widget options or the provider info, picks a layout from the months
 * setting and the aspect ratio, and calls renderMonthBitmap once per month, pasting each result
 * onto a shared canvas. The class has no fields, so each refresh rebuilds the whole image from
 * scratch.
 */
package de.brilefen.endlesscalendar.service.widget;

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
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthCalendarView;
import de.brilefen.endlesscalendar.service.notification.ScheduleNotificationService;

import java.util.Calendar;

public class MonthCalendarWidget extends AppWidgetProvider {

    /**
     * Renders one month off-screen. The view is never attached to a window, so it is measured,
     * laid out and given its size by hand before draw can use those bounds. monthOffset is
     * relative to the current month, so -1, 0 and 1 give the previous, current and next month.
     */
    private static Bitmap renderMonthBitmap(Context context, int width, int height, int monthOffset) {
        MonthCalendarView calendarView = new MonthCalendarView(context);
        calendarView.measure(width, height);
        calendarView.layout(0, 0, width, height);
        calendarView.setViewSize(width, height);

        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries over into the year, so an offset of -1 in January yields December
        // of the previous year.
        calendar.add(Calendar.MONTH, monthOffset);
        calendarView.year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so adding 1 hands the view a month from 1 to 12.
        calendarView.month = calendar.get(Calendar.MONTH) + 1;

        // The locale check picks 1 or 2 as the start value, and the week-start setting swaps it to
        // the other value.
        calendarView.firstDayOfWeek = LocaleUtils.usesSlashDateFormat(context) ? 1 : 2;
        if (AppSettings.isWeekStartDay(context)) {
            calendarView.firstDayOfWeek = (calendarView.firstDayOfWeek == 1) ? 2 : 1;
        }

        // ARGB_4444 uses two bytes per pixel, half of ARGB_8888, which keeps the several bitmaps
        // built per refresh smaller.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        calendarView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Builds the widget's views at the widget's size divided by scaleFactor. It first calls
     * RescueExpiredSchedules with today's date, so every rebuild also runs that step. If no
     * positive size can be found, the image view is left unset and only the tap action is
     * attached.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int scaleFactor) {
        CalendarDate today = new CalendarDate();
        ScheduleNotificationService.RescueExpiredSchedules(context, today);

        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget);

        Intent launchIntent = new Intent(context, HomeActivity.class);
        // With request code 0 and flags 0, tapping anywhere on the calendar image starts
        // HomeActivity.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
        widgetView.setOnClickPendingIntent(R.id.calendarview, launchPendingIntent);

        int widgetWidth = 0;
        int widgetHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle widgetOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
            if (widgetOptions != null) {
                // These string keys match AppWidgetManager's OPTION_APPWIDGET_* constants. getInt
                // returns 0 for a missing key, which sends control to the fallback below.
                int maxHeight = widgetOptions.getInt("appWidgetMaxHeight");
                int maxWidth = widgetOptions.getInt("appWidgetMaxWidth");
                int minHeight = widgetOptions.getInt("appWidgetMinHeight");
                int minWidth = widgetOptions.getInt("appWidgetMinWidth");
                // By launcher convention, portrait size is min width by max height, and landscape
                // is max width by min height (as in the older widget copy, service/Widget).
                if (DisplayUtils.isLandscape(context)) {
                    // The option values are in dp and are converted to pixels here.
                    widgetWidth = DisplayUtils.dpToPx(context, maxWidth);
                    widgetHeight = DisplayUtils.dpToPx(context, minHeight);
                } else {
                    widgetWidth = DisplayUtils.dpToPx(context, minWidth);
                    widgetHeight = DisplayUtils.dpToPx(context, maxHeight);
                }
            }
        }
        // This fallback runs when the options are absent, when the API level is below 16, or when
        // either side came out as zero. providerInfo.minWidth and minHeight are used as they are,
        // without dpToPx.
        if (widgetWidth == 0 || widgetHeight == 0) {
            AppWidgetProviderInfo providerInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
            if (providerInfo != null) {
                widgetWidth = providerInfo.minWidth;
                widgetHeight = providerInfo.minHeight;
            }
        }
        // Integer division by scaleFactor: at 2, an 801 by 400 size becomes 400 by 200.
        if (widgetWidth > 0 && widgetHeight > 0) {
            widgetWidth /= scaleFactor;
            widgetHeight /= scaleFactor;

            // Show one, two or three months depending on the setting and the widget's aspect ratio
            Bitmap widgetBitmap;
            // && binds tighter than ||, so each test reads (setting 3 and width > 1.5 × height) or
            // (setting -1 and width ≥ 2.8 × height). For example, with setting -1 a 600 by 200
            // widget gives 600 ≥ 560, so three months go side by side. The branches are tried in
            // order, so a shape matching an earlier test never reaches a later one.
            if (AppSettings.getWidgetMonths(context) == 3 && widgetWidth > widgetHeight * 1.5f || widgetWidth >= 2.8f * widgetHeight && AppSettings.getWidgetMonths(context) == -1) {
                widgetBitmap = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);
                Canvas combinedCanvas = new Canvas(widgetBitmap);
                // 10 pixels are held back for the gaps between the columns, so a 600-pixel width
                // gives (600 - 10) / 3 = 196 per column.
                int partialWidth = (widgetWidth - 10) / 3;
                Bitmap previousBitmap = renderMonthBitmap(context, partialWidth, widgetHeight, -1);
                // The source rectangle covers the whole rendered month, and drawBitmap scales it
                // into the destination rectangle.
                combinedCanvas.drawBitmap(
                        previousBitmap,
                        new Rect(0, 0, previousBitmap.getWidth(), previousBitmap.getHeight()),
                        new Rect(0, 0, partialWidth, widgetHeight),
                        new Paint()
                );
                Bitmap currentBitmap = renderMonthBitmap(context, partialWidth, widgetHeight, 0);
                combinedCanvas.drawBitmap(
                        currentBitmap,
                        new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()),
                        new Rect(partialWidth + 10, 0, widgetWidth - partialWidth - 10, widgetHeight),
                        new Paint()
                );
                Bitmap nextBitmap = renderMonthBitmap(context, partialWidth, widgetHeight, 1);
                // The last destination rectangle ends at widgetWidth, so any remainder from the
                // integer division stretches the next month's image.
                combinedCanvas.drawBitmap(
                        nextBitmap,
                        new Rect(0, 0, nextBitmap.getWidth(), nextBitmap.getHeight()),
                        new Rect(partialWidth * 2 + 10, 0, widgetWidth, widgetHeight),
                        new Paint()
                );
            } else if (AppSettings.getWidgetMonths(context) == 3 && widgetWidth <= widgetHeight * 1.5f || 2.5f * widgetWidth <= widgetHeight && AppSettings.getWidgetMonths(context) == -1) {
                // This branch is reached with setting 3 when width ≤ 1.5 × height, or with setting
                // -1 when height ≥ 2.5 × width. It stacks the previous, current and next month top
                // to bottom. For example, 200 by 600 with setting -1 gives 500 ≤ 600.
                widgetBitmap = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);
                Canvas combinedCanvas = new Canvas(widgetBitmap);
                // For a height of 600, each row is (600 - 10) / 3 = 196 pixels.
                int partialHeight = (widgetHeight - 10) / 3;
                Bitmap previousBitmap = renderMonthBitmap(context, widgetWidth, partialHeight, -1);
                combinedCanvas.drawBitmap(
                        previousBitmap,
                        new Rect(0, 0, previousBitmap.getWidth(), previousBitmap.getHeight()),
                        new Rect(0, 0, widgetWidth, partialHeight),
                        new Paint()
                );
                Bitmap currentBitmap = renderMonthBitmap(context, widgetWidth, partialHeight, 0);
                combinedCanvas.drawBitmap(
                        currentBitmap,
                        new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()),
                        new Rect(0, partialHeight + 10, widgetWidth, widgetHeight - partialHeight - 10),
                        new Paint()
                );
                Bitmap nextBitmap = renderMonthBitmap(context, widgetWidth, partialHeight, 1);
                combinedCanvas.drawBitmap(
                        nextBitmap,
                        new Rect(0, 0, nextBitmap.getWidth(), nextBitmap.getHeight()),
                        new Rect(0, partialHeight * 2 + 10, widgetWidth, widgetHeight),
                        new Paint()
                );
            } else if (AppSettings.getWidgetMonths(context) == 2 && widgetWidth > widgetHeight * 1.5f || widgetWidth >= 1.9f * widgetHeight && AppSettings.getWidgetMonths(context) == -1) {
                // Two columns for the current and next month, used for setting 2 with width > 1.5
                // × height or setting -1 with width ≥ 1.9 × height. The bitmap named
                // previousBitmap below holds offset 0, which is the current month.
                widgetBitmap = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);
                Canvas combinedCanvas = new Canvas(widgetBitmap);
                // For a width of 400, each column is 195 pixels and the second one starts at 205.
                int partialWidth = (widgetWidth - 10) / 2;
                Bitmap previousBitmap = renderMonthBitmap(context, partialWidth, widgetHeight, 0);
                combinedCanvas.drawBitmap(
                        previousBitmap,
                        new Rect(0, 0, previousBitmap.getWidth(), previousBitmap.getHeight()),
                        new Rect(0, 0, partialWidth, widgetHeight),
                        new Paint()
                );
                Bitmap nextBitmap = renderMonthBitmap(context, partialWidth, widgetHeight, 1);
                combinedCanvas.drawBitmap(
                        nextBitmap,
                        new Rect(0, 0, nextBitmap.getWidth(), nextBitmap.getHeight()),
                        new Rect(partialWidth + 10, 0, widgetWidth, widgetHeight),
                        new Paint()
                );
            } else if (AppSettings.getWidgetMonths(context) == 2 && widgetWidth <= 1.5f * widgetHeight || widgetWidth * 1.2f <= widgetHeight && AppSettings.getWidgetMonths(context) == -1) {
                // Two stacked rows for the current and next month, used for setting 2 with width ≤
                // 1.5 × height or setting -1 with height ≥ 1.2 × width. The setting-2 tests of
                // this branch and the one before cover every shape, so setting 2 always yields two
                // months, just as setting 3 always yields three.
                widgetBitmap = Bitmap.createBitmap(widgetWidth, widgetHeight, Bitmap.Config.ARGB_4444);
                Canvas combinedCanvas = new Canvas(widgetBitmap);
                int partialHeight = (widgetHeight - 10) / 2;
                Bitmap previousBitmap = renderMonthBitmap(context, widgetWidth, partialHeight, 0);
                combinedCanvas.drawBitmap(
                        previousBitmap,
                        new Rect(0, 0, previousBitmap.getWidth(), previousBitmap.getHeight()),
                        new Rect(0, 0, widgetWidth, partialHeight),
                        new Paint()
                );
                Bitmap nextBitmap = renderMonthBitmap(context, widgetWidth, partialHeight, 1);
                combinedCanvas.drawBitmap(
                        nextBitmap,
                        new Rect(0, 0, nextBitmap.getWidth(), nextBitmap.getHeight()),
                        new Rect(0, partialHeight + 10, widgetWidth, widgetHeight),
                        new Paint()
                );
            } else {
                // A single month is shown for any setting other than 2, 3 or -1. It is also shown
                // for setting -1 when the shape is near square, for example 300 by 300, where 300
                // < 570 and 360 > 300.
                widgetBitmap = renderMonthBitmap(context, widgetWidth, widgetHeight, 0);
            }
            // This is the only place the image is set, and it is reached only when a positive size
            // was found.
            widgetView.setImageViewBitmap(R.id.calendarview, widgetBitmap);
        }

        return widgetView;
    }

    /**
     * Asks every placed instance of this widget to refresh. The explicit broadcast carries all ids
     * of this provider, and super.onReceive turns it into an onUpdate call with those ids.
     */
    public static void sendUpdateBroadcast(Context context) {

        final ComponentName provider = new ComponentName(context, MonthCalendarWidget.class);

        final Intent broadcast = new Intent(context, MonthCalendarWidget.class);
        broadcast.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        broadcast.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetManager.getAppWidgetIds(provider));

        context.sendBroadcast(broadcast);
    }

    /**
     * Builds the views with the manager passed in and pushes them through a freshly fetched
     * AppWidgetManager instance. A null from createRemoteViews is passed on unchanged.
     */
    private static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(context);
        appWidgetManager1.updateAppWidget(appWidgetId, createRemoteViews(context, appWidgetManager, appWidgetId));
    }

    /**
     * Handles the custom resize broadcast, whose extras give cell spans rather than sizes. Missing
     * extras read as 0, so the update runs only when the id, the column span and the row span are
     * all positive.
     */
    private void handleResize(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int widgetId = intent.getIntExtra("widgetId", 0);
        int widgetWidth = intent.getIntExtra("widgetspanx", 0);
        int widgetHeight = intent.getIntExtra("widgetspany", 0);
        if (widgetId > 0 && widgetWidth > 0 && widgetHeight > 0) {
            // Cell spans are converted to sizes of 74 per cell
            Bundle bundle = new Bundle();
            // Min and max are set to the same value, so both orientation paths in buildRemoteViews
            // see one size. For example, a 4 by 2 span gives 296 by 148, which dpToPx then
            // converts to pixels.
            bundle.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 74 * widgetHeight);
            bundle.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 74 * widgetWidth);
            bundle.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 74 * widgetHeight);
            bundle.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 74 * widgetWidth);
            appWidgetManager.updateAppWidgetOptions(widgetId, bundle);
            // Called directly so the widget is redrawn at once with the new options.
            onAppWidgetOptionsChanged(context, appWidgetManager, widgetId, bundle);
        }
    }

    private static RemoteViews createRemoteViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews widgetView = null;
        try {
            // If any Exception or OutOfMemoryError is thrown at full size, the build is retried
            // at scale 2. If that also throws, null is returned and passed straight to updateAppWidget.
            widgetView = buildRemoteViews(context, appWidgetManager, appWidgetId, 1);
        } catch (Exception | OutOfMemoryError e) {
            // Retry at half the size if rendering at full size fails
            try {
                widgetView = buildRemoteViews(context, appWidgetManager, appWidgetId, 2);
            } catch (Exception ex) {
                widgetView = null;
            }
        }
        return widgetView;
    }

    /**
     * Runs when the widget's size options change, and also from handleResize, and rebuilds that
     * one widget at the new size.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so standard widget actions still reach onUpdate and
        // onAppWidgetOptionsChanged. The check below only adds handling for the custom resize
        // action.
        super.onReceive(context, intent);
        if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
            handleResize(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each listed id gets a full rebuild, including the bitmap rendering, one after another.
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, createRemoteViews(context, appWidgetManager, appWidgetId));
        }
    }
}
