/*
 * Draws a timeline of timed schedule occurrences, one column per day next to a strip of hour
 * labels, and turns touches into taps, long presses, swipes and pinch zoom that it reports to a
 * TimeLineListener. onMeasure calls reloadEvents, which rebuilds the per-day event lists in
 * columns and widens the firstHour..lastHour range to fit them. measureHeight then sizes the view
 * from that range and scale, and onDraw maps times to pixels through timeToY over viewHeight.
 * drawEvents stores each card's rectangle in its event, so onTouchEvent hit-tests taps against
 * what was last drawn. A pinch changes scale, triggers a new layout, and is saved in AppSettings
 * when the gesture ends.
 */
package de.brilefen.endlesscalendar.gui.view.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.view.text.TextLayout;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.schedule.model.IconMapper;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.core.model.layout.CalendarEvent;
import de.brilefen.endlesscalendar.core.model.layout.OverlapGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeLineCalendarView extends View implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * First day shown; column i shows this date plus i days, and the next reloadEvents picks up
     * any change.
     */
    public int startYear;
    public int startMonth;
    public int startDay;
    public int defaultColumns;
    /**
     * Number of day columns; reloadEvents builds this many lists in columns, and onDraw and the
     * tap handler divide the width by it.
     */
    public int columnCount;
    /**
     * Visible hour range, both ends included; timeToY, measureHeight and the tap handler all
     * divide by lastHour - firstHour + 1.
     */
    public int firstHour;
    public int lastHour;
    /**
     * Size from the last onMeasure; timeToY and the column math use these rather than the view's
     * current size.
     */
    protected int viewWidth;
    protected int viewHeight;
    Context context;
    private Paint gridPaint;
    private Paint labelPaint;
    private Paint fillPaint;
    /**
     * Pointer position at ACTION_DOWN, the origin for the move threshold, swipe distance and tap
     * position.
     */
    int downX;
    int downY;
    /**
     * Cleared on ACTION_DOWN; when set, ACTION_UP ends the gesture without reporting a swipe or
     * tap.
     */
    boolean longPressed;
    TimeLineListener listener;
    private ScaleGestureDetector gestureDetector;
    /**
     * Zoom factor, clamped to 0.5..10 by onScale; when the parent does not fix the height, each
     * hour is 40dp times scale tall.
     */
    private float scale;
    /**
     * True between onScaleBegin and onScaleEnd; while it is set, onTouchEvent skips all other
     * gesture handling.
     */
    private boolean scaling;
    private final int modeNone = 0;
    private final int modeVertical = 1;
    private final int modeHorizontal = 2;
    private int touchMode;
    /**
     * One sorted list of CalendarEvent per day column, rebuilt while reloadEvents holds its lock.
     */
    List columns;
    /**
     * Runs longPressTask 700 ms after a touch goes down, unless a large move, a second pointer, a
     * cancel or a lift removes it first.
     */
    final Handler handler;
    Runnable longPressTask;

    /**
     * All three constructors set the same defaults and then call init, which replaces the default
     * scale of 1 with the saved zoom.
     */
    public TimeLineCalendarView(Context context) {
        super(context);

        viewWidth = 0;
        viewHeight = 0;

        scale = 1f;
        scaling = false;

        touchMode = modeNone;

        longPressed = false;
        startYear = 2015;
        startMonth = 1;
        startDay = 0;
        defaultColumns = 2;
        columnCount = 1;
        columns = new ArrayList();
        firstHour = 0;
        lastHour = 0;
        listener = null;
        handler = new Handler();
        longPressTask = new TimeLineLongPressTask(this);

        init(context);
    }

    public TimeLineCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        viewWidth = 0;
        viewHeight = 0;

        scale = 1f;
        scaling = false;

        touchMode = modeNone;

        longPressed = false;
        startYear = 2015;
        startMonth = 1;
        startDay = 0;
        defaultColumns = 2;
        columnCount = 1;
        columns = new ArrayList();
        firstHour = 0;
        lastHour = 0;
        listener = null;
        handler = new Handler();
        longPressTask = new TimeLineLongPressTask(this);

        init(context);
    }

    public TimeLineCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        viewWidth = 0;
        viewHeight = 0;

        scale = 1f;
        scaling = false;

        touchMode = modeNone;

        longPressed = false;
        startYear = 2015;
        startMonth = 1;
        startDay = 0;
        defaultColumns = 2;
        columnCount = 1;
        columns = new ArrayList();
        firstHour = 0;
        lastHour = 0;
        listener = null;
        handler = new Handler();
        longPressTask = new TimeLineLongPressTask(this);

        init(context);
    }

    /**
     * Spreads firstHour..lastHour evenly over viewHeight and returns the offset of the given time.
     * For example, viewHeight 680 with hours 6..22 (17 hours) gives 40px per hour, so 9:30 maps to
     * 40 * 3.5 = 140. The result is 0 until a measure has set viewHeight.
     */
    private int timeToY(int hour, int minute) {
        return (int) (((float) viewHeight / (lastHour - firstHour + 1))
                * ((hour - firstHour) + (minute / 60f)));
    }

    /**
     * Creates paints whose text sizes are scaled by the screen density, and registers this view as
     * its own scale gesture listener.
     */
    private void init(Context context) {
        setPadding(5, 5, 5, 5);

        this.context = context;

        gridPaint = new Paint();
        gridPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
        gridPaint.setAntiAlias(true);

        labelPaint = new Paint();
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        labelPaint.setAntiAlias(true);

        fillPaint = new Paint();

        gestureDetector = new ScaleGestureDetector(this.context, this);

        // Reads the saved zoom, so the first measure already uses it.
        scale = AppSettings.getTimelineZoom(context);
    }

    /**
     * Draws one day column's events. The current OverlapGroup is kept while the next event belongs
     * to it and is looked up again otherwise, so the walk follows the sorted order from
     * reloadEvents. Each event gets the share of the width set by its column within its group, and
     * its drawn rectangle is stored for hit tests.
     */
    private void drawEvents(Canvas canvas, List events, CalendarDate date, int left, int width) {
        OverlapGroup og = null;
        for (Object obj : events) {
            CalendarEvent evt = (CalendarEvent) obj;
            if (og != null && !og.contains(evt)) {
                og = null;
            }
            if (og == null) {
                og = OverlapGroup.of(events, evt);
            }
            int n = og.columnOf(evt);
            int m = og.columnCount();

            int startY = timeToY(evt.startHour, evt.startMinute);
            int endY = timeToY(evt.endHour, evt.endMinute);
            // short events get a minimum height for their text and touch area
            int bottomY = endY;
            boolean expand = false;
            // A card shorter than 25dp has its text box and touch bounds stretched to 25dp below
            // its start.
            if (endY - startY < DisplayUtils.dpToPx(context, 25)) {
                bottomY = startY + DisplayUtils.dpToPx(context, 25);
                expand = true;
            }

            // Width split: with width 300 and m 3, w is 100, so an event in column 1 spans from
            // left+100 to left+200.
            float w = (float) width / m;
            int startX = left + (int) (n * w);
            int endX = left + (int) (w * (n + 1));

            // text color
            labelPaint.setColor((AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK));
            labelPaint.setAlpha(255);

            // draw card
            fillPaint.setColor(ColorPalettes.getColor(evt.schedule.colorIndex));
            fillPaint.setAlpha(160);
            // The card covers only the real duration; just the text box and the stored bounds use
            // the stretched bottomY.
            canvas.drawRect(startX + 1, startY + 1, endX - 1, endY - 1, fillPaint);

            // draw icon
            int iconHeight = DisplayUtils.dpToPx(context, 18);
            // The icon sits in the card's lower right corner and is drawn only when the card is
            // taller than the icon.
            if (endY - startY > iconHeight) {
                Drawable drawable;
                if (evt.schedule.iconIndex > 0) {
                    drawable = getResources().getDrawable(IconMapper.iconForCategory(evt.schedule.iconIndex));
                } else {
                    drawable = getResources().getDrawable(R.drawable.day_schedule);
                }
                Bitmap bitmap = WholeDayCalendarView.toBitmap(drawable, 255);

                Rect bounds = new Rect(endX - iconHeight, endY - iconHeight, endX, endY);
                canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, gridPaint);
            }

            int padding = DisplayUtils.dpToPx(context, 2);
            int textLeft = startX + padding;
            // The text box is inset by padding on each side; for stretched short events the right
            // edge also gives up iconHeight.
            int textRight = textLeft + endX - startX - padding * 2 - (expand ? iconHeight : 0);
            int textTop = startY + padding;
            int textBottom = textTop + bottomY - startY - padding * 2;

            // draw text
            TextLayout.drawEllipsizedText(
                    canvas,
                    evt.title,
                    textLeft, textRight,
                    textTop, textBottom,
                    labelPaint
            );

            // The stored bounds include the stretch to the minimum height, so taps on the enlarged
            // area hit the event.
            evt.bounds = new Rect(startX, startY, endX, bottomY);
        }
    }

    /**
     * Takes the parent's size only for EXACTLY; every other mode gives width 0.
     */
    private int measureWidth(int pWidthMeasureSpec) {
        int result;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                result = widthSize;
                break;
            default:
                result = 0;
        }
        return result;
    }

    /**
     * Rebuilds one event list per visible day from all schedules in CalendarStore, keeping only
     * occurrences on that day whose rule is not all-day. It then recomputes the hour range. The
     * whole rebuild runs while holding the columns lock.
     */
    final void reloadEvents() {
        synchronized (columns) {
            columns.clear();

            for (int i = 0; i < columnCount; i++) {
                List events = new ArrayList();

                CalendarDate day = new CalendarDate(startYear, startMonth, startDay);
                day.addDays(i);
                CalendarDate endDay = new CalendarDate(day);
                endDay.setTimeOfDay(23, 59, 59);

                // Shortest event length in minutes, which shrinks as the zoom grows: scale 1 gives
                // 30, scale 2 gives 15, and scale 0.5 gives 60.
                int minimumDuration = (int) Math.round(30f / scale);

                for (Schedule entry : CalendarStore.getInstance(context).getDates()) {
                    if (entry == null) continue;
                    for (Occurrence occurrence : entry.getOccurrencesBetween(
                            new CalendarDate(day.getYear(), day.getMonth(),
                                    day.getDayOfMonth(), 0, 0, 0),
                            new CalendarDate(day.getYear(), day.getMonth(),
                                    day.getDayOfMonth(), 23, 59, 59))) {
                        // Each occurrence returned for the day's bounds is checked again with
                        // isOccurrenceOnDate before it is used.
                        if (Schedule.isOccurrenceOnDate(day.getYear(), day.getMonth(), day.getDayOfMonth(), occurrence, entry)
                                && !entry.rules.get(occurrence.index).isAllDay()) {
                            CalendarDate startTime = new CalendarDate(occurrence.time);
                            CalendarDate endTime;
                            // A rule shorter than the minimum ends at its own start hour and
                            // minute plus minimumDuration on the occurrence's date; for example, a
                            // 10-minute rule at 14:00 at scale 1 ends at 14:30.
                            if (entry.rules.get(occurrence.index).durationMinutes < minimumDuration) {
                                endTime = new CalendarDate(occurrence.time);
                                endTime.setTimeOfDay(entry.rules.get(occurrence.index).hour, entry.rules.get(occurrence.index).minute, 0);
                                endTime.addMinutes(minimumDuration);
                            } else {
                                endTime = entry.getEndTime(occurrence, new CalendarDate());
                            }
                            // An occurrence with no end time from getEndTime is left out.
                            if (endTime != null) {
                                CalendarEvent evt = new CalendarEvent(entry.title,
                                        startTime.getHour(), startTime.getMinute(), endTime.getHour(), endTime.getMinute(), entry, occurrence.index);
                                events.add(evt);
                            }
                        }
                    }
                }

                // Sorted by CalendarEvent's own ordering, the order in which drawEvents forms
                // overlap groups.
                Collections.sort(events);
                columns.add(events);
            }

            // The range starts at 6..22 and only grows; for example, an event from 5:10 to 23:30
            // widens it to 5..23. Only the end hour counts, and since lastHour is included, the
            // 23:30 end still falls inside the range.
            firstHour = 6;
            lastHour = 22;
            for (Object col : columns) {
                List events = (List) col;
                for (Object obj : events) {
                    CalendarEvent evt = (CalendarEvent) obj;
                    if (firstHour > evt.startHour) {
                        firstHour = evt.startHour;
                    }
                    if (lastHour < evt.endHour) {
                        lastHour = evt.endHour;
                    }
                }
            }
        }
    }

    /**
     * Unless the parent fixes the height, the content height is 40dp times scale per visible hour
     * plus the vertical padding, capped under AT_MOST. For example, 17 hours at scale 1 with 40dp
     * as 40px gives 680 plus padding 10, so 690.
     */
    private int measureHeight(int pHeightMeasureSpec) {
        int result;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
        int contentHeight;

        if (heightMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            return heightSize;
        } else {
            contentHeight = (DisplayUtils.dpToPx(context, 40 * scale) * (lastHour - firstHour + 1)) + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                //Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(contentHeight, heightSize);
            } else {
                result = contentHeight;
            }
        }
        return result;
    }

    /**
     * timeToY at minute 0; it is meaningful only after a measure has set viewHeight.
     */
    public int hourToY(int hour) {
        return timeToY(hour, 0);
    }

    /**
     * Starts a new thread running TimeLineRefreshTask on each call; nothing here waits for it or
     * stops it.
     */
    public void loadInBackground() {
        new Thread(new TimeLineRefreshTask(this)).start();
    }

    public void setListener(TimeLineListener listener) {
        this.listener = listener;
    }

    /**
     * Paints the grey label strip and one line and label per hour, adding half-hour lines at scale
     * 0.75 and above. For each day column it then draws a divider, the current-time line if the
     * column is today, and that column's events. listener.onRelease is called after every draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the background...
        gridPaint.setAntiAlias(true);

        int firstColumnWidth = DisplayUtils.dpToPx(context, 58);
        int col = (AppSettings.isBlackTheme(context) ? 80 : 220);
        gridPaint.setColor(Color.rgb(col, col, col));
        canvas.drawRect(0, 0, firstColumnWidth, viewHeight, gridPaint);
        // hour counts from 0, so the hour drawn is firstHour + hour.
        for (int hour = 0; hour < lastHour - firstHour + 1; hour++) {
            int hourHeight = DisplayUtils.dpToPx(context, 40 * scale);
            int hourY = timeToY(firstHour + hour, 0);
            int halfHourY = timeToY(firstHour + hour, 30);

            gridPaint.setColor(Color.GRAY);
            canvas.drawLine(0, hourY, viewWidth, hourY, gridPaint);

            if (scale >= .75) {
                gridPaint.setColor(AppSettings.isBlackTheme(context) ? Color.DKGRAY : Color.LTGRAY);
                canvas.drawLine(firstColumnWidth, halfHourY, viewWidth, halfHourY, gridPaint);
            }

            labelPaint.setColor(Color.GRAY);

            CalendarDate time = new CalendarDate(startYear, startMonth, startDay, hour + firstHour, 0, 0);
            // The label is placed half of 40dp*scale below its line rather than half of timeToY's
            // spacing, so the two agree only when the view has its content height.
            canvas.drawText(LocaleUtils.formatTime(time, context), DisplayUtils.dpToPx(context, 5), hourY + hourHeight / 2f, labelPaint);
        }

        // Day columns share the width right of the 58dp label strip equally; with more than one
        // column, events are inset 5dp from each side.
        int gutter = (int) ((viewWidth - firstColumnWidth) / (float) columnCount);
        int padding = (columnCount == 1 ? 0 : DisplayUtils.dpToPx(context, 5));
        for (int i = 0; i < columnCount; i++) {
            gridPaint.setColor(Color.GRAY);
            int left = firstColumnWidth + gutter * i;
            canvas.drawLine(left, 0, left, viewHeight, gridPaint);

            CalendarDate draw = new CalendarDate(startYear, startMonth, startDay);
            draw.addDays(i);

            // draw now indicator line if it's the current day
            CalendarDate now = new CalendarDate();
            // Year, month and day must all match, so the indicator appears only in the column for
            // today's date.
            if (draw.getYear() == now.getYear()) {
                if (draw.getMonth() == now.getMonth()) {
                    if (draw.getDayOfMonth() == now.getDayOfMonth()) {
                        int linePos = timeToY(now.getHour(), now.getMinute());
                        gridPaint.setColor(AppSettings.isBlackTheme(context) ? Color.YELLOW : Color.RED);
                        gridPaint.setStrokeWidth(3);
                        canvas.drawLine(left, linePos, left + gutter, linePos, gridPaint);
                        gridPaint.setStrokeWidth(1); // reset width
                        fillPaint.setColor(AppSettings.isBlackTheme(context) ? Color.YELLOW : Color.RED);
                        canvas.drawCircle(left, linePos, DisplayUtils.dpToPx(context, 3), gridPaint);
                    }
                }
            }

            // columns can hold fewer lists than columnCount if columnCount grew after the last
            // reload, so the index is checked.
            if (i < columns.size()) {
                drawEvents(canvas, (List) columns.get(i), draw, left + padding, gutter - padding * 2);
            }
        }

        if (listener != null) {
            listener.onRelease();
        }
    }

    /**
     * Events are reloaded first because the hour range they produce sets the content height; the
     * sizes are also kept in viewWidth and viewHeight for drawing and hit tests.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        reloadEvents();
        viewWidth = MeasureSpec.getSize(measureWidth(widthMeasureSpec));
        viewHeight = MeasureSpec.getSize(measureHeight(heightMeasureSpec));
        postInvalidate();
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Multiplies the running scale by the gesture factor, then clamps it; for example, scale 8
        // with factor 1.5 gives 12, which is clamped to 10. requestLayout then measures again,
        // which reloads events with the new minimum duration.
        scale *= scaleGestureDetector.getScaleFactor();
        if (scale < .5f) {
            scale = .5f;
        }
        if (scale > 10) {
            scale = 10;
        }
        requestLayout();
        if (listener != null) {
            listener.onZoom(scale);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        scaling = true;
        return true;
    }

    /**
     * The zoom is saved once per gesture, not on every scale step.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        scaling = false;
        AppSettings.setTimelineZoom(context, scale);
    }

    /**
     * Every event goes to the scale detector first, and nothing else runs during a pinch. A second
     * pointer cancels the long press and stops the parent intercepting. A single pointer goes down
     * and moves, then ends as a long press, swipe or tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (scaling) {
            return true;
        } else if (event.getPointerCount() > 1) {
            touchMode = modeNone;
            handler.removeCallbacks(longPressTask);
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = (int) event.getX();
                downY = (int) event.getY();
                longPressed = false;
                // Returning true on down keeps the rest of the gesture coming to this view.
                handler.postDelayed(longPressTask, 700);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moving more than 5dp along either axis cancels the pending long press.
                if (Math.abs(event.getX() - downX) > DisplayUtils.dpToPx(context, 5)
                        || Math.abs(event.getY() - downY) > DisplayUtils.dpToPx(context, 5)) {
                    handler.removeCallbacks(longPressTask);
                }
                // The mode is set once, on the first move where both deltas are above zero. When
                // deltaX is at least deltaY, the view claims the gesture from its parent and
                // stores modeVertical; otherwise it stores modeHorizontal.
                if (touchMode == modeNone) {
                    int deltaX = (int) Math.abs(event.getX() - downX);
                    int deltaY = (int) Math.abs(event.getY() - downY);
                    if (deltaX > 0 && deltaY > 0) {
                        if (deltaX < deltaY || deltaY <= 0) {
                            touchMode = modeHorizontal;
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            touchMode = modeVertical;
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A parent that takes over the gesture cancels the pending long press too.
                handler.removeCallbacks(longPressTask);
                touchMode = modeNone;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // After a long press, the lift only resets the mode and lets the parent intercept
                // again; no swipe or tap is reported.
                if (longPressed) {
                    touchMode = modeNone;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                handler.removeCallbacks(longPressTask);
                // A lift is horizontal when it moved further in x than in y. More than 50px right
                // reports onSwipePrevious and more than 50px left reports onSwipeNext; for
                // example, down at x 100 and up at x 180 with little y movement is a swipe to
                // previous.
                boolean vertical = Math.abs(event.getX() - downX) < Math.abs(event.getY() - downY);
                if (!vertical && event.getX() - 50 > downX) {
                    if (listener != null) {
                        listener.onSwipePrevious();
                    }
                } else if (!vertical && event.getX() + 50 < downX) {
                    if (listener != null) {
                        listener.onSwipeNext();
                    }
                } else if (Math.abs(event.getX() - downX) < 50
                                && Math.abs(event.getY() - downY) < 50) {
                    // Ending within 50px of the down point on both axes counts as a tap.
                    CalendarEvent entry = null;

                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    int firstColumnWidth = DisplayUtils.dpToPx(context, 58);
                    // For example, viewWidth 758, a 58px strip and 7 columns: x 358 gives percent
                    // 300/700, so column 3. Taps on the label strip give a negative value, which
                    // is clamped to column 0.
                    float percent = (x - firstColumnWidth) / (float) (viewWidth - firstColumnWidth);
                    int column = (int) Math.floor(columnCount * percent);
                    if (column < 0) {
                        column = 0;
                    }
                    List colEntries = column < columns.size() ? (List) columns.get(column) : new ArrayList();
                    // The last event whose stored bounds contain the point wins, which is the card
                    // drawn last.
                    for (Object obj : colEntries) {
                        CalendarEvent evt = (CalendarEvent) obj;

                        if (evt.containsPoint(x, y)) {
                            entry = evt;
                        }
                    }

                    if (listener != null) {
                        CalendarDate day = new CalendarDate(startYear, startMonth, startDay);
                        day.addDays(column);
                        if (entry != null) { // event clicked
                            // isInCorner, given the 18dp icon size, decides whether the tap is
                            // reported as a long click instead of a click.
                            if (entry.isInCorner(x, y, DisplayUtils.dpToPx(context, 18))) {
                                listener.onEntryLongClick(entry, new Occurrence(day, entry.ruleIndex));
                            } else {
                                listener.onEntryClick(entry, new Occurrence(day, entry.ruleIndex));
                            }
                        } else { // empty time slot clicked
                            // Hour from y with the visible hours spread over viewHeight, as in
                            // timeToY. For example, y 200 with 40px hours and firstHour 6 gives
                            // hour 11.
                            int hour = (int) Math.floor((float) y * (lastHour - firstHour + 1) / viewHeight);
                            listener.onScroll(day, hour + firstHour, 0);
                        }
                    }
                }
                // Every lift that was not a long press resets the mode and lets the parent
                // intercept again.
                touchMode = modeNone;
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        return true;
    }
}
