/*
 * Draws a whole year as a grid of twelve month tiles, three columns by four rows in portrait and
 * four by three in landscape, and turns swipes and taps on it into listener calls. reloadData
 * reads birthdays, custom dates, range events, holidays and schedules for the current year,
 * display mode and filters, and groups them into per-day maps keyed like "m3d14". onDraw calls
 * drawMonth once per month, and drawMonth reads those maps to pick each day cell's markers, bars
 * and text colour. Both reloadData and onDraw lock on schedulesByDay, so drawing never reads maps
 * that are half rebuilt. Set year, displayMode and the filters before a reload, because the maps
 * only hold data for the values they were built with.
 */
package de.brilefen.endlesscalendar.gui.view.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.util.calendar.DateUtils;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * A View that paints itself entirely in onDraw and handles its own touch gestures.
 */
public class YearCalendarView extends View {

    /**
     * Receives onNext, onPrevious and onScrolled from onTouchEvent; while it is null, gestures are
     * consumed but nothing is reported.
     */
    YearListener listener = null;

    /**
     * Horizontal position of the last ACTION_DOWN, compared at ACTION_UP to tell a swipe from a
     * tap.
     */
    private int touchDownX;
    /**
     * Set in onMeasure and split into month tiles by onDraw and onTouchEvent; they stay 0 until
     * the first measure pass.
     */
    protected int viewWidth = 0;
    protected int viewHeight = 0;

    /**
     * Used both to load data and to draw, so a change needs another reloadData before the maps
     * match it.
     */
    public int year = 2014;
    /**
     * Chooses which sources reloadData loads and drawMonth paints: normal takes birthdays, custom
     * dates, schedules and holidays; event takes range events and holidays; onceAYear takes
     * birthdays, custom dates and holidays.
     */
    public DayType displayMode = DayType.normal;
    /**
     * Compared only against Calendar.MONDAY; any other value is treated as a Sunday start for
     * columns, row count and weekend columns.
     */
    public int firstDayOfWeek = Calendar.MONDAY;
    /**
     * A negative value keeps all schedules; otherwise only schedules whose iconIndex equals it are
     * loaded.
     */
    public int scheduleFilter = -1;
    /**
     * A negative value keeps all range events in event mode; otherwise only events whose
     * colorIndex equals it are kept.
     */
    public int eventFilter = -1;

    /**
     * Shared by the frame, header, text and bitmap drawing, so drawMonth sets its colour, style
     * and underline again before each step that depends on them.
     */
    private Paint paint;
    /**
     * Fills the schedule bars and the range event bars.
     */
    private Paint dotPaint;

    Context context;

    // Monthly day information
    List holidays = null;
    /**
     * Fetched from CalendarStore only while it is null, so later reloads reuse the first list.
     */
    List scheduleList = null;
    /**
     * Maps a key such as "m3d14" to the birthday Event list for that day of the displayed year.
     */
    HashMap birthdaysByDay = new HashMap();
    /**
     * Range events for event mode; drawMonth asks each one with isActiveOn whether it covers the
     * day being drawn.
     */
    List events = new ArrayList();
    /**
     * Same key format as birthdaysByDay, holding RangeEvent lists.
     */
    HashMap customDatesByDay = new HashMap();
    HashMap holidaysByDay = new HashMap();
    /**
     * Also the lock object shared by reloadData and onDraw.
     */
    HashMap schedulesByDay = new HashMap();
    /**
     * Scratch list reused for each day: drawMonth clears it at the start of every day and fills it
     * with colorIndex values of active range events.
     */
    List eventIdsOfDay = new ArrayList();

