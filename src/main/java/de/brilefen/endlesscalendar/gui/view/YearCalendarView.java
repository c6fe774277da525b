/*
 * Draws a whole year as a grid of twelve small month calendars and turns swipes and taps into
 * navigation calls on a CalendarListener. onDraw first calls loadCalendarData, which rebuilds
 * lookup maps keyed by month and day from the repositories for the current year and displayMode.
 * It then calls drawMonth once per month, and drawMonth reads those maps to pick each day's type,
 * background icons, color bands and text color. The fields year, displayMode and weekStart are
 * public, and every redraw reads them again. onTouchEvent uses the same grid arithmetic as onDraw
 * to map a tap to a month number.
 */
package de.brilefen.endlesscalendar.gui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.EventRepository;
import unnamed.Preferences;
import unnamed.ColorHelper;
import unnamed.DeviceHelper;
import unnamed.DateTime;
import unnamed.CalendarUtils;
import unnamed.CustomDate;
import unnamed.Birthday;
import unnamed.Holiday;
import unnamed.DayType;
import unnamed.HolidayProvider;
import unnamed.NotificationEvent;
import unnamed.CalendarListener;

/**
 * Custom View that renders a year overview; layout needs exact width and height specs, because
 * other specs resolve to zero.
 */
public class YearCalendarView
  extends View
{
  protected int viewWidth = 0;
  protected int viewHeight = 0;
  Context context;
  public int year = 2014;
  
  CalendarListener listener;
  private int touchStartX;
  /**
   * Selects which categories are loaded and drawn; normal shows birthdays, custom dates, holidays
   * and schedules together, while event mode draws color bands from eventList.
   */
  public DayType displayMode = DayType.holiday;
  
  private Paint paint;
  private Paint markerPaint;
  /**
   * A value of 2 selects the first weekday layout used by getFirstDayOffset, getWeekCount and
   * isWeekend; any other value selects the shifted layout.
   */
  public int weekStart = 2;
  /**
   * Reloaded for the shown year on every loadCalendarData call.
   */
  List holidays = null;
  /**
   * Loaded once and then kept, so later changes in the repository are not seen by this view
   * instance.
   */
  List schedules = null;
  /**
   * Maps a key such as "m3d14" to the list of items on that month and day; the other maps below
   * use the same key format.
   */
  HashMap birthdayMap = new HashMap();
  
  List eventList = new ArrayList();
  HashMap customDateMap = new HashMap();
  HashMap holidayMap = new HashMap();
  HashMap scheduleMap = new HashMap();
  
  /**
   * Per-day scratch list of event colors, cleared at the start of each day in drawMonth.
   */
  List dayMarkers = new ArrayList();
  
  public YearCalendarView(Context context)
  {
    super(context);
    initialize(context);
  }
  
  public YearCalendarView(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
    initialize(context);
  }
  
  public YearCalendarView(Context context, AttributeSet attributeSet, int defStyle)
  {
    super(context, attributeSet, defStyle);
    initialize(context);
  }
  
  /**
   * Returns the spec size only for an EXACTLY spec, so wrap_content or unspecified layouts give a
   * width of zero.
   */
  private int resolveWidth(int measureSpec)
  {
    int mode = View.MeasureSpec.getMode(measureSpec);
    int size = View.MeasureSpec.getSize(measureSpec);
    return mode != View.MeasureSpec.EXACTLY ? 0 : size;
  }
  
  /**
   * Rebuilds the four lookup maps and eventList from scratch, so stale entries from a previous
   * year or mode never survive a redraw; it must run before drawMonth reads the maps.
   */
  private void loadCalendarData()
  {
    HolidayProvider.init();
    this.holidays = HolidayProvider.getHolidays(this.year, this.context);
    if (this.schedules == null) {
      this.schedules = EventRepository.getInstance(this.context).getSchedules();
    }
    EventRepository repository = EventRepository.getInstance(this.context);
    this.birthdayMap.clear();
    // Birthdays are keyed only by month and day, so each birthday appears in every year shown.
    if ((this.displayMode == DayType.birthday) || (this.displayMode == DayType.normal)) {
      for (Birthday birthday : (List<Birthday>) repository.getBirthdays())
      {
        String key = "m" + birthday.month + "d" + birthday.day;
        List list = (List) this.birthdayMap.get(key);
        if (list == null) {
          list = new ArrayList();
        }
        list.add(birthday);
        this.birthdayMap.put(key, list);
      }
    }
    this.eventList.clear();
    this.customDateMap.clear();
    if ((this.displayMode == DayType.customdate) || (this.displayMode == DayType.event) || (this.displayMode == DayType.normal)) {
      for (CustomDate customDate : (List<CustomDate>) repository.getCustomDates())
      {
        // In event mode, event-flagged custom dates go to eventList and are tested day by day
        // through occursOn, not through a key.
        if ((this.displayMode == DayType.event) && (customDate.isEvent))
        {
          this.eventList.add(customDate);
          continue;
        }
        // only dates that already exist in the shown year
        if (((this.displayMode != DayType.customdate) && (this.displayMode != DayType.normal)) || (customDate.isEvent) || (customDate.year > this.year)) {
          continue;
        }
        String key = "m" + customDate.month + "d" + customDate.day;
        List list = (List) this.customDateMap.get(key);
        if (list == null) {
          list = new ArrayList();
        }
        list.add(customDate);
        this.customDateMap.put(key, list);
      }
    }
    this.holidayMap.clear();
    if ((this.displayMode == DayType.holiday) || (this.displayMode == DayType.normal)) {
      for (Holiday holiday : (List<Holiday>) this.holidays)
      {
        String key = "m" + holiday.month + "d" + holiday.day;
        List list = (List) this.holidayMap.get(key);
        if (list == null) {
          list = new ArrayList();
        }
        list.add(holiday);
        this.holidayMap.put(key, list);
      }
    }
    this.scheduleMap.clear();
    if ((this.displayMode == DayType.schedule) || (this.displayMode == DayType.normal)) {
      // A schedule with a null date is ignored in both branches below.
      for (NotificationEvent schedule : (List<NotificationEvent>) this.schedules)
      {
        if ((schedule.recurring) && (schedule.getDate() != null))
        {
          // expand recurring schedules up to the end of the shown year
          for (DateTime occurrence : (List<DateTime>) schedule.getOccurrences(new DateTime(this.year, 12, 31, 23, 59, 59))) {
            if (occurrence.getYear() == this.year)
            {
              String key = "m" + occurrence.getMonth() + "d" + occurrence.getDay();
              List list = (List) this.scheduleMap.get(key);
              if (list == null) {
                list = new ArrayList();
              }
              list.add(schedule);
              this.scheduleMap.put(key, list);
            }
          }
          continue;
        }
        // A non-recurring schedule is shown only in the year of its own date.
        if ((schedule.getDate() != null) && (schedule.getDate().getYear() == this.year))
        {
          String key = "m" + schedule.getDate().getMonth() + "d" + schedule.getDate().getDay();
          List list = (List) this.scheduleMap.get(key);
          if (list == null) {
            list = new ArrayList();
          }
          list.add(schedule);
          this.scheduleMap.put(key, list);
        }
      }
    }
  }
  
  /**
   * Shared by all three constructors so every instance gets the same padding and paints.
   */
  private void initialize(Context context)
  {
    setPadding(5, 5, 5, 5);
    this.context = context;
    this.paint = new Paint();
    Paint localPaint = this.paint;
    float density = getResources().getDisplayMetrics().density;
    // Text size is given in density-independent units, for example 10 × 2.0 density = 20 px on a
    // phone.
    localPaint.setTextSize((DeviceHelper.isTablet(context) ? 16 : 10) * density);
    this.markerPaint = new Paint();
  }
  
  private int resolveHeight(int measureSpec)
  {
    int mode = View.MeasureSpec.getMode(measureSpec);
    int size = View.MeasureSpec.getSize(measureSpec);
    return mode != View.MeasureSpec.EXACTLY ? 0 : size;
  }
  
  private int getDaysInWeek()
  {
    return 7;
  }
  
  /**
   * Counts the rows a month needs: leading empty cells plus the days in the month (Calendar field
   * 5 is DAY_OF_MONTH), divided by 7 and rounded up. For example, 3 leading cells and 31 days give
   * ceil(34 / 7) = 5 rows.
   */
  private int getWeekCount(int month)
  {
    int leadingDays = this.weekStart == 2 ? CalendarUtils.getWeekday(this.year, month, 1) - 1 : CalendarUtils.getWeekday(this.year, month, 1);
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.set(this.year, month - 1, 1);
    int weeks = (int)Math.ceil((leadingDays + localCalendar.getActualMaximum(5)) / 7.0F);
    // In the non-2 layout, a month whose first day is Calendar DAY_OF_WEEK 1 uses one row fewer
    // than the formula gives.
    return this.weekStart == 1 && localCalendar.get(7) == 1 ? weeks - 1 : weeks;
  }
  
  /**
   * Draws one month into the rectangle (left, top, width, height): a filled header with the title,
   * a border, then one cell per day. Cell x positions are kept relative to left, and rowOffset
   * tracks the current row.
   */
  private void drawMonth(Canvas canvas, int month, int left, int top, int width, int height)
  {
    Calendar monthCalendar = Calendar.getInstance();
    monthCalendar.set(this.year, month - 1, 1);
    int dayOfWeek = getFirstDayOffset(month);
    // Geometry example: width 210 and height 280 with 5 rows give cellWidth 30, headerHeight 40
    // and rowHeight (280 − 40) / 5 = 48.
    float cellWidth = width / 7.0F;
    int headerHeight = height / 7;
    int rowHeight = (height - headerHeight) / getWeekCount(month);
    float rowOffset = 0.0F;
    this.paint.setColor(getResources().getColor(Preferences.isDarkTheme(this.context) ? 2131165245 : 2131165236));
    this.paint.setStyle(Paint.Style.FILL);
    canvas.drawRect(left, top, left + width, top + headerHeight, this.paint);
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setColor(Preferences.isDarkTheme(this.context) ? -1 : -16777216);
    this.paint.setColor(Preferences.isDarkTheme(this.context) ? -16777216 : -1);
    canvas.drawLine(left, top, left + width, top, this.paint);
    canvas.drawLine(left, top, left, top + height, this.paint);
    canvas.drawLine(left + width, top, left + width, top + height, this.paint);
    canvas.drawLine(left, top + height, left + width, top + height, this.paint);
    this.paint.setColor(Preferences.isDarkTheme(this.context) ? -1 : -16777216);
    String monthName = "";
    // Picks the title string resource for months 1 to 12; any other value leaves the title as just
    // the year.
    switch (month)
    {
    case 1: 
      monthName = getResources().getString(2131427382);
      break;
    case 2: 
      monthName = getResources().getString(2131427383);
      break;
    case 3: 
      monthName = getResources().getString(2131427384);
      break;
    case 4: 
      monthName = getResources().getString(2131427385);
      break;
    case 5: 
      monthName = getResources().getString(2131427386);
      break;
    case 6: 
      monthName = getResources().getString(2131427387);
      break;
    case 7: 
      monthName = getResources().getString(2131427388);
      break;
    case 8: 
      monthName = getResources().getString(2131427389);
      break;
    case 9: 
      monthName = getResources().getString(2131427390);
      break;
    case 10: 
      monthName = getResources().getString(2131427391);
      break;
    case 11: 
      monthName = getResources().getString(2131427392);
      break;
    case 12: 
      monthName = getResources().getString(2131427393);
      break;
    default: 
      break;
    }
    String title = monthName + " " + this.year;
    Rect letterBounds = new Rect();
    Rect titleBounds = new Rect();
    this.paint.getTextBounds(title, 0, title.length(), titleBounds);
    this.paint.getTextBounds("X", 0, 1, letterBounds);
    Calendar today = Calendar.getInstance();
    // The title is underlined only for the current month of the current year (Calendar MONTH is
    // zero-based, hence the + 1).
    this.paint.setUnderlineText((this.year == today.get(1)) && (month == today.get(2) + 1));
    this.paint.setColor(Preferences.isDarkTheme(this.context) ? -1 : -16777216);
    canvas.drawText(title, Math.round(left + width / 2.0F - titleBounds.width() / 2.0F), Math.round(letterBounds.height() / 2.0F + (top + headerHeight / 2.0F)), this.paint);
    int daysInMonth = monthCalendar.getActualMaximum(5);
    // dayOfWeek starts at the month's first column and wraps from 7 back to 1 after each day,
    // which moves the cell one column to the right.
    for (int day = 1; day <= daysInMonth; day++)
    {
      float cellLeft = (dayOfWeek - 1) * cellWidth;
      this.dayMarkers.clear();
      // days dropped by the Gregorian calendar reform
      if ((this.year == 1582) && (month == 10) && (day == 5)) {
        day = 15;
      }
      // Icons listed here are drawn side by side as vertical slices of the cell, in the order they
      // were added.
      List icons = new ArrayList();
      DayType dayType = DayType.normal;
      // Only the first birthday on a day is looked at; one is enough to set the type and add the
      // icon.
      if ((this.birthdayMap.get("m" + month + "d" + day) != null) && ((this.displayMode == DayType.birthday) || (this.displayMode == DayType.normal)))
      {
        Iterator iterator = ((List) this.birthdayMap.get("m" + month + "d" + day)).iterator();
        if (iterator.hasNext())
        {
          Birthday birthday = (Birthday) iterator.next();
          dayType = DayType.birthday;
          int icon;
          if (Preferences.isDarkTheme(this.context)) {
            icon = 2130837577;
          } else {
            icon = 2130837576;
          }
          if (!icons.contains(icon)) {
            icons.add(Integer.valueOf(icon));
          }
        }
      }
      // Later categories overwrite dayType, so the order birthday, custom date, schedule gives a
      // schedule the last word for text color.
      if ((this.displayMode == DayType.customdate) || (this.displayMode == DayType.event) || (this.displayMode == DayType.normal)) {
        if (this.displayMode == DayType.event)
        {
          for (CustomDate event : (List<CustomDate>) this.eventList) {
            if (event.occursOn(this.year, month, day)) {
              this.dayMarkers.add(Integer.valueOf(event.color));
            }
          }
        }
        else if ((this.customDateMap.get("m" + month + "d" + day) != null) && ((this.displayMode == DayType.customdate) || (this.displayMode == DayType.normal)))
        {
          Iterator iterator = ((List) this.customDateMap.get("m" + month + "d" + day)).iterator();
          if (iterator.hasNext())
          {
            CustomDate customDate = (CustomDate) iterator.next();
            dayType = DayType.customdate;
            int icon;
            if (Preferences.isDarkTheme(this.context)) {
              icon = 2130837579;
            } else {
              icon = 2130837578;
            }
            if (!icons.contains(icon)) {
              icons.add(Integer.valueOf(icon));
            }
          }
        }
      }
      if ((this.scheduleMap.get("m" + month + "d" + day) != null) && ((this.displayMode == DayType.schedule) || (this.displayMode == DayType.normal)))
      {
        Iterator iterator = ((List) this.scheduleMap.get("m" + month + "d" + day)).iterator();
        if (iterator.hasNext())
        {
          NotificationEvent schedule = (NotificationEvent) iterator.next();
          dayType = DayType.schedule;
          if (!icons.contains(2130837589)) {
            icons.add(Integer.valueOf(2130837589));
          }
        }
      }
      // A weekend column overrides any earlier type. Because the holiday check below only rejects
      // birthday, custom date and schedule, a weekend holiday still takes the holiday type.
      if (isWeekend(dayOfWeek)) {
        dayType = DayType.weekday;
      }
      if (((this.displayMode == DayType.holiday) || (this.displayMode == DayType.normal)) && (this.holidayMap.get("m" + month + "d" + day) != null) && (dayType != DayType.birthday) && (dayType != DayType.customdate) && (dayType != DayType.schedule))
      {
        Iterator iterator = ((List) this.holidayMap.get("m" + month + "d" + day)).iterator();
        // The loop stops after the first holiday and copies its type, so several holidays on one
        // day still add one icon.
        while (iterator.hasNext())
        {
          Holiday holiday = (Holiday) iterator.next();
          if (dayType != DayType.holiday)
          {
            dayType = holiday.type;
            int icon;
            if (Preferences.isDarkTheme(this.context)) {
              icon = 2130837586;
            } else {
              icon = 2130837585;
            }
            if (!icons.contains(icon)) {
              icons.add(Integer.valueOf(icon));
            }
            break;
          }
        }
      }
      // Dates rejected by CalendarUtils.isValidDate get no drawing, but the loop still advances
      // the column.
      if (CalendarUtils.isValidDate(this.year, month, day))
      {
        int textColor;
        if (dayType == DayType.birthday) {
          textColor = Preferences.isDarkTheme(this.context) ? -1 : -16777216;
        } else if (dayType == DayType.holiday) {
          textColor = Preferences.isDarkTheme(this.context) ? -1 : -65536;
        } else if (dayType == DayType.customdate) {
          textColor = Preferences.isDarkTheme(this.context) ? -1 : -16776961;
        } else if (dayType == DayType.event) {
          textColor = Preferences.isDarkTheme(this.context) ? -1 : -65536;
        } else if (dayType == DayType.schedule) {
          textColor = Preferences.isDarkTheme(this.context) ? -1 : -16777216;
        } else if (dayType == DayType.weekday) {
          if (icons.size() == 0) {
            icons.add(Integer.valueOf(Preferences.isDarkTheme(this.context) ? 2130837592 : 2130837591));
          }
          textColor = Preferences.isDarkTheme(this.context) ? -1 : -16777216;
        } else {
          textColor = this.dayMarkers.size() > 0 ? -16777216 : -7829368;
          icons.add(Integer.valueOf(Preferences.isDarkTheme(this.context) ? 2130837588 : 2130837587));
        }
        Bitmap background = CalendarView.drawableToBitmap(getResources().getDrawable(Preferences.isDarkTheme(this.context) ? 2130837588 : 2130837587));
        int iconIndex = 0;
        // each icon fills an equal vertical slice of the day cell
        for (Integer iconId : (List<Integer>) icons)
        {
          int resourceId = iconId;
          Bitmap iconBitmap = CalendarView.drawableToBitmap(getResources().getDrawable(resourceId));
          // Slice example: cellWidth 30 with 2 icons gives the second icon x from cellLeft + 15 to
          // cellLeft + 30, and the source rect takes the matching right half of that icon's
          // bitmap.
          float sliceLeft = cellWidth / icons.size() * iconIndex + cellLeft;
          float sliceRight = cellWidth / icons.size() + sliceLeft;
          Rect target = new Rect(Math.round(sliceLeft + left), Math.round(top + rowOffset + headerHeight), Math.round(sliceRight + left), Math.round(top + rowOffset + headerHeight + rowHeight));
          int sourceLeft = Math.round((float) iconBitmap.getWidth() / icons.size() * iconIndex);
          int sourceRight = Math.round((float) iconBitmap.getWidth() / icons.size() * (iconIndex + 1));
          if (resourceId == 2130837589)
          {
            // schedule slice gets the plain background with a translucent yellow tint
            canvas.drawBitmap(background, new Rect(sourceLeft, 0, sourceRight, iconBitmap.getHeight()), target, this.paint);
            this.markerPaint.setColor(-256);
            this.markerPaint.setAlpha(130);
            canvas.drawRect(target, this.markerPaint);
          }
          canvas.drawBitmap(iconBitmap, new Rect(sourceLeft, 0, sourceRight, iconBitmap.getHeight()), target, this.paint);
          iconIndex++;
        }
        this.paint.setColor(textColor);
        this.paint.setStrikeThruText(false);
        this.paint.setUnderlineText(false);
        // Bands are drawn after the icons and before the day number, so they cover the icons and
        // the text stays on top.
        if (this.dayMarkers.size() > 0)
        {
          int markerIndex = 0;
          // one horizontal color band per event
          for (Integer markerColor : (List<Integer>) this.dayMarkers)
          {
            this.markerPaint.setColor(ColorHelper.getColor(markerColor));
            // Band example: rowHeight 30 with 3 markers gives vertical ranges 1–10, 11–20 and
            // 21–30 from the row top; the + 1 keeps the first band off the row's top edge.
            canvas.drawRect(new Rect(Math.round(left + cellLeft), Math.round(top + rowOffset + headerHeight + (float) (markerIndex * rowHeight) / this.dayMarkers.size() + 1.0F), Math.round(left + cellLeft + cellWidth), Math.round(top + rowOffset + headerHeight + (float) ((markerIndex + 1) * rowHeight) / this.dayMarkers.size())), this.markerPaint);
            markerIndex++;
          }
        }
        this.paint.setStyle(Paint.Style.FILL);
        Rect dayBounds = new Rect();
        this.paint.getTextBounds(String.valueOf(day), 0, String.valueOf(day).length(), dayBounds);
        int textX = Math.round(left + cellLeft + cellWidth / 2.0F - dayBounds.width() / 2.0F);
        // Adding half the text height to the cell's vertical midpoint centers the digit on its
        // baseline.
        int textY = Math.round(dayBounds.height() / 2.0F + (top + rowOffset + headerHeight + rowHeight / 2.0F));
        canvas.drawText(String.valueOf(day), textX, textY, this.paint);
        // Compares with today using Calendar YEAR, zero-based MONTH and DAY_OF_MONTH; the frame's
        // right and bottom edges are pulled in by 1 dp so they stay inside the cell.
        if ((today.get(1) == this.year) && (today.get(2) == month - 1) && (today.get(5) == day))
        {
          // red frame around today
          this.paint.setColor(-65536);
          this.paint.setStrokeWidth(DeviceHelper.dpToPx(this.context, 1.0F));
          canvas.drawLine(left + cellLeft, 1.0F + (top + rowOffset + headerHeight), left + cellLeft + cellWidth - DeviceHelper.dpToPx(this.context, 1.0F), 1.0F + (top + rowOffset + headerHeight), this.paint);
          canvas.drawLine(left + cellLeft, 1.0F + (top + rowOffset + headerHeight), left + cellLeft, top + rowOffset + rowHeight + headerHeight - DeviceHelper.dpToPx(this.context, 1.0F), this.paint);
          canvas.drawLine(left + cellLeft + cellWidth - DeviceHelper.dpToPx(this.context, 1.0F), headerHeight + (top + rowOffset), left + cellLeft + cellWidth - DeviceHelper.dpToPx(this.context, 1.0F), top + rowOffset + rowHeight + headerHeight - DeviceHelper.dpToPx(this.context, 1.0F), this.paint);
          canvas.drawLine(left + cellLeft, top + rowOffset + headerHeight + rowHeight - DeviceHelper.dpToPx(this.context, 1.0F), left + cellLeft + cellWidth - DeviceHelper.dpToPx(this.context, 1.0F), top + rowOffset + rowHeight + headerHeight - DeviceHelper.dpToPx(this.context, 1.0F), this.paint);
          this.paint.setStrokeWidth(0.0F);
        }
        this.paint.setColor(Preferences.isDarkTheme(this.context) ? -1 : -16777216);
      }
      // move to the next row after the last day of a week
      rowOffset = (dayOfWeek == getDaysInWeek()) && (day < daysInMonth) && (CalendarUtils.isValidDate(this.year, month, day + 1)) ? rowHeight + rowOffset : rowOffset;
      dayOfWeek++;
      if (dayOfWeek > 7) {
        dayOfWeek -= 7;
      }
    }
  }
  
  /**
   * Returns the column (1 to 7) of the month's first day. In layout 2 it is the getWeekday value
   * itself; otherwise that value shifts by one and 7 wraps to 1.
   */
  private int getFirstDayOffset(int month)
  {
    int offset = 1;
    if (this.weekStart == 2)
    {
      offset = CalendarUtils.getWeekday(this.year, month, 1);
    }
    else
    {
      int weekday = CalendarUtils.getWeekday(this.year, month, 1);
      if (weekday != 7) {
        offset = weekday + 1;
      }
    }
    return offset;
  }
  
  /**
   * Works on column numbers, not weekday numbers: columns 6 and 7 in layout 2, or columns 1 and 7
   * in the other layout.
   */
  private boolean isWeekend(int dayOfWeek)
  {
    boolean weekend = false;
    if (this.weekStart == 2)
    {
      if ((dayOfWeek == 6) || (dayOfWeek == 7)) {
        weekend = true;
      }
    }
    else if ((dayOfWeek == 1) || (dayOfWeek == 7)) {
      weekend = true;
    }
    return weekend;
  }
  
  public void setNavigationListener(CalendarListener listener)
  {
    this.listener = listener;
  }
  
  /**
   * Each draw reloads all data and then lays the months out in a grid of 4 columns × 3 rows in
   * landscape or 3 × 4 in portrait.
   */
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    this.paint.setAntiAlias(true);
    canvas.drawColor(getResources().getColor(Preferences.isDarkTheme(this.context) ? 2131165247 : 2131165239));
    int monthWidth = this.viewWidth / (DeviceHelper.isLandscape(this.context) ? 4 : 3);
    int monthHeight = this.viewHeight / (DeviceHelper.isLandscape(this.context) ? 3 : 4);
    loadCalendarData();
    for (int index = 0; index < 12; index++) {
      // Month index i goes to column i % columns and row i / columns; for example, in portrait
      // index 7 (August) lands in column 1, row 2.
      drawMonth(canvas, index + 1, index % (DeviceHelper.isLandscape(this.context) ? 4 : 3) * monthWidth, (int)Math.floor(index / (DeviceHelper.isLandscape(this.context) ? 4 : 3)) * monthHeight, monthWidth, monthHeight);
    }
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // These sizes drive the grid in both onDraw and onTouchEvent.
    this.viewWidth = View.MeasureSpec.getSize(resolveWidth(widthMeasureSpec));
    this.viewHeight = View.MeasureSpec.getSize(resolveHeight(heightMeasureSpec));
    setMeasuredDimension(this.viewWidth, this.viewHeight);
  }
  
  /**
   * Returns true for ACTION_DOWN (action 0) so that the matching ACTION_UP is delivered. Other
   * actions go to the superclass after being handled.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    boolean handled = true;
    if (event.getAction() == 0)
    {
      this.touchStartX = ((int)event.getX());
    }
    else
    {
      if (event.getAction() == 1) {
        // horizontal swipe of more than 50 pixels changes the year
        if (event.getX() - 50.0F > this.touchStartX)
        {
          if (this.listener != null) {
            this.listener.showPrevious();
          }
        }
        else if (event.getX() + 50.0F < this.touchStartX)
        {
          if (this.listener != null) {
            this.listener.showNext();
          }
        }
        else
        {
          // Small movements count as taps: the grid cell under the finger is turned into a month
          // number. For example, in portrait with monthWidth 300, a tap at x 650 falls in column
          // 2.
          int monthWidth = this.viewWidth / (DeviceHelper.isLandscape(this.context) ? 4 : 3);
          int monthHeight = this.viewHeight / (DeviceHelper.isLandscape(this.context) ? 3 : 4);
          int column = (int)Math.floor(event.getX() / monthWidth);
          int row = (int)Math.floor(event.getY() / monthHeight);
          if ((row >= 0) && (column >= 0) && (column < (DeviceHelper.isLandscape(this.context) ? 4 : 3)) && (row < (DeviceHelper.isLandscape(this.context) ? 3 : 4)) && (this.listener != null)) {
            // Row-major month number, for example row 1 and column 2 in portrait give 1 × 3 + 2 +
            // 1 = 6.
            this.listener.onMonthSelected(row * (DeviceHelper.isLandscape(this.context) ? 4 : 3) + column + 1, this.year);
          }
        }
      }
      handled = super.onTouchEvent(event);
    }
    return handled;
  }
}
