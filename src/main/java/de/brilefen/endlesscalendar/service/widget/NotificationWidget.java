/*
 * Renders the next few days' entries into one bitmap that a home-screen widget shows; tapping the
 * widget opens HomeActivity. onUpdate and onAppWidgetOptionsChanged both go through
 * buildViewsSafely to createViews, which works out the widget's pixel size and calls
 * createCalendarBitmap. That method gathers each day's entries with collectEvents, which draws on
 * schedules, custom dates, birthdays and important holidays and orders them with insertSorted. It
 * then paints the days one after another with drawDayEvents, in one column or split across two.
 * requestUpdate lets other code trigger a redraw by broadcasting the standard update action to
 * every instance of this widget.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.IconMapper;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.view.text.TextLayout;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthCalendarView;

import java.util.ArrayList;
import java.util.List;

public class NotificationWidget extends AppWidgetProvider
{
    /**
     * Draws one day's header and then one row per entry, starting at y, and returns the y just
     * below the last row drawn. Every row is as tall as the header, which is the title's text
     * height plus 5 dp. When small is false, a day with no entries is skipped. Nothing is drawn
     * when the header would not fit above h. The caller's list is borrowed for the placeholder row
     * and emptied again before returning.
     */
    private static int drawDayEvents(Context context, Canvas canvas, int x, int y, int w, int h, CalendarDate day, List eventsForDay, boolean compressLong, boolean small)
    {
        if(eventsForDay.size() == 0 && !small)
            return y;

        Paint p = new Paint();
        // Text size is 14 scaled pixels, so it follows the user's font scale setting as well as
        // screen density.
        p.setTextSize((int)(14f * context.getResources().getDisplayMetrics().scaledDensity));
        p.setAntiAlias(true);

        Rect bounds = new Rect();

        CalendarDay ce = new CalendarDay(day.getDayOfMonth(), day.getMonth(), "");
        String dateTitle = ce.getWeekdayShortName(day.getYear(), context) + ", " + ce.formatDate(day.getYear());
        p.getTextBounds(dateTitle, 0, dateTitle.length(), bounds);

        int padding = DisplayUtils.dpToPx(context, 5f);
        int h_header = bounds.height() + padding ;

        // The unchanged y returned here tells the caller that nothing was drawn for this day.
        if(y > h - h_header)
            return y;

        Bitmap bmpHeader = MonthCalendarView.drawableToBitmap(context.getResources().getDrawable(AppSettings.isBlackThemeWidget(context) ? R.drawable.day_header_dark : R.drawable.day_header), 255);
        canvas.drawBitmap(bmpHeader, new Rect(0, 0, bmpHeader.getWidth(), bmpHeader.getHeight()), new Rect(x, y, x + w, y + h_header), p);

        p.setColor(AppSettings.isBlackThemeWidget(context) ? Color.LTGRAY : Color.DKGRAY);
        // Centers the title in the column, but never starts it left of x when the title is wider
        // than w.
        canvas.drawText(dateTitle, Math.max(x, x + (float)w / 2.0f - (float)bounds.width() / 2.0f), y + h_header - padding / 2.0f - 2.0f, p);

        y += h_header;

        // An empty day still shows one placeholder row
        boolean fakeEvent = eventsForDay.size() == 0;
        // The placeholder goes into the caller's list so the loop below draws it like a real
        // entry.
        if(fakeEvent)
            eventsForDay.add(new CalendarDay(day.getDayOfMonth(), day.getMonth(), context.getString(R.string.empty)));

        for(Object obj : eventsForDay)
        {
            p.setColor(AppSettings.isBlackThemeWidget(context) ? Color.BLACK : Color.WHITE);
            p.setAlpha(240);
            // Paints a nearly opaque row background (alpha 240 of 255) in the theme colour, then
            // restores full alpha for the swatch, icon and text.
            canvas.drawRect(x, y, x + w, y + h_header, p);
            p.setAlpha(255);

            int pad = DisplayUtils.dpToPx(context, 1f);

            // In the wider layout, a square slot h_header wide at the row's left holds a colour
            // swatch, an icon or both, chosen by the entry's kind; the text below is shifted right
            // by that width.
            if(compressLong)
            {
                Integer color = null;
                Integer icon = null;

                CalendarDay item = (CalendarDay)obj;
                // Entries without a schedule come from collectEvents' other sources. A reminder
                // gets the holiday icon, a ranged custom date the vacation icon plus its dark
                // palette colour, a single custom date its own icon, and a birthday either the
                // birthday or the died icon.
                if(item.schedule == null)
                {
                    if(item.reminder != null)
                    {
                        icon = R.drawable.icon_holiday;
                    }
                    else if(item.holiday != null && item.holiday.getClass() == RangeEvent.class)
                    {
                        RangeEvent holiday = (RangeEvent) item.holiday;
                        if(holiday.isRange)
                        {
                            icon = R.drawable.icon_vacation;
                            color = ColorPalettes.getDarkColor(holiday.colorIndex);
                        }
                        else
                            icon = R.drawable.icon_customdate;
                    }
                    else if(item.holiday != null && item.holiday.getClass() == Event.class)
                    {
                        Event e = (Event)item.holiday;
                        // The died icon appears only in years after the death year: with deathYear
                        // Y it shows from Y+1 on, while year Y itself keeps the birthday icon.
                        icon = (e.deathYear > 0 && day.getYear() > e.deathYear) ? R.drawable.icon_died : R.drawable.icon_birthday;
                    }
                }
                else
                {
                    // colorIndex holds a schedule's colour index and iconIndex its icon category.
                    color = ColorPalettes.getLightColor(item.schedule.colorIndex);
                    icon = IconMapper.iconForCategory(item.schedule.iconIndex);
                }

                if(color != null)
                {
                    p.setColor(color);
                    canvas.drawRect(x + pad + padding / 2, y + pad, x + h_header + padding / 2 - pad, y + h_header - pad, p);
                }

                if(icon != null)
                {
                    Bitmap bmpIcon = MonthCalendarView.drawableToBitmap(context.getResources().getDrawable(icon), 255);
                    canvas.drawBitmap(bmpIcon, new Rect(0, 0, bmpIcon.getWidth(), bmpIcon.getHeight()), new Rect(x + pad + padding / 2, y + pad, x + h_header + padding / 2 - pad, y + h_header - pad), p);
                }
            }

            p.setColor(AppSettings.isBlackThemeWidget(context) ? Color.WHITE : Color.BLACK);

            // In the wider layout, x2 - x1 equals w minus the slot width; otherwise it equals w.
            int x1 = x + padding + (compressLong ? h_header : 0);
            int x2 = x1 + w - (compressLong ? h_header : 0);
            // Lifts the text box 2 scaled pixels above the row's top edge.
            int y1 = y - (int)(2f * context.getResources().getDisplayMetrics().scaledDensity);
            TextLayout.drawEllipsizedText(canvas, ((CalendarDay) obj).getLabel(day.getYear(), false), x1, x2, y1, y1 + h_header, p);

            y += h_header;
        }

        // Removes the placeholder so the caller's list is empty again, as it was on entry.
        if(fakeEvent)
            eventsForDay.clear();

        return y;
    }

    /**
     * Builds a w by h image of the next AppSettings.getWidgetDays dates, each at least one day
     * after the one before. When compress is set, it computes where the left column ends, then
     * draws every day with drawDayEvents, stacked in one or two columns. ARGB_4444 uses two bytes
     * per pixel, half of ARGB_8888.
     */
    private static Bitmap createCalendarBitmap(Context c, int w, int h, boolean compress, boolean compressLong)
    {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(b);

        int widgetDays = AppSettings.getWidgetDays(c);

        List<CalendarDate> dates = new ArrayList<CalendarDate>();
        List<List> eventsPerDay = new ArrayList<List>();

        for(int dayIdx = 0; dayIdx < widgetDays;dayIdx ++)
        {
            CalendarDate date;

            if(dayIdx == 0)
                date = new CalendarDate();
            else
            {
                date = new CalendarDate(dates.get(dayIdx - 1));
                date.addDays(1);
            }

            // Skip ahead up to 14 days to the next day with events
            List eventsForDay = collectEvents(c, date);
            // Each skipped day calls collectEvents again, so the search reaches at most 14 days
            // past the date it started from.
            for(int day = 0;eventsForDay.size() == 0 && day < 14;day ++)
            {
                date.addDays(1);
                eventsForDay = collectEvents(c, date);
            }

            // When nothing is found within the window, the date falls back to the day after the
            // previous one, or today for the first day. That keeps near dates on screen; this
            // day's list stays empty.
            if(eventsForDay.size() == 0)
            {
                if(dayIdx == 0)
                    date = new CalendarDate();
                else
                {
                    date = new CalendarDate(dates.get(dayIdx - 1));
                    date.addDays(1);
                }
            }

            // dates and eventsPerDay stay index-aligned, and both end up with widgetDays items.
            dates.add(date);
            eventsPerDay.add(eventsForDay);
        }

        int rightIdx = dates.size() - 1;
        // Needs widgetDays of at least one, since index 0 is read unconditionally.
        int left = eventsPerDay.get(0).size();
        int right = eventsPerDay.get(rightIdx).size();

        int leftIdx = 0;

        // Split the days between the left and right column by event count
        if(dates.size() > 2)
        {
            // Grows whichever side has fewer entries: the right side takes days from the end, the
            // left from the start, until they meet. E.g. counts 3,1,1,2: left 3 ≥ right 2, so
            // right takes index 2 (right 3); 3 ≥ 3 again, so right takes index 1 (right 4). The
            // loop stops with leftIdx 0, so only the first day goes left. With exactly two days,
            // leftIdx stays 0 and each day gets its own column.
            while(compress && leftIdx < rightIdx - 1)
            {
                if(left >= right)
                    right += eventsPerDay.get(--rightIdx).size();
                else
                    left += eventsPerDay.get(++leftIdx).size();
            }
        }

        // A single day has nothing to split, so it is drawn full width.
        if(dates.size() < 2 && compress)
            compress = false;

        int y_left = 0, y_right = 0;

        for(int dayIdx = 0; dayIdx < widgetDays;dayIdx ++)
        {
            // A day goes to the right column when it lies past leftIdx. It also goes right when
            // the left column has come within 12 dp (large screens) or 28 dp of the bottom, which
            // sends overflow to the right.
            boolean useRight = compress && (dayIdx > leftIdx || y_left >= h - DisplayUtils.dpToPx(c, DisplayUtils.isLargeScreen(c) ? 12 : 28));

            if(compress)
            {
                if(!useRight)
                    y_left = drawDayEvents(c, canvas, 0, y_left, w / 2 - 2, h, dates.get(dayIdx), eventsPerDay.get(dayIdx), compressLong, true) + 1;
                else
                    y_right = drawDayEvents(c, canvas, w / 2 + 2, y_right, w / 2 - 4, h, dates.get(dayIdx), eventsPerDay.get(dayIdx), compressLong, true) + 1;
            }
            else
                y_left = drawDayEvents(c, canvas, 0, y_left, w, h, dates.get(dayIdx), eventsPerDay.get(dayIdx), compressLong, true) + 1;
        }

        return b;
    }

    /**
     * Builds the views for one widget: a tap opens HomeActivity, and the image is rendered at
     * 1/count of the widget's size in each dimension. Size comes from the widget's options when
     * present, otherwise from the provider's declared minimum. If both give zero, the views carry
     * no image.
     */
    @TargetApi(16)
    private static RemoteViews createViews(Context c, AppWidgetManager widgetManager, int widgetId, int count)
    {
        RemoteViews views = new RemoteViews(c.getPackageName(), R.layout.widget);

        Intent intent = new Intent(c, HomeActivity.class);

        PendingIntent pi = PendingIntent.getActivity(c, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.calendarview, pi);

        int w = 0, h = 0;

        // getAppWidgetOptions exists only from API 16; older devices go straight to the fallback
        // below.
        if(Build.VERSION.SDK_INT >= 16)
        {
            Bundle options = widgetManager.getAppWidgetOptions(widgetId);

            if(options != null)
            {
                int w2 = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int h2 = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int w3 = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                int h3 = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

                // By launcher convention, portrait size is min width by max height, and landscape
                // is max width by min height (as in MonthCalendarWidget).
                if(DisplayUtils.isLandscape(c))
                {
                    // Option sizes are in dp and are converted to pixels for the bitmap.
                    w = DisplayUtils.dpToPx(c, w3);
                    h = DisplayUtils.dpToPx(c, h2);
                }
                else
                {
                    w = DisplayUtils.dpToPx(c, w2);
                    h = DisplayUtils.dpToPx(c, h3);
                }
            }
        }

        if(w == 0 || h == 0)
        {
            AppWidgetProviderInfo providerInfo = widgetManager.getAppWidgetInfo(widgetId);
            if(providerInfo != null)
            {
                w = providerInfo.minWidth;
                h = providerInfo.minHeight;
            }
        }

        if(w > 0 && h > 0)
        {
            // With count 2, both sides are halved; e.g. a 600 by 400 pixel widget yields a 300 by
            // 200 bitmap.
            int widgetCols = w / count;
            int widgetRows = h / count;

            // The two-column layout needs a bitmap wider than 200 dp, and the icon slot needs one
            // wider than 80 dp.
            Bitmap b = createCalendarBitmap(c, widgetCols, widgetRows, widgetCols > DisplayUtils.dpToPx(c, 200f), widgetCols > DisplayUtils.dpToPx(c, 80f));
            views.setImageViewBitmap(R.id.calendarview, b);
        }

        return views;
    }

    /**
     * Gathers every entry that falls on start's calendar day from four sources in turn: schedule
     * occurrences, custom dates and ranges, birthdays or death days, and important holidays. Each
     * entry is wrapped in a CalendarDay and placed with insertSorted. The time of day in start is
     * ignored.
     */
    private static List collectEvents(Context c, CalendarDate start)
    {
        List<CalendarDay> eventsForDay = new ArrayList<CalendarDay>();

        for(Schedule schedule : CalendarStore.getInstance(c).getDates())
        {
            if(schedule == null)
                continue;

            // Queries the whole day, from 00:00:00 to 23:59:59.
            List<Occurrence> occurrences = schedule.getOccurrencesBetween(new CalendarDate(start.getYear(), start.getMonth(), start.getDayOfMonth(), 0, 0, 0), new CalendarDate(start.getYear(), start.getMonth(), start.getDayOfMonth(), 23, 59, 59));
            for(Occurrence occurrence : occurrences)
            {
                // needsRefresh is checked against the current time; while it is true, this
                // schedule adds nothing. isOccurrenceOnDate then confirms the occurrence's date.
                if(!schedule.needsRefresh(new CalendarDate()) && Schedule.isOccurrenceOnDate(start.getYear(), start.getMonth(), start.getDayOfMonth(), occurrence, schedule))
                {
                    // rules is indexed by occurrence.index. Timed occurrences get their formatted
                    // time before the title, and all-day ones show only the title.
                    boolean hasTime = !schedule.rules.get(occurrence.index).isAllDay();

                    CalendarDay entry = new CalendarDay(occurrence.time.getDayOfMonth(), occurrence.time.getMonth(), (hasTime ? LocaleUtils.formatTime(occurrence.time, c) + " " : "") + schedule.title, schedule, occurrence.index);
                    insertSorted(eventsForDay, entry);
                }
            }
        }

        // getCustomDates() holds the custom dates and ranges (RangeEvent, customdate.dat).
        for(RangeEvent holiday : CalendarStore.getInstance(c).getCustomDates())
        {
            // Ranged entries match whenever they are active on the day. Single dates match on
            // month and day, every year from their start year on.
            if((holiday.isRange && holiday.isActiveOn(start.getYear(), start.getMonth(), start.getDayOfMonth())) || (!holiday.isRange && holiday.birthMonth == start.getMonth() && holiday.birthYear <= start.getYear() && holiday.birthDay == start.getDayOfMonth()))
            {
                CalendarDay entry = holiday.isRange ? new CalendarDay(holiday.birthDay, holiday.birthMonth, holiday.birthYear, holiday.formatTitle(start.getYear(), false), holiday) : new CalendarDay(holiday.birthDay, holiday.birthMonth, holiday.formatTitle(start.getYear(), false), holiday);
                insertSorted(eventsForDay, entry);
            }
        }

        // getBirthdays() holds the people's birthdays (Event, birthday.dat).
        for(Event birthday : CalendarStore.getInstance(c).getBirthdays())
        {
            CalendarDay entry = null;

            // When the death lies in an earlier year than start, or in start's year but before
            // that year's birthday, the birthday is replaced: only a death-day match adds an
            // entry, formatted with the died flag. Otherwise the birthday matches on month and day
            // from birthYear on.
            if(birthday.deathYear > 0 && (start.getYear() > birthday.deathYear || start.getYear() == birthday.deathYear && (birthday.deathMonth < birthday.birthMonth || birthday.deathMonth == birthday.birthMonth && birthday.deathDay < birthday.birthDay)))
            {
                if(birthday.deathMonth == start.getMonth() && birthday.deathYear <= start.getYear() && birthday.deathDay == start.getDayOfMonth())
                    entry = new CalendarDay(birthday.birthDay, birthday.birthMonth, birthday.formatTitle(start.getYear(), true), birthday);
            }
            else if(birthday.birthMonth == start.getMonth() && birthday.birthYear <= start.getYear() && birthday.birthDay == start.getDayOfMonth())
                    entry = new CalendarDay(birthday.birthDay, birthday.birthMonth, birthday.formatTitle(start.getYear(), false), birthday);

            if(entry != null)
                insertSorted(eventsForDay, entry);
        }

        // The holiday list is fetched for start's year, and only entries flagged important are
        // shown.
        for(CalendarEntry holiday : (List<CalendarEntry>) Holidays.getHolidays(start.getYear(), c, false))
        {
            if(!holiday.important)
                continue;

            if(holiday.month == start.getMonth() && holiday.day == start.getDayOfMonth())
            {
                CalendarDay ce = new CalendarDay(holiday.day, holiday.month, holiday.title, holiday);
                insertSorted(eventsForDay, ce);
            }
        }

        return eventsForDay;
    }

    /**
     * Renders one widget and pushes its views. The passed widgetManager goes to the builder, while
     * the push uses the instance from getInstance.
     */
    private static void updateWidget(Context c, AppWidgetManager widgetManager, int widgetId)
    {
        AppWidgetManager widgetManager2 = AppWidgetManager.getInstance(c);

        RemoteViews views = buildViewsSafely(c, widgetManager, widgetId);
        widgetManager2.updateAppWidget(widgetId, views);
    }

    /**
     * Broadcasts the standard update action to this provider with the ids of all its current
     * instances; super.onReceive hands it to onUpdate.
     */
    public static void requestUpdate(Context c)
    {
        ComponentName cn = new ComponentName(c, NotificationWidget.class);
        Intent intent = new Intent(c, NotificationWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(c).getAppWidgetIds(cn));
        c.sendBroadcast(intent);
    }

    @Override
    @TargetApi(16)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        updateWidget(context, appWidgetManager, appWidgetId);
    }

    // Turns a launcher resize broadcast (cell spans) into widget size options
    private void onResize(Context c, Intent intent)
    {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(c);

        // Missing extras default to 0, which the check below rejects.
        int widgetId = intent.getIntExtra("widgetId", 0);
        int spanX = intent.getIntExtra("widgetspanx", 0);
        int spanY = intent.getIntExtra("widgetspany", 0);

        if(widgetId > 0 && spanX > 0 && spanY > 0)
        {
            Bundle size = new Bundle();
            // Each span counts as 74 units for both min and max, e.g. a 4 by 2 span gives 296 wide
            // by 148 high. Because min and max are equal, createViews uses the same size in either
            // orientation.
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, spanY * 74);
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, spanX * 74);
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, spanY * 74);
            size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, spanX * 74);

            widgetManager.updateAppWidgetOptions(widgetId, size);
            // Calls the size-change handler directly so the widget redraws at the new size.
            onAppWidgetOptionsChanged(c, widgetManager, widgetId, size);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        super.onReceive(context, intent);

        // super.onReceive already dispatches the standard actions; only this resize action needs
        // handling here.
        if(intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE"))
            onResize(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Each id gets its own views, because the rendered size depends on that instance's
        // options.
        for(int widgetId : appWidgetIds)
        {
            appWidgetManager.updateAppWidget(widgetId, buildViewsSafely(context, appWidgetManager, widgetId));
        }
    }


	/**
	 * Inserts entry after every existing item with a smaller month, or with the same month and a
	 * title that sorts lower by String.compareTo. Day and year are not compared. An equal title
	 * puts the new entry before the existing one. E.g. titles B and D in one month with a new C:
	 * only B is smaller, so C lands at index 1.
	 */
	private static void insertSorted(List list, CalendarDay entry)
    {
        int position = 0;
        for(CalendarDay ce : (List<CalendarDay>)list)
        {
            if(ce.month < entry.month || ce.month == entry.month && ce.title.compareTo(entry.title) < 0)
                position = position + 1;
        }

        list.add(position, entry);
    }

    // Falls back to half the size if rendering at full size fails
    private static RemoteViews buildViewsSafely(Context c, AppWidgetManager widgetManager, int widgetId)
    {
        RemoteViews views;
        try
        {
            views = createViews(c, widgetManager, widgetId, 1);
        }
        catch(Exception | OutOfMemoryError e)
        {
            try
            {
                // A first failure, including running out of memory, retries at count 2, which
                // means half width and half height. This second attempt catches only Exception,
                // and on failure the views are null.
                views = createViews(c, widgetManager, widgetId, 2);
            }
            catch(Exception e2)
            {
                views = null;
            }
        }
        return views;
    }

}