    /**
     * YearCalendarView Constructor
     * @param context context
     * @param attrs Attribute Set
     */
    public YearCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor ends in initView, so both paints exist before the first draw.
        initView(context);
    }

    /**
     * YearCalendarView Constructor
     * @param context context
     * @param attrs Attribute Set
     * @param defStyle default style attribute
     */
    public YearCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * YearCalendarView Constructor
     * @param context context
     */
    public YearCalendarView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Returns the width depending on MeasureSpec
     * @param measureSpec MeasureSpec
     * @return width
     */
    private int measureWidth(int measureSpec) {
        // Only EXACTLY yields a size; AT_MOST and UNSPECIFIED give 0, so the layout has to give
        // this view an exact width.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                //  No known cases for this view
                return 0;

            case MeasureSpec.EXACTLY:
                return specSize;

            case MeasureSpec.UNSPECIFIED:
                //  No known cases for this view
                return 0;
        }
        return 0;
    }

    /**
     * Returns the height depending on MeasureSpec
     * @param measureSpec MeasureSpec
     * @return height
     */
    private int measureHeight(int measureSpec) {
        // Follows the same rule as measureWidth: only an EXACTLY spec gives a non-zero height.
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.AT_MOST:
                //  No known cases for this view
                return 0;
            case MeasureSpec.EXACTLY:
                return specSize;

            case MeasureSpec.UNSPECIFIED:
                //  No known cases for this view
                return 0;
        }
        return 0;
    }

    /**
     * Maps month numbers 1 to 12 to string resources, for example 3 to R.string.mar; any other
     * number gives an empty string.
     */
    public static String monthName(Context context, int month) {
        switch (month) {
            case 1:
                return context.getResources().getString(R.string.jan);
            case 2:
                return context.getResources().getString(R.string.feb);
            case 3:
                return context.getResources().getString(R.string.mar);
            case 4:
                return context.getResources().getString(R.string.apr);
            case 5:
                return context.getResources().getString(R.string.may);
            case 6:
                return context.getResources().getString(R.string.jun);
            case 7:
                return context.getResources().getString(R.string.jul);
            case 8:
                return context.getResources().getString(R.string.aug);
            case 9:
                return context.getResources().getString(R.string.sep);
            case 10:
                return context.getResources().getString(R.string.oct);
            case 11:
                return context.getResources().getString(R.string.nov);
            case 12:
                return context.getResources().getString(R.string.dec);
        }
        return "";
    }

    /**
     * Initializes the view with a nice padding of 5
     */
    private void initView(Context context) {
        setPadding(5, 5, 5, 5);
        this.context = context;
        paint = new Paint();
        // Text size scales with screen density, for example density 2 on a phone gives 2 * 10 = 20
        // px and density 2 on a tablet gives 32 px.
        paint.setTextSize(getResources().getDisplayMetrics().density * (DisplayUtils.isTablet(context) ? 16 : 10));
        dotPaint = new Paint();

    }

    /**
     * Draws one month tile whose top left corner is at x and y. A header band takes height / 7,
     * and the rest is split into weekRows rows and 7 columns, or 8 when week numbers are shown. It
     * reads the per-day maps, so the caller has to hold the schedulesByDay lock, as onDraw does.
     */
    private void drawMonth(Canvas canvas, int month, int x, int y, int width, int height) {

        // Any exception stops drawing of this month and is logged. The other months still draw,
        // since each call has its own try.
        try {

            Calendar calendarInstance = Calendar.getInstance();
            // Calendar months count from 0, so month 1 sets January; this instance supplies the
            // first row's week number and the day count.
            calendarInstance.set(year, month - 1, 1);

            // weekday column of the day currently drawn, 1..7
            int viewDay = firstWeekdayOffset(month);

            // Week numbers need the setting and also a tablet or landscape screen.
            boolean drawWeek = AppSettings.isWeekNumbers(context) && (DisplayUtils.isTablet(context) || DisplayUtils.isLandscape(context));

            // Example: a 300 px tile gives 300 / 8 = 37.5 px columns with the week column and 300
            // / 7 ≈ 42.86 px without it.
            float dayWidth = (float) width / (drawWeek ? daysPerWeek() + 1 : daysPerWeek());
            int headerHeight = height / 7;
            // The division is on ints before the float assignment, so a 400 px tile with 5 rows
            // gives header 57 and (400 - 57) / 5 = 68, not 68.6.
            float dayHeight = (height - headerHeight) / weekRows(month);

            // draw frame and header
            paint.setColor(getResources().getColor(AppSettings.isBlackTheme(context) ? R.color.dark_primary : R.color.primary));
            paint.setStyle(Paint.Style.FILL);
            // Fills the header band in the theme's primary colour before the frame lines and title
            // go on top.
            canvas.drawRect(x, y, x + width, y + headerHeight, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK);

            paint.setColor(AppSettings.isBlackTheme(context) ? Color.BLACK : Color.WHITE);
            // The four frame lines use the colour opposite to the text colour of the theme.
            canvas.drawLine(x, y, x + width, y, paint);
            canvas.drawLine(x, y, x, y + height, paint);
            canvas.drawLine(x + width, y, x + width, y + height, paint);
            canvas.drawLine(x, y + height, x + width, y + height, paint);

            paint.setColor(AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK);

            // draw header
            String monthText = monthName(context, month) + " " + year;
            Rect monthTextBounds = new Rect();
            Rect bounds = new Rect();
            paint.getTextBounds(monthText, 0, monthText.length(), monthTextBounds);
            paint.getTextBounds("X", 0, 1, bounds);

            Calendar today = Calendar.getInstance();
            // Underlines the title only for the current month; the underline stays on the shared
            // paint until it is turned off again.
            paint.setUnderlineText(year == today.get(Calendar.YEAR) && month == (today.get(Calendar.MONTH) + 1));
            paint.setColor(AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK);

            paint.setStyle(Paint.Style.FILL);
            // The title is centred horizontally on its own bounds; vertical centring uses the
            // height of "X", so letters that reach below the line do not move it.
            canvas.drawText(monthText, Math.round(x + width / 2.0f - monthTextBounds.width() / 2.0f), Math.round(y + headerHeight / 2f + bounds.height() / 2f), paint);

            // Week of the first day of the month, printed in the first row and incremented at each
            // row break.
            int week = calendarInstance.get(Calendar.WEEK_OF_YEAR);
            if (drawWeek) {
                paint.setColor(getResources().getColor(AppSettings.isBlackTheme(context) ? R.color.dark_primary : R.color.primary));
                paint.setStyle(Paint.Style.FILL);
                // The week column is filled over the full tile height, covering the left end of
                // the header band.
                canvas.drawRect(x, y, x + dayWidth, y + height, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK);

                paint.setColor(AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK);
                paint.setStyle(Paint.Style.FILL);
                paint.setUnderlineText(false);
                Rect weekNumBounds = new Rect();
                paint.getTextBounds("" + week, 0, ("" + week).length(), weekNumBounds);
                canvas.drawText("" + week, Math.round(x + dayWidth / 2.0f - weekNumBounds.width() / 2.0f), Math.round(y + 0 + headerHeight + dayHeight / 2f + weekNumBounds.height() / 2f), paint);
            }

            // draw content
            int daysInMonth = calendarInstance.getActualMaximum(Calendar.DATE);

            // Vertical offset of the current row below the header; it grows by dayHeight at each
            // row break.
            float additionalPixelsFromPreviousWeek = 0;
            for (int i = 1; i <= daysInMonth; i++) {
                // With the week column, day column 1 to 7 starts at viewDay * dayWidth, leaving
                // column 0 free; without it, at (viewDay - 1) * dayWidth. Example: viewDay 3 with
                // dayWidth 40 gives 120 or 80.
                float spaceBehindX = (viewDay - (drawWeek ? 0 : 1)) * dayWidth;

                // The list is a field shared by all days, so entries from the previous day must go
                // before this one is checked.
                eventIdsOfDay.clear();

                // days dropped by the Gregorian calendar reform
                if (year == 1582 && month == 10 && i == 5) {
                    i = 15;
                }

                // options holds drawable resource ids, each shown in its own vertical slice of the
                // cell; dotColors holds palette indices for schedule bars.
                List options = new ArrayList();
                List dotColors = new ArrayList();

                // Each source found for the day overwrites type, and its final value picks the
                // text colour.
                DayType type = DayType.normal;

                // Only the first birthday entry counts: it gives the death marker if this is the
                // death day in or after the death year, no marker before the birth year (res 0 is
                // never added), and the birthday marker otherwise.
                if (birthdaysByDay.get("m" + month + "d" + i) != null && (displayMode == DayType.birthday || displayMode == DayType.normal || displayMode == DayType.onceAYear)) {
                    for (Event aEvent : (List<Event>) birthdaysByDay.get("m" + month + "d" + i)) {
                        type = DayType.birthday;
                        int res;
                        if (aEvent.deathYear > 0 && year >= aEvent.deathYear && aEvent.deathMonth == month && aEvent.deathDay == i) {
                            res = AppSettings.isBlackTheme(context) ? R.drawable.day_died_dark : R.drawable.day_died;
                        } else {
                            if (aEvent.birthYear > 0 && year < aEvent.birthYear) {
                                res = 0;
                            } else {
                                res = AppSettings.isBlackTheme(context) ? R.drawable.day_birthday_dark : R.drawable.day_birthday;
                            }
                        }
                        if (!options.contains(res) && res > 0) {
                            options.add(res);
                        }
                        // only the first entry of the day is used
                        break;
                    }
                }

                // In event mode only the range events active on this day are collected; the other
                // modes add the custom date marker instead.
                if (displayMode == DayType.customdate || displayMode == DayType.event || displayMode == DayType.normal || displayMode == DayType.onceAYear) {
                    if (displayMode == DayType.event) {
                        for (RangeEvent aEvent : (List<RangeEvent>) events) {
                            if (aEvent.isActiveOn(year, month, i)) {
                                // colorIndex values are later used as palette indices for the event
                                // bars.
                                eventIdsOfDay.add(aEvent.colorIndex);
                            }
                        }
                    } else if (customDatesByDay.get("m" + month + "d" + i) != null && (displayMode == DayType.customdate || displayMode == DayType.normal || displayMode == DayType.onceAYear)) {
                        for (RangeEvent aEvent : (List<RangeEvent>) customDatesByDay.get("m" + month + "d" + i)) {
                            type = DayType.customdate;
                            int res = AppSettings.isBlackTheme(context) ? R.drawable.day_customdate_dark : R.drawable.day_customdate;
                            if (!options.contains(res)) {
                                options.add(res);
                            }
                        }
                    }
                }

                // Schedules reserve a day_empty slot; that slot later gets the normal background,
                // the coloured bars and then the day_empty bitmap over them.
                if (schedulesByDay.get("m" + month + "d" + i) != null && (displayMode == DayType.schedule || displayMode == DayType.normal)) {
                    for (Schedule aSchedule : (List<Schedule>) schedulesByDay.get("m" + month + "d" + i)) {
                        type = DayType.schedule;
                        if (!options.contains(R.drawable.day_empty)) {
                            options.add(R.drawable.day_empty);
                        }
                        // On phones, more than five schedules on a day collapse into a single dot
                        // colour 1 instead of one per colorIndex.
                        if (schedulesByDay.get("m" + month + "d" + i) != null && ((List<Schedule>) schedulesByDay.get("m" + month + "d" + i)).size() > 5 && !DisplayUtils.isTablet(context)) {
                            dotColors.add(1);
                            break;
                        }
                        // There is one dot per distinct colorIndex, so schedules that share a
                        // colorIndex share a bar.
                        if (!dotColors.contains(aSchedule.colorIndex)) {
                            dotColors.add(aSchedule.colorIndex);
                        }
                    }
                }

                // A weekend column replaces whatever type the earlier sources set, so the text
                // colour follows the weekend branch and a holiday can still be applied below.
                if (isWeekendDay(viewDay)) {
                    type = DayType.weekday;
                }

                if (displayMode == DayType.holiday || displayMode == DayType.normal || displayMode == DayType.event || displayMode == DayType.onceAYear) {
                    // Holidays apply only if no birthday, custom date or schedule claimed the day,
                    // except in onceAYear mode, where they always apply.
                    if (holidaysByDay.get("m" + month + "d" + i) != null && ((type != DayType.birthday && type != DayType.customdate && type != DayType.schedule) || displayMode == DayType.onceAYear)) {
                        for (CalendarEntry aEntry : (List<CalendarEntry>) holidaysByDay.get("m" + month + "d" + i)) {
                            if (type == DayType.holiday) {
                                continue;
                            }
                            type = aEntry.type;
                            int res = AppSettings.isBlackTheme(context) ? R.drawable.day_holiday_dark : R.drawable.day_holiday;
                            if (!options.contains(res)) {
                                options.add(res);
                            }
                            // only the first entry of the day is used
                            break;
                        }
                    }
                }

                // Only used when the date is valid; invalid dates draw no cell but still move the
                // column and row counters.
                int textColor = Color.BLACK;

                if (DateUtils.isValidDate(year, month, i)) {

                    if (type == DayType.birthday) {
                        textColor = AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK;
                    } else if (type == DayType.holiday) {
                        textColor = AppSettings.isBlackTheme(context) ? Color.WHITE : Color.RED;
                    } else if (type == DayType.customdate) {
                        textColor = AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLUE;;
                    } else if (type == DayType.event) {
                        textColor = AppSettings.isBlackTheme(context) ? Color.WHITE : Color.RED;
                    } else if (type == DayType.schedule) {
                        textColor = AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK;
                    } else if (type == DayType.weekday) {
                        textColor = AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK;
                        // The weekend background is added only when no other marker fills the
                        // cell.
                        if (options.size() == 0) {
                            options.add(AppSettings.isBlackTheme(context) ? R.drawable.day_weekend_dark : R.drawable.day_weekend);
                        }
                    } else {
                        // A plain day gets grey text unless range events are active on it, and
                        // then black.
                        textColor = eventIdsOfDay.size() > 0 ? Color.BLACK : Color.GRAY;
                        options.add(AppSettings.isBlackTheme(context) ? R.drawable.day_normal_dark : R.drawable.day_normal);
                    }

                    // Background bitmap drawn under the schedule bars in the day_empty slot.
                    Drawable backgroundDrawable = getResources().getDrawable(AppSettings.isBlackTheme(context) ? R.drawable.day_normal_dark : R.drawable.day_normal);
                    Bitmap b = MonthCalendarView.toBitmap(backgroundDrawable, 255);

                    int optionIndex = 0;
                    // With n options, slice k covers dayWidth / n * k to dayWidth / n * (k + 1) of
                    // the cell and takes the same share of its bitmap. Example: dayWidth 40 and
                    // two markers give 0 to 20 from the first bitmap's left half and 20 to 40 from
                    // the second's right half.
                    for (Object o : options) {
                        Drawable d = getResources().getDrawable((Integer) o);
                        Bitmap b2 = MonthCalendarView.toBitmap(d, 255);

                        RectF newDimens = new RectF((dayWidth / (float) options.size() * optionIndex) + spaceBehindX, additionalPixelsFromPreviousWeek + headerHeight, (dayWidth / (float) options.size() * optionIndex) + spaceBehindX + dayWidth / options.size(), additionalPixelsFromPreviousWeek + dayHeight + headerHeight);

                        // The slice was computed relative to the tile, so it is shifted to the
                        // tile's position on the canvas.
                        newDimens.offset((float) x, (float) y);

                        Rect rect = new Rect(Math.round(newDimens.left), Math.round(newDimens.top), Math.round(newDimens.right), Math.round(newDimens.bottom));
                        Rect rect2 = new Rect(Math.round((b2.getWidth() / (float) options.size()) * optionIndex), 0, Math.round((b2.getWidth() / (float) options.size()) * (optionIndex + 1)), b2.getHeight());


                        if ((Integer) o == R.drawable.day_empty) {
                            canvas.drawBitmap(b, rect2, rect, paint);
                            int dotIndex = 0;
                            for (Integer aDotColor : (List<Integer>)dotColors) {
                                // The slice width is split evenly among the schedule colours;
                                // alpha 130 keeps the bars partly transparent.
                                float woffset = (rect.left + (float)rect.width() / (float)dotColors.size() * dotIndex);
                                float roffset = woffset + (float)rect.width() / (float)dotColors.size();
                                Rect r3 = new Rect(Math.round(woffset), Math.round(rect.top), Math.round(roffset), Math.round(rect.bottom));

                                dotPaint.setColor(ColorPalettes.getLightColor(aDotColor));
                                dotPaint.setAlpha(130);
                                canvas.drawRect(r3, dotPaint);
                                dotIndex++;
                            }
                        }
                        canvas.drawBitmap(b2, rect2, rect, paint);


                        optionIndex++;
                    }

                    paint.setColor(textColor);

                    paint.setStrikeThruText(false);
                    paint.setUnderlineText(false);

                    // Range events are drawn as full-width bands stacked vertically, each
                    // dayHeight / n high. Example: 3 events with dayHeight 60 give bands 0 to 20,
                    // 20 to 40 and 40 to 60, each starting 1 px lower. They cover the markers, and
                    // the day number is drawn over them.
                    if (eventIdsOfDay.size() > 0) {
                        int i2 = 0;
                        for (Integer aColor : (List<Integer>) eventIdsOfDay) {
                            dotPaint.setColor(ColorPalettes.getDarkColor(aColor));
                            float woffset = (x + spaceBehindX);
                            float roffset = woffset + dayWidth;
                            float hoffset = (y + additionalPixelsFromPreviousWeek + headerHeight + (i2 * dayHeight) / eventIdsOfDay.size());
                            float hmax = (y + additionalPixelsFromPreviousWeek + headerHeight + ((i2 + 1) * dayHeight) / eventIdsOfDay.size());
                            Rect r = new Rect(Math.round(woffset), Math.round(hoffset + 1), Math.round(roffset), Math.round(hmax));
                            canvas.drawRect(r, dotPaint);
                            i2++;
                        }
                    }

                    // draw day number
                    paint.setStyle(Paint.Style.FILL);
                    Rect dayNumBounds = new Rect();
                    paint.getTextBounds("" + i, 0, ("" + i).length(), dayNumBounds);
                    // Centres the day number in its cell, using the bounds of its own digits.
                    canvas.drawText("" + i, Math.round(x + spaceBehindX + dayWidth / 2.0f - dayNumBounds.width() / 2.0f), Math.round(y + additionalPixelsFromPreviousWeek + headerHeight + dayHeight / 2f + dayNumBounds.height() / 2f), paint);

                    // Today gets a red outline 1 dp wide whose right and bottom edges sit 1 dp
                    // inside the cell; the stroke width goes back to 0 afterwards so later lines
                    // are not thickened.
                    if (today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == (month - 1) && today.get(Calendar.DAY_OF_MONTH) == i) {
                        float cx = x + spaceBehindX;
                        float cy = y + additionalPixelsFromPreviousWeek + headerHeight;
                        paint.setColor(Color.RED);
                        paint.setStrokeWidth(DisplayUtils.dpToPx(context, 1));
                        canvas.drawLine(cx, cy + 1, cx + dayWidth - DisplayUtils.dpToPx(context, 1), cy + 1, paint);
                        canvas.drawLine(cx, cy + 1, cx, cy + dayHeight - DisplayUtils.dpToPx(context, 1), paint);
                        canvas.drawLine(cx + dayWidth - DisplayUtils.dpToPx(context, 1), cy, cx + dayWidth - DisplayUtils.dpToPx(context, 1), cy + dayHeight - DisplayUtils.dpToPx(context, 1), paint);
                        canvas.drawLine(cx, cy + dayHeight - DisplayUtils.dpToPx(context, 1), cx + dayWidth - DisplayUtils.dpToPx(context, 1), cy + dayHeight - DisplayUtils.dpToPx(context, 1), paint);
                        paint.setStrokeWidth(0);
                    }

                    paint.setColor(AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK);

                }

                // A row break happens after the last column only if another valid day of this
                // month follows, so no empty row is added after the last day.
                if (viewDay == daysPerWeek() && (i < daysInMonth && DateUtils.isValidDate(year, month, i + 1))) {

                    additionalPixelsFromPreviousWeek += (dayHeight);

                    week++;
                    // January's first row can carry the previous year's week, for example 53; the
                    // next row would then be 54, which is reset to 1. A January starting in week 1
                    // never goes above 6, so it is unaffected.
                    if (month == 1 && week > 10) {
                        week = 1;
                    }

                    paint.setColor(AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setUnderlineText(false);
                    Rect weekNumBounds = new Rect();
                    paint.getTextBounds("" + week, 0, ("" + week).length(), weekNumBounds);
                    canvas.drawText("" + week, Math.round(x + dayWidth / 2.0f - weekNumBounds.width() / 2.0f), Math.round(y + additionalPixelsFromPreviousWeek + headerHeight + dayHeight / 2f + weekNumBounds.height() / 2f), paint);
                }

                // viewDay runs 1 to 7 and wraps back to 1 after the last column.
                viewDay++;

                if (viewDay > 7) {
                    viewDay -= 7;
                }

            }
        } catch (Exception e) {
            Log.e("YearCalendarView", "Drawing month " + month + " failed", e);
        }
    }

    private int daysPerWeek() {
        return 7;
    }

    /**
     * Row count is the number of cells before day 1 plus the days in the month, divided by 7 and
     * rounded up. With the weekday read as 1 for Monday to 7 for Sunday: a 31-day month starting
     * Wednesday under a Monday start gives ceil((2 + 31) / 7) = 5 rows. Under a Sunday start a
     * month beginning on Sunday would count 7 leading cells, so one row is removed again.
     */
    private int weekRows(int month) {
        int cutOrigin = firstDayOfWeek == Calendar.MONDAY ? DateUtils.getMondayBasedWeekday(year, month, 1) - 1 : DateUtils.getMondayBasedWeekday(year, month, 1);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);

        int rows = (int) (Math.ceil((cutOrigin + calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) / (float) daysPerWeek()));

        if (firstDayOfWeek == Calendar.SUNDAY && calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            rows--;
        }

        return rows;
    }

    /**
     * Column of day 1: under a Monday start it is the Monday-based weekday itself; under a Sunday
     * start Sunday (7) becomes 1 and every other day moves one column right.
     */
    private int firstWeekdayOffset(int month) {
        if (firstDayOfWeek == Calendar.MONDAY) {
            return DateUtils.getMondayBasedWeekday(year, month, 1);
        } else {
            int offset = DateUtils.getMondayBasedWeekday(year, month, 1);
            if (offset == 7) {
                return 1;
            }
            return offset + 1;
        }
    }

    /**
     * The weekend columns are 6 and 7 under a Monday start and 1 and 7 under a Sunday start,
     * matching the column numbers from firstWeekdayOffset.
     */
    private boolean isWeekendDay(int dayOfWeekStartingOnMonday) {
        if (firstDayOfWeek == Calendar.MONDAY) {
            return dayOfWeekStartingOnMonday == 6 || dayOfWeekStartingOnMonday == 7;
        } else {
            return dayOfWeekStartingOnMonday == 1 || dayOfWeekStartingOnMonday == 7;
        }
    }

    /**
     * Rebuilds every per-day map for the current year, display mode and filters while holding the
     * lock onDraw also takes, so it can run on a background thread. Holidays are fetched for the
     * year in all modes, but they are only put into holidaysByDay in the modes checked below.
     */
    final void reloadData() {
        synchronized (schedulesByDay) {

            Holidays.reset();
            holidays = Holidays.getHolidays(year, context, false);

            if (scheduleList == null) {
                scheduleList = CalendarStore.getInstance(context).getDates();
            }

            CalendarStore calendarStore = CalendarStore.getInstance(context);

            birthdaysByDay.clear();
            if (displayMode == DayType.birthday || displayMode == DayType.normal || displayMode == DayType.onceAYear) {
                for (Event aEvent : (List<Event>) calendarStore.getBirthdays()) {

                    // A death counts only if its year is known and not after the displayed year;
                    // the death day is then always added.
                    boolean hasActualDeathYear = aEvent.deathYear > 0 && aEvent.deathYear <= year;
                    boolean diedInTheSameYear = false;
                    boolean birthAfterDeathInTheSameYear = false;

                    if (hasActualDeathYear) {
                        CalendarDate birthCompareDate = new CalendarDate(aEvent.deathYear, aEvent.deathMonth, aEvent.deathDay);
                        CalendarDate deathCompareDate = new CalendarDate(aEvent.deathYear, aEvent.birthMonth, aEvent.birthDay);
                        // Compares the date built from the death month and day with the one built
                        // from the birth month and day, both in the death year; a negative result
                        // means the death came first in that year.
                        diedInTheSameYear = birthCompareDate.compareDate(deathCompareDate) < 0;
                    }

                    if (hasActualDeathYear) {
                        String key = "m" + aEvent.deathMonth + "d" + aEvent.deathDay;
                        List<Event> dateList = (List<Event>) birthdaysByDay.get(key);
                        if (dateList == null) {
                            dateList = new ArrayList<Event>();
                        }
                        dateList.add(aEvent);
                        birthdaysByDay.put(key, dateList);
                    }

                    // The birthday is added when no death counts yet, when alsoShowBirthday is
                    // set, or in the death year if the birthday came first. Example: born 10 June
                    // and died 3 March of the displayed year means no birthday entry; died 20
                    // August means both entries.
                    if (!hasActualDeathYear || (aEvent.alsoShowBirthday
                            || (hasActualDeathYear && aEvent.deathYear == year && !diedInTheSameYear))) {

                        // A birthYear of 0 or less shows the birthday in every year; otherwise not
                        // before the birth year.
                        if (aEvent.birthYear <= 0 || year >= aEvent.birthYear) {
                            String key = "m" + aEvent.birthMonth + "d" + aEvent.birthDay;
                            List<Event> dateList = (List<Event>) birthdaysByDay.get(key);
                            if (dateList == null) {
                                dateList = new ArrayList<Event>();
                            }
                            dateList.add(aEvent);
                            birthdaysByDay.put(key, dateList);
                        }
                    }
                }
            }

            events.clear();
            customDatesByDay.clear();
            if (displayMode == DayType.customdate || displayMode == DayType.event || displayMode == DayType.normal || displayMode == DayType.onceAYear) {
                for (RangeEvent aDate : (List<RangeEvent>) calendarStore.getCustomDates()) {
                    // In event mode only range entries are kept, filtered by eventFilter; in the
                    // other modes only non-range entries whose birthYear is not after the
                    // displayed year go into customDatesByDay.
                    if (displayMode == DayType.event && aDate.isRange) {
                        if (eventFilter < 0 || aDate.colorIndex == eventFilter) {
                            events.add(aDate);
                        }
                    } else {
                        if (displayMode == DayType.customdate || displayMode == DayType.normal || displayMode == DayType.onceAYear) {
                            if (!aDate.isRange && aDate.birthYear <= year) {
                                String key = "m" + aDate.birthMonth + "d" + aDate.birthDay;
                                List<RangeEvent> dateList = (List<RangeEvent>) customDatesByDay.get(key);
                                if (dateList == null) {
                                    dateList = new ArrayList<RangeEvent>();
                                }
                                dateList.add(aDate);
                                customDatesByDay.put(key, dateList);
                            }
                        }
                    }
                }
            }

            holidaysByDay.clear();
            if (displayMode == DayType.holiday || displayMode == DayType.normal || displayMode == DayType.event || displayMode == DayType.onceAYear) {
                for (CalendarEntry aEntry : (List<CalendarEntry>) holidays) {
                    String key = "m" + aEntry.month + "d" + aEntry.day;
                    List<CalendarEntry> dayList = (List<CalendarEntry>) holidaysByDay.get(key);
                    if (dayList == null) {
                        dayList = new ArrayList<CalendarEntry>();
                    }
                    dayList.add(aEntry);
                    holidaysByDay.put(key, dayList);
                }
            }

            schedulesByDay.clear();
            if (displayMode == DayType.schedule || displayMode == DayType.normal) {
                for (Schedule aSchedule : (List<Schedule>) scheduleList) {
                    // A negative scheduleFilter keeps every iconIndex. Null entries are skipped.
                    if (aSchedule == null || (scheduleFilter >= 0 && aSchedule.iconIndex != scheduleFilter)) {
                        // ignore it
                        continue;
                    }
                    // Each occurrence covers durationMinutes / 1440 days, at least 1, so 2880
                    // minutes fills the start day and the next one and 90 minutes fills only the
                    // start day.
                    for (Occurrence aOcc : (List<Occurrence>) aSchedule.getOccurrencesBetween(new CalendarDate(year, 1, 1), new CalendarDate(year, 12, 31, 23, 59, 59))) {
                        // Keeps only occurrences whose start time falls in the displayed year.
                        if (aOcc.time.getYear() == year) {
                            int dateSpan = Math.max(1, aSchedule.rules.get(aOcc.index).durationMinutes / 1440);
                            CalendarDate aDate = new CalendarDate(aOcc.time);
                            for (; dateSpan > 0; dateSpan--) {
                                String key = "m" + aDate.getMonth() + "d" + aDate.getDayOfMonth();
                                List<Schedule> dateList = (List<Schedule>) schedulesByDay.get(key);
                                if (dateList == null) {
                                    dateList = new ArrayList<Schedule>();
                                }
                                dateList.add(aSchedule);
                                schedulesByDay.put(key, dateList);
                                // The date advances only between days of the span, so it is not
                                // moved after the last one.
                                if (dateSpan > 1) {
                                    aDate.addDays(1);
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Each call starts a new thread; overlapping reloads wait on the schedulesByDay lock and run
     * one after another.
     */
    public void startReloadAsync() {
        Thread t = new Thread(new YearRefreshTask(this));
        t.start();
    }

    public void setListener(YearListener yearListener) {
        listener = yearListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        canvas.drawColor(getResources().getColor(AppSettings.isBlackTheme(context) ? R.color.dark_background : R.color.background));
        // Example: a 1080 x 1600 portrait view gives 360 x 400 px tiles.
        int width = (viewWidth / (DisplayUtils.isLandscape(context) ? 4 : 3));
        int height = (viewHeight / (DisplayUtils.isLandscape(context) ? 3 : 4));
        // Holds the same lock as reloadData so the per-day maps are not rebuilt while drawn.
        synchronized (schedulesByDay) {
            for (int i = 0; i < 12; i++) {
                // Month i + 1 goes to column i % columns and row i / columns; in portrait, i = 7
                // gives column 1, row 2, which is August.
                drawMonth(canvas, i + 1, (i % (DisplayUtils.isLandscape(context) ? 4 : 3)) * width, (int)Math.floor(i / (DisplayUtils.isLandscape(context) ? 4 : 3)) * height, width, height);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth  = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);

        viewWidth  = MeasureSpec.getSize(measuredWidth);
        viewHeight = MeasureSpec.getSize(measuredHeight);

        // Stores the measured size that onDraw and onTouchEvent split into tiles.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN is what makes the matching ACTION_UP reach this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = (int)event.getX();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A move of more than 50 px is a swipe: rightwards calls onNext and leftwards calls
            // onPrevious. Example: down at 100 and up at 200 calls onNext.
            if (event.getX() - 50 > touchDownX) {
                if (listener != null) {
                    listener.onNext();
                }
            } else if (event.getX() + 50 < touchDownX) {
                if (listener != null) {
                    listener.onPrevious();
                }
            } else {
                // A single tap.
                int width = (viewWidth / (DisplayUtils.isLandscape(context) ? 4 : 3));
                int height = (viewHeight / (DisplayUtils.isLandscape(context) ? 3 : 4));
                // A tap is mapped to a tile and then to a month number. Example: in portrait with
                // 360 x 400 tiles, a tap at (500, 850) gives column 1, row 2 and month 2 * 3 + 1 +
                // 1 = 8.
                int clickX = (int)Math.floor(event.getX() / width);
                int clickY = (int)Math.floor(event.getY() / height);

                if (clickX >= 0 && clickY >= 0 && clickX < (DisplayUtils.isLandscape(context) ? 4 : 3) && clickY < (DisplayUtils.isLandscape(context) ? 3 : 4) && listener != null) {
                    listener.onScrolled(clickY * (DisplayUtils.isLandscape(context) ? 4 : 3) + clickX + 1, year);
                }
            }
        }
        // ACTION_UP and other actions return the result of the base View handling.
        return super.onTouchEvent(event);

    }

}
