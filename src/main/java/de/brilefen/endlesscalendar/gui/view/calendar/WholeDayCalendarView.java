/*
 * Draws the all-day items for dayCount consecutive days starting at year/month/day, as columns to
 * the right of a 58dp label strip and below a 20dp header row. onMeasure calls loadEvents to
 * rebuild dayItems, one sorted list per day gathered from birthdays and deaths, custom dates and
 * ranges, all-day schedule occurrences and holidays. Unless given an exact height, measureHeight
 * sizes the view from the longest list, and onDraw lays each list out in 20dp rows. onTouchEvent
 * and WholeDayLongPressTask map a touch back to a column and row with the same geometry and share
 * touchDownX/Y, longPressed and dayItems, so layout and hit testing must change together.
 */
package de.brilefen.endlesscalendar.gui.view.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.view.text.TextLayout;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.core.model.layout.LayoutItem;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.IconMapper;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.Rule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WholeDayCalendarView extends View {
	
	/**
	 * Kept by initPaints for dp conversion, settings lookups and the calendar store; the
	 * long-press task reads it too.
	 */
	Context context;
	private Paint titlePaint;
	private Paint smallPaint;
	private Paint colorPaint;
	
	/**
	 * Set in onMeasure and used by onDraw and by both hit tests to derive column widths.
	 */
	protected int viewWidth = 0;
	protected int viewHeight = 0;
	
    /**
     * First day shown. The month is 1-based, as the month - 1 passed to java.util.Calendar in
     * onDraw shows. dayCount days follow it, one column each.
     */
    public int year = 2015;
    public int month = 1;
    public int day = 0;
    public int columnCount = 2;
    public int dayCount = 1;
	
  	/**
  	 * Set by WholeDayLongPressTask when it fires and cleared on each ACTION_DOWN; while it is
  	 * true, ACTION_UP is consumed without a tap or swipe.
  	 */
  	boolean longPressed = false;
	/**
	 * Touch-down position in view pixels, used for the move threshold, the swipe direction and by
	 * the long-press task.
	 */
	int touchDownX;
	int touchDownY;
  	
  	/**
  	 * Element i is the sorted LayoutItem list for start day + i. Its order is the row order, so
  	 * drawing and hit testing both index it as dayItems[column][row].
  	 */
  	List dayItems = new ArrayList();
  	
  	/**
  	 * May stay null: touches are still consumed but nothing is reported.
  	 */
  	WholeDayListener listener = null;
  	
	final Handler handler = new Handler();
	/**
	 * A single shared instance, so handler.removeCallbacks can cancel the press posted on
	 * ACTION_DOWN.
	 */
	Runnable longPressTask = new WholeDayLongPressTask(this);
  	
	public WholeDayCalendarView(Context context) {
		super(context);
		initPaints(context);
	}

	public WholeDayCalendarView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.initPaints(context);
	}
	
	public WholeDayCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
	}

	/**
	 * Only an EXACTLY spec yields a width; for AT_MOST and UNSPECIFIED the result is 0.
	 */
	private int measureWidth(int pWidthMeasureSpec) {
	    int result = 0;
	    int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
	    int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
	    
	    switch (widthMode) {
		   	case MeasureSpec.EXACTLY:
		       result = widthSize;
		       break;
	    }
	
	    return result;
	}

	/**
	 * A BitmapDrawable hands back its own bitmap, and alpha is not applied to it. Any other
	 * drawable has its alpha set and is rendered at its intrinsic size into a new ARGB_8888
	 * bitmap.
	 */
	public static Bitmap toBitmap(Drawable d, int alpha) {
	    Bitmap bitmap = null;
	    
	    if (d instanceof BitmapDrawable) {
	        BitmapDrawable bitmapDrawable = (BitmapDrawable) d;
	        bitmap = bitmapDrawable.getBitmap();
	    } else {
	        bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	        d.setAlpha(alpha);
	        d.draw(canvas);
	    }
	    
	    return bitmap;
	}
	
	private void loadEvents() {
	
		dayItems.clear();
				
        // Builds one list per shown day, so dayItems ends with dayCount entries in day order.
        for (int i=0; i<dayCount; i++) {
			
			List itemsForDay = new ArrayList();
        	
        	// Each date is rebuilt from the start date, so addDays(i) gives the i-th column's day.
        	CalendarDate date = new CalendarDate(year, month, day);
        	date.addDays(i);
			
	      	CalendarDate endOfDay = new CalendarDate(date);
	    	endOfDay.setTimeOfDay(23, 59, 59);
			
			List list = null;
	    	CalendarStore store = CalendarStore.getInstance(context);
			
			// Birthdays and days of death
			list = store.getBirthdays();
			
			Iterator iter = list.iterator();
	        
	        while (iter.hasNext()) {
	        
	        	Event event = (Event)iter.next();
								
				// A death counts only from the death year onward; a deathYear of 0 or less means
				// no death.
				boolean hasDied = (event.deathYear > 0) && (event.deathYear <= date.getYear());
				boolean bornAfterDeath = false;
				
				if (hasDied) {
		        
			        CalendarDate deathDate = new CalendarDate(event.deathYear, event.deathMonth, event.deathDay);
			        // bornAfterDeath is true when the birthday falls later in the death year than
			        // the death, e.g. a death on 10 March and a birthday on 5 June.
			        CalendarDate bornDate = new CalendarDate(event.deathYear, event.birthMonth, event.birthDay);
			        
			        if (deathDate.compareDate(bornDate) < 0)
			        	bornAfterDeath = true;			        	
		        }
				
				// The death marker appears on the death's month and day in every year from the
				// death year on, but not before a known birth year.
				if ((hasDied) && ((event.birthYear <= 0) || (date.getYear() >= event.birthYear)) && (event.deathMonth == date.getMonth()) && (event.deathDay == date.getDayOfMonth())) {
					itemsForDay.add(new LayoutItem(event.title, R.drawable.icon_died, -1, event));
				}
				
				// Show also the birthday once
				if (!hasDied || event.alsoShowBirthday || hasDied && event.deathYear == date.getYear() && !bornAfterDeath) {
					
					
					// Only show the new person if it actually has been born already	
					if ((event.birthYear <= 0) || (date.getYear() >= event.birthYear)) {						
						// The birthday shows while alive, every year when alsoShowBirthday is set,
						// and in the death year only if it came before the death. In the 10 March
						// / 5 June example it is hidden from the death year on. A birth year of 0
						// or less counts as unknown.
						if ((event.birthMonth == date.getMonth()) && (event.birthDay == date.getDayOfMonth())) {							
							itemsForDay.add(new LayoutItem(event.title, R.drawable.icon_birthday, -1, event));
						}
					}
				}
	        }
						
			// Custom dates and vacations
			list = store.getCustomDates();
			
			iter = list.iterator();
	        
	        while (iter.hasNext()) {
	        
	        	RangeEvent rangeevent = (RangeEvent)iter.next();
	        	
	        	// Ranges match through isActiveOn, while single custom dates repeat yearly on
	        	// birthMonth/birthDay from birthYear on. Ranges get the vacation icon and single
	        	// dates the custom-date icon, both with their dark palette color.
	        	if ((rangeevent.isRange && rangeevent.isActiveOn(date.getYear(), date.getMonth(), date.getDayOfMonth())) || (!rangeevent.isRange && (rangeevent.birthMonth == date.getMonth()) && (rangeevent.birthYear <= date.getYear()) && (rangeevent.birthDay == date.getDayOfMonth()))) {
					
					int color = ColorPalettes.getDarkColor(rangeevent.colorIndex);
					int resource = R.drawable.icon_customdate;
					
					if (rangeevent.isRange)
						resource = R.drawable.icon_vacation;
					
					itemsForDay.add(new LayoutItem(rangeevent.title, resource, color, rangeevent));
				}
	        }
					
			// Schedules
	        list = store.getDates();

			iter = list.iterator();
	        
	        while (iter.hasNext()) {
	        
	        	Schedule schedule = (Schedule)iter.next();
				
				// Null entries in the store's list are skipped.
				if (schedule == null) {
					continue;
				}
				
		        CalendarDate timeStart = new CalendarDate(date.getYear(), date.getMonth(), date.getDayOfMonth());
		        CalendarDate timeEnd = new CalendarDate(date.getYear(), date.getMonth(), date.getDayOfMonth(), 23, 59, 59);
		        
				// Occurrences are fetched for the whole day, 00:00:00 to 23:59:59, then filtered
				// again with isOccurrenceOnDate before use.
				List occurrencesInDaysList = schedule.getOccurrencesBetween(timeStart, timeEnd);
				
				for (Iterator iter2 = occurrencesInDaysList.iterator(); iter2.hasNext();) {
					
					Occurrence o = (Occurrence) iter2.next();
					
					if (!Schedule.isOccurrenceOnDate(date.getYear(), date.getMonth(), date.getDayOfMonth(), o, schedule))
						continue;
					
					// o.index selects the rule and is passed into the item; only all-day rules are
					// listed in this view.
					Rule rule = schedule.rules.get(o.index);

					if (rule.isAllDay()) {
		
						int icon = IconMapper.iconForCategory(schedule.iconIndex);
						int color = ColorPalettes.getLightColor(schedule.colorIndex);
						
						itemsForDay.add(new LayoutItem(schedule.title, icon, color, schedule, o.index));
					}
				}
			}
			
			// Holidays
						
			list = Holidays.getHolidays(date.getYear(), context, false);
			
			// The holiday list is fetched for the whole year of each shown day and matched by
			// month and day.
			iter = list.iterator();
	        
	        while (iter.hasNext()) {
	        
	        	CalendarEntry calendarEntry = (CalendarEntry)iter.next();
	        			
	        	if ((calendarEntry.month == date.getMonth()) && (calendarEntry.day == date.getDayOfMonth())) {
					
					itemsForDay.add(new LayoutItem(calendarEntry.title, R.drawable.icon_holiday, -1, calendarEntry));
				}
			}
			
			// Sorting by LayoutItem's natural order fixes the row each item gets, which the tap
			// and long-press handlers rely on.
			Collections.sort(itemsForDay);
			
			dayItems.add(itemsForDay);
		}
		
		
	}
	
	/**
	 * Text sizes of 16 and 12 are multiplied by display density, i.e. treated as dp, while the
	 * padding of 5 is raw pixels. The paints are created once and recolored throughout onDraw.
	 */
	private void initPaints(Context context) {
	    
	    setPadding(5, 5, 5, 5);
		
		this.context = context;
		titlePaint = new Paint();
		titlePaint.setTextSize(16 * getResources().getDisplayMetrics().density);
		titlePaint.setAntiAlias(true);
		
		smallPaint = new Paint();
		smallPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
		smallPaint.setAntiAlias(true);
		
		colorPaint = new Paint();
	}
	
	/**
	 * With EXACTLY the spec size is used. Otherwise the height is a 20dp header plus 20dp per item
	 * of the fullest day, capped by an AT_MOST size; at density 2 with at most 3 items that is 40
	 * + 3 × 40 = 160 px. dayItems must already be loaded, which onMeasure ensures.
	 */
	private int measureHeight(int measureSpec) {
	
	    int result = 0;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	            
	    switch(specMode) {
	        case MeasureSpec.EXACTLY:
	            result = specSize;
	            break;
	            
			default:
			
				int maxItems = 0;
				for (Iterator iter2 = dayItems.iterator(); iter2.hasNext();) {
					
					List items = (List) iter2.next();
				
					if (maxItems < items.size()) {
						maxItems = items.size();
					}
				}
			
				result =  DisplayUtils.dpToPx(context, 20) + maxItems * DisplayUtils.dpToPx(context, 20);
				
				if (specMode == MeasureSpec.AT_MOST) {
	            	result = Math.min(result, specSize);
	        	}
	        break;
	    }
	    
	    return result;
	}
	
	public void setListener(WholeDayListener listener) {
    	this.listener = listener;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	
		super.onDraw(canvas);
		
		titlePaint.setAntiAlias(true);
		
		// columnWidth is truncated. For example, viewWidth 1080 at density 3 with two days gives
		// (1080 - 174) / 2 = 453 px per column.
		int rowHeight = DisplayUtils.dpToPx(context, 20);
		int columnLabelWidth = DisplayUtils.dpToPx(context, 58);
		int newViewWidth = viewWidth - columnLabelWidth;
		int columnWidth = (int)(newViewWidth / (float)dayCount);
		
		// Gray 80 on the black theme and 220 otherwise fills the label strip and the header row.
		int gray = AppSettings.isBlackTheme(context) ? 80 : 220;
		titlePaint.setColor(Color.rgb(gray, gray, gray));
		
		canvas.drawRect(0, 0, columnLabelWidth, viewHeight, titlePaint);
		
		/// Draw day header
		
		canvas.drawRect(0, 0, viewWidth, rowHeight, titlePaint);
				
		// Draw week numbers
		
		if (AppSettings.isWeekNumbers(context) == true) {
		
			Calendar cal = Calendar.getInstance(); 	
			// Calendar months are 0-based. With more than one day shown, the week number is taken
			// from the day after the start date.
			cal.set(year, month - 1, day + (dayCount > 1 ? 1 : 0));	
			int weekNumber = cal.get(Calendar.WEEK_OF_YEAR);
			String title = getResources().getString(R.string.week) + " " + weekNumber;
			
			// Measure the text height
			Rect bounds = new Rect();
		    smallPaint.getTextBounds(title, 0, title.length(), bounds);
		           	
			smallPaint.setColor(AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK);
			smallPaint.setAlpha(255);
			
			// The baseline sits at 5dp plus the text height, so the label stays inside the header.
			canvas.drawText(title, DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 5) + bounds.height(), smallPaint);
		}

    	// Draw day columns and entries
    	
    	for (int i=0; i<dayCount; i++) {
		
			titlePaint.setColor(Color.GRAY);
			
  			int left = columnLabelWidth + i * columnWidth;
		
			// Separator at the left edge of each day column.
			canvas.drawLine(left, 0, left, viewHeight, titlePaint);
						
    		CalendarDate date = new CalendarDate(year, month, day);
    		date.addDays(i);
			
			// Prepare testing string for centered drawing
			Rect bounds = new Rect();
			CalendarDay calendarDay = new CalendarDay(date.getDayOfMonth(), date.getMonth(), "");
			// The header reads the weekday short name, a comma, then the short date. It is
			// centered in the column by its measured width, with its baseline at the text height.
			String title = calendarDay.getWeekdayShortName(date.getYear(), context) + ", " + calendarDay.formatShortDate(date.getYear(), context);
		    titlePaint.getTextBounds(title, 0, title.length(), bounds);
		           	
			// Draw day of week
		
			titlePaint.setColor(AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK);
			titlePaint.setAlpha(255);
			
			canvas.drawText(title, left + columnWidth/2.0f - bounds.width()/2.0f, bounds.height(), titlePaint);

			// Draw whole day events
		
			int rowCount = 0;
			// Assumes dayItems has an entry for every column, which holds once onMeasure has
			// rebuilt it for the current dayCount.
			for (Iterator iter2 = ((List) dayItems.get(i)).iterator(); iter2.hasNext();) {
				
				LayoutItem item = (LayoutItem) iter2.next();
			
				smallPaint.setColor(AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK);
				smallPaint.setAlpha(255);
				
				int start = left + 10;
				int end = left + columnWidth - 10;
				// Row r starts 20dp + r rows down and ends 3 px above the next row. The icon is a
				// square of rowHeight - 4 px, inset by 1 px.
				int top = DisplayUtils.dpToPx(context, 20) + rowHeight * rowCount;
				int bottom = DisplayUtils.dpToPx(context, 20) + rowHeight * (rowCount+1) - 3;
				int margin = rowHeight - 4;
				
				// order serves as the swatch color, with -1 meaning none; the icon is drawn on top
				// of the swatch.
				if (item.order != -1) {
				
					colorPaint.setColor(item.order);
					canvas.drawRect(start+1, top+1, start+margin, top+margin, colorPaint);
				}

				// index serves as the drawable id, falling back to day_schedule when it is 0 or
				// less.
				Bitmap bitmap = toBitmap(item.index <= 0 ? getResources().getDrawable(R.drawable.day_schedule) : getResources().getDrawable(item.index), 255);
			    Rect rect = new Rect(start+1, top+1, start+margin, top+margin);
				canvas.drawBitmap(bitmap,
					new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					rect,
					titlePaint);

				int padding = DisplayUtils.dpToPx(context, 2);
				// The title starts after the icon plus 4 px and 2dp of padding, and is ellipsized
				// at the column end.
				TextLayout.drawEllipsizedText(canvas, item.name, start + padding + margin + 4, end - padding, top + padding, bottom - padding, smallPaint);
				
				// Stores the row's rectangle on the item each time it is drawn.
				item.bounds = new Rect(start, top, end, bottom);
				
				++rowCount;
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Items are loaded before measuring because the height depends on the longest day list;
		// this runs on every measure pass.
		loadEvents();
			
		int width = measureWidth(widthMeasureSpec);
		viewWidth = MeasureSpec.getSize(width);
		int height = measureHeight(heightMeasureSpec);
		viewHeight = MeasureSpec.getSize(height);
		
		// Requests a redraw so the reloaded items appear.
		this.postInvalidate();

		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	@Override public boolean onTouchEvent(MotionEvent ev) {
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			
			// A new gesture clears the previous long-press flag and schedules the press to fire
			// after 700 ms unless it is cancelled.
			longPressed = false;
			handler.postDelayed(longPressTask, 700L);
			touchDownX = (int) ev.getX();
			touchDownY = (int) ev.getY();
		
      	} else if (ev.getAction() == MotionEvent.ACTION_CANCEL || (ev.getAction() == MotionEvent.ACTION_MOVE && (Math.abs(ev.getX() - touchDownX) >= 50 || Math.abs(ev.getY() - touchDownY) >= 50))) {
      	
      		// Cancel, or a move of 50 px or more on either axis, drops the pending long press; the
      		// thresholds are raw pixels, not dp.
      		handler.removeCallbacks(longPressTask);
      	
      	} else if (ev.getAction() == MotionEvent.ACTION_UP) {
      	
      		// Once the long press has fired, the lift ends the gesture without a tap or swipe.
      		if (longPressed)
      			return true;
      			
      		handler.removeCallbacks(longPressTask);
			
			// Mostly vertical movement counts as a scroll and is never a swipe.
			boolean isScroll = Math.abs(ev.getX() - touchDownX) < Math.abs(ev.getY() - touchDownY);
			
			// Determine Swipe
		
			if ((!isScroll) && (ev.getX()-50 > touchDownX)) {
			
				// A rightward move of more than 50 px asks for the previous page, a leftward one
				// for the next.
				if (listener != null)
					listener.onSwipePrevious();
		
			} else if ((!isScroll) && (ev.getX()+50 < touchDownX)) {
			
				if (listener != null)
					listener.onSwipeNext();
				
			} else if ((Math.abs(ev.getX() - touchDownX) < 50) && (Math.abs(ev.getY() - touchDownY) < 50)) {
			
				// Same geometry as the drawing: a 58dp label strip, then equal columns. At density
				// 2 with viewWidth 916, dayCount 2 and x = 600, floor(484 / 800 × 2) = 1, the
				// second day. Touches on the strip give a negative column and are ignored.
				int columnWidth = DisplayUtils.dpToPx(context, 58);			
				int column = (int)Math.floor((ev.getX() - columnWidth) / (viewWidth - columnWidth) * dayCount);
			
				if(column < 0)
					return true;
					
				CalendarDate dateClicked = new CalendarDate(year, month, day);
					
				dateClicked.addDays(column);
			
				if (listener != null) {
				
					// Handle tap on day header
			
					if (ev.getY() < DisplayUtils.dpToPx(context, 20))
						listener.onDateClick(dateClicked);
															
					else {
							
						// Rows lie 20dp apart below the header; at density 2, y = 95 gives
						// floor(55 / 40) = 1, the second item. A row or column outside dayItems,
						// such as below the last item, does nothing.
						int row = (int)Math.floor((ev.getY() - DisplayUtils.dpToPx(context, 20)) / DisplayUtils.dpToPx(context, 20));
						
						if((column >= 0 && column < dayItems.size()) && (row >= 0 && row < ((List)dayItems.get(column)).size())) {
					
							LayoutItem entry = (LayoutItem) ((List)dayItems.get(column)).get(row);

							// Item references are checked in the order birthday, customDate, holiday,
							// then schedule.
							if (entry.birthday != null)
								listener.onEntryClick(entry.birthday);
							else if (entry.customDate != null)
								listener.onEntryClick(entry.customDate);
							else if (entry.holiday != null)
								listener.onEntryClick(entry.holiday);
							else if (entry.schedule != null) {
								// The occurrence is rebuilt from the tapped column's date and the
								// item's flags.
								Occurrence o = new Occurrence(dateClicked, entry.flags);					
								listener.onEntryClick(entry.schedule, o);
							}
						}
					}
				}
		}
        }
		
		// Always returns true so the view keeps receiving the rest of each gesture after
		// ACTION_DOWN.
		return true;
	}	
}
