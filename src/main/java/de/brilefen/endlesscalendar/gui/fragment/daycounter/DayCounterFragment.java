/*
 * Shows two dates, each chosen on month, day and year wheels and, where the layout has them, on
 * month calendar views, and counts the days, workdays, Saturdays, Sundays, holidays and weeks
 * between them. onCreateView finds the views, sets the wheels from saved dates or today, copies
 * the wheel values into the calendars and runs updateCounters once. After that the wheels are the
 * shared state: each finished scroll calls onScrollingFinished, which resyncs both calendars from
 * the wheels and recomputes the counters. The calendar listeners in this package move the wheels
 * when a calendar is tapped or swiped. setSavedDates only takes effect if it is called before
 * onCreateView, because only that method reads the saved fields.
 */
package de.brilefen.endlesscalendar.gui.fragment.daycounter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.util.calendar.DateMath;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthCalendarView;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.PickerOptions;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DayCounterFragment extends CallbackFragment implements OnWheelScrollListener {

	/**
	 * Wheel items are zero-based: month item 0 is January and day item 0 is day 1.
	 */
	WheelView startMonthWheel;
	WheelView startDayWheel;
	WheelView startYearWheel;
	WheelView endMonthWheel;
	WheelView endDayWheel;
	WheelView endYearWheel;

	TextView dayCounterView;
	TextView weeksView;
	TextView workdayCounterView;
	TextView saturdayCounterView;
	TextView sundayCounterView;
	TextView holidayCounterView;
	TextView startDateView;
	TextView endDateView;
	/**
	 * Either calendar view may be missing from the layout, so every use of them in this class sits
	 * behind a null check.
	 */
	MonthCalendarView startCalendar;
	MonthCalendarView endCalendar;

	/**
	 * Replaced with a fresh Calendar.getInstance() in updateCounters and onScrollingFinished, so
	 * the base year is taken from the current date at each call.
	 */
	Calendar calendar = Calendar.getInstance();
	
	/**
	 * Zero means nothing was saved; any positive value replaces the matching part of today's date
	 * in onCreateView.
	 */
	int savedstartyear = 0;
	int savedstartmonth = 0;
	int savedstartday = 0;
	int savedendyear = 0;
	int savedendmonth = 0;
	int savedendday = 0;
		
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) { 
	
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.daycounter, container, false);
		
		startMonthWheel = (WheelView) view.findViewById(R.id.wheel_month1);
		startYearWheel = (WheelView) view.findViewById(R.id.wheel_year1);
		startDayWheel = (WheelView) view.findViewById(R.id.wheel_day1);
		endMonthWheel = (WheelView) view.findViewById(R.id.wheel_month2);
		endYearWheel = (WheelView) view.findViewById(R.id.wheel_year2);
		endDayWheel = (WheelView) view.findViewById(R.id.wheel_day2);

		dayCounterView = (TextView) view.findViewById(R.id.day_counter);
		weeksView = (TextView) view.findViewById(R.id.weeks);
		workdayCounterView = (TextView) view.findViewById(R.id.workday_counter);
		saturdayCounterView = (TextView) view.findViewById(R.id.saturday_counter);
		sundayCounterView = (TextView) view.findViewById(R.id.sunday_counter);
		holidayCounterView = (TextView) view.findViewById(R.id.holiday_counter);
		startDateView = (TextView) view.findViewById(R.id.date1);
		endDateView = (TextView) view.findViewById(R.id.date2);
		startCalendar = (MonthCalendarView) view.findViewById(R.id.calendarbegin);
		endCalendar = (MonthCalendarView) view.findViewById(R.id.calendarend);
		
		// The listener keeps this fragment and moves its wheels when the calendar is tapped or
		// swiped.
		if (startCalendar != null)
			startCalendar.setMonthListener(new StartCalendarListener(this));
		
		if (endCalendar != null)
			endCalendar.setMonthListener(new EndCalendarListener(this));
		
		// initial dates: the saved ones, otherwise today
		int theyear = savedstartyear > 0 ? savedstartyear : calendar.get(Calendar.YEAR);
		int themonth = savedstartmonth > 0 ? savedstartmonth : (calendar.get(Calendar.MONTH) + 1);
		int theday = savedstartday > 0 ? savedstartday : calendar.get(Calendar.DAY_OF_MONTH);
		// Missing end values fall back to the start values, not to today, so saving only a start
		// date makes the end date equal to it.
		int theendyear = savedendyear > 0 ? savedendyear : theyear;
		int theendmonth = savedendmonth > 0 ? savedendmonth : themonth;
		int theendday = savedendday > 0 ? savedendday : theday;
		
		// months in a adapter
		ArrayWheelAdapter monthadapter = new ArrayWheelAdapter(activity, PickerOptions.monthNames(activity));
		monthadapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(activity)
				? R.color.dark_bartext : R.color.bartext));
		// Both month wheels share one adapter, and so do the year and day wheels below; a month's
		// item is its number minus one.
		startMonthWheel.setViewAdapter(monthadapter);
		endMonthWheel.setViewAdapter(monthadapter);
		startMonthWheel.setCurrentItem(themonth - 1);
		endMonthWheel.setCurrentItem(theendmonth - 1);
		
		// year in a adapter: item 100 is the current year, as updateCounters and
		// onScrollingFinished read it
		int baseyear = calendar.get(Calendar.YEAR);
		NumericWheelAdapter yearadapter = new NumericWheelAdapter(activity, baseyear-100, baseyear+100);
		yearadapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(activity)
				? R.color.dark_bartext : R.color.bartext));
		startYearWheel.setViewAdapter(yearadapter);
		endYearWheel.setViewAdapter(yearadapter);
		// For example, a saved start year four years before the current one gives item 96; the
		// adapter holds 201 years, from 100 before to 100 after the base year.
		startYearWheel.setCurrentItem(theyear - baseyear + 100);
		endYearWheel.setCurrentItem(theendyear - baseyear + 100);
		
		// days in a adapter
		NumericWheelAdapter dayadapter = new NumericWheelAdapter(activity, 1, 31);
		// The day wheels always offer 1 to 31 whatever the month; onScrollingFinished later passes
		// them to SchedulingEditorActivity.fixDayWheel together with the chosen year and month.
		dayadapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(activity)
				? R.color.dark_bartext : R.color.bartext));
		startDayWheel.setViewAdapter(dayadapter);
		endDayWheel.setViewAdapter(dayadapter);
		startDayWheel.setCurrentItem(theday - 1);
		endDayWheel.setCurrentItem(theendday - 1);
		
		startMonthWheel.setResource_WheelBg(AppSettings.isBlackTheme(activity) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		startMonthWheel.setResource_WheelVal(AppSettings.isBlackTheme(activity) ? 
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		startYearWheel.setResource_WheelBg(AppSettings.isBlackTheme(activity) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		startYearWheel.setResource_WheelVal(AppSettings.isBlackTheme(activity) ? 
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		startDayWheel.setResource_WheelBg(AppSettings.isBlackTheme(activity) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		startDayWheel.setResource_WheelVal(AppSettings.isBlackTheme(activity) ? 
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		endMonthWheel.setResource_WheelBg(AppSettings.isBlackTheme(activity) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		endMonthWheel.setResource_WheelVal(AppSettings.isBlackTheme(activity) ? 
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		endYearWheel.setResource_WheelBg(AppSettings.isBlackTheme(activity) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		endYearWheel.setResource_WheelVal(AppSettings.isBlackTheme(activity) ? 
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		endDayWheel.setResource_WheelBg(AppSettings.isBlackTheme(activity) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		endDayWheel.setResource_WheelVal(AppSettings.isBlackTheme(activity) ? 
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		int[] shadowColors = ColorPalettes.getFrameColors(activity);
		startMonthWheel.setShadowGradientColors(shadowColors);
		startYearWheel.setShadowGradientColors(shadowColors);
		startDayWheel.setShadowGradientColors(shadowColors);
		endMonthWheel.setShadowGradientColors(shadowColors);
		endYearWheel.setShadowGradientColors(shadowColors);
		endDayWheel.setShadowGradientColors(shadowColors);
		startMonthWheel.setVisibleItems(2);
		startYearWheel.setVisibleItems(2);
		startDayWheel.setVisibleItems(2);
		endMonthWheel.setVisibleItems(2);
		endYearWheel.setVisibleItems(2);
		endDayWheel.setVisibleItems(2);
		// Month and day wheels wrap around, while the year wheels stop at the ends of their
		// 201-year range.
		startMonthWheel.setCyclic(true);
		startYearWheel.setCyclic(false);
		startDayWheel.setCyclic(true);
		endMonthWheel.setCyclic(true);
		endYearWheel.setCyclic(false);
		endDayWheel.setCyclic(true);
		// Registering this fragment on all six wheels makes every finished scroll run
		// onScrollingFinished.
		startMonthWheel.addScrollingListener(this);
		startYearWheel.addScrollingListener(this);
		startDayWheel.addScrollingListener(this);
		endMonthWheel.addScrollingListener(this);
		endYearWheel.addScrollingListener(this);
		endDayWheel.addScrollingListener(this);

		// The calendars get the same day, month and year the wheels now show, so both views start
		// in step.
		if (startCalendar != null) {
			startCalendar.day = startDayWheel.getCurrentItem() + 1;
			startCalendar.month = startMonthWheel.getCurrentItem() + 1;
			startCalendar.year = baseyear + startYearWheel.getCurrentItem() - 100;
		}		
		if (endCalendar != null) {
			endCalendar.day = endDayWheel.getCurrentItem() + 1;
			endCalendar.month = endMonthWheel.getCurrentItem() + 1;
			endCalendar.year = baseyear + endYearWheel.getCurrentItem() - 100;
		}
		
		// Counters are computed here once; after that only onScrollingFinished calls
		// updateCounters.
		updateCounters();
		
		setHasOptionsMenu(false); // no options menu entries from this fragment
		
		return view;
	}

	/**
	 * Reads both dates back from the wheels, puts the earlier one first, and writes the day,
	 * workday, Saturday, Sunday, holiday and week figures into their text views.
	 */
	@SuppressWarnings("deprecation")
	private void updateCounters() {
		calendar = Calendar.getInstance();
		int baseyear = calendar.get(Calendar.YEAR);
		int startyear = (startYearWheel.getCurrentItem() + baseyear) - 100;
		int startmonth = startMonthWheel.getCurrentItem() + 1;
		int startday = startDayWheel.getCurrentItem() + 1;
		int endyear = (endYearWheel.getCurrentItem() + baseyear) - 100;
		int endmonth = endMonthWheel.getCurrentItem() + 1;
		int endday = endDayWheel.getCurrentItem() + 1;
		// the end date lies before the start date, so both are swapped for counting
		boolean issalidated = ((endyear < startyear || (endyear == startyear && endmonth < startmonth) 
				|| (endyear == startyear && endmonth == startmonth && endday < startday)));
		// For example, a start on the 10th and an end on the 5th of the same month and year make
		// issalidated true, so counting runs from the 5th to the 10th.
		int actstartyear = issalidated ? endyear : startyear;
		int actendyear = issalidated ? startyear : endyear;
	   	int actstartmonth = issalidated ? endmonth : startmonth;
	   	int actendmonth = issalidated ? startmonth : endmonth;
	   	int actstartday = issalidated ? endday : startday;
	   	int actendday = issalidated ? startday : endday;
	   	// The act values hold the earlier date first, and every DateMath call below gets the same
	   	// ordered pair, so no count depends on which wheel set holds the earlier date.
	   	long days = DateMath.daysBetween(actstartyear, actstartmonth, actstartday,
	   			actendyear, actendmonth, actendday);
	   	long workdays = DateMath.countWorkdays(issalidated ? endyear : startyear, 
	   			issalidated ? endmonth : startmonth, issalidated ? endday : startday,
	   		issalidated ? startyear : endyear, issalidated ? startmonth : endmonth, 
   			issalidated ? startday : endday);
	   	long saturdays = DateMath.countWeekday(5, issalidated ? endyear : startyear, 
	   			issalidated ? endmonth : startmonth, issalidated ? endday : startday,
	   		issalidated ? startyear : endyear, issalidated ? startmonth : endmonth, 
   			issalidated ? startday : endday);
	   	long sundays = DateMath.countWeekday(6, issalidated ? endyear : startyear, 
	   			issalidated ? endmonth : startmonth, issalidated ? endday : startday,
	   		issalidated ? startyear : endyear, issalidated ? startmonth : endmonth, 
   			issalidated ? startday : endday);
	   	dayCounterView.setText(days + " ");
	   	workdayCounterView.setText(workdays + " ");
	   	saturdayCounterView.setText(" " + saturdays + " ");
	   	sundayCounterView.setText(" " + sundays + " ");
	   	// Bounds for the holiday check, built from the ordered dates.
	   	CalendarDate begin = new CalendarDate(actstartyear, actstartmonth, actstartday);
	   	CalendarDate end = new CalendarDate(actendyear, actendmonth, actendday);
	   	int holidays = 0;
	   	// Every year in the range is scanned, so a range from late December into January checks
	   	// both years; an entry counts only if its type is holiday and its date lies between begin
	   	// and end, both ends included.
	   	for (int y = actstartyear; y <= actendyear; y++) {
	   		for (CalendarEntry entry : Holidays.getHolidays(y, activity, false)) {
	   			if (entry.type == DayType.holiday &&
	   					new CalendarDate(y, entry.month, entry.day).compareDate(begin) >= 0 &&
	   					new CalendarDate(y, entry.month, entry.day).compareDate(end) <= 0) {
	   				holidays++;
	   			}
	   		}
	   	}
	   	holidayCounterView.setText(", " + holidays + " ");
	   	// days is recomputed as the sum of workdays, Saturdays and Sundays, so the week text uses
	   	// this sum and not the daysBetween value already shown.
	   	days = saturdays + workdays + sundays;
	   	// For example, 17 days gives 2 weeks and a remainder of 3, which replace %w and %d in the
	   	// days_weeks string.
	   	long allweeks = (long) Math.floor((days/(double)7));
	   	String temp = getResources().getString(R.string.days_weeks);
	   	temp = temp.replace("%w", "" + allweeks);
	   	temp = temp.replace("%d", "" + (days-(allweeks*7)));
	   	weeksView.setText(temp);
		// write date names
	   	calendar = Calendar.getInstance();
	   	calendar.set(startyear, startmonth-1, startday);
	   	// The date views may be absent from the layout, hence the null checks.
	   	if (startDateView != null)
	   		startDateView.setText(getResources().getString(R.string.date1));
	   	calendar = Calendar.getInstance();
	   	calendar.set(endyear, endmonth-1, endday);
	   	if (endDateView != null)
	   		endDateView.setText(getResources().getString(R.string.date2));

	}
	
	/**
	 * Only stores the values, with months counted 1 to 12; they take effect the next time
	 * onCreateView reads them, and any field left at zero keeps today's value for that part.
	 */
	public void setSavedDates(int startyear, int startmonth, int startday, int endyear, int endmonth, int endday) {
		this.savedstartyear = startyear;
		this.savedstartmonth = startmonth;
		this.savedstartday = startday;
		this.savedendyear = endyear;
		this.savedendmonth = endmonth;
		this.savedendday = endday;
	}
	
	/**
	 * Runs when any of the six wheels stops. fixDayWheel is called only for the side whose wheel
	 * moved, but both calendars are copied from their wheels and refreshed every time, and then
	 * the counters are recomputed.
	 */
	@Override
	public void onScrollingFinished(WheelView wheel) {
		calendar = Calendar.getInstance();
		int baseyear = calendar.get(Calendar.YEAR);
		if (startCalendar != null) {
			// The year and month are converted back from wheel items the same way updateCounters
			// does it.
			if (wheel == startDayWheel || wheel == startMonthWheel || wheel == startYearWheel)
				SchedulingEditorActivity.fixDayWheel(startYearWheel.getCurrentItem() + baseyear - 100, 
						startMonthWheel.getCurrentItem() + 1, startDayWheel);
			startCalendar.day = startDayWheel.getCurrentItem() + 1;
			startCalendar.month = startMonthWheel.getCurrentItem() + 1;
			startCalendar.year = startYearWheel.getCurrentItem() + baseyear - 100;
			startCalendar.refresh();
		}
		if (endCalendar != null) {
			if (wheel == endDayWheel || wheel == endMonthWheel || wheel == endYearWheel)
				SchedulingEditorActivity.fixDayWheel(endYearWheel.getCurrentItem() + baseyear - 100, 
						endMonthWheel.getCurrentItem() + 1, endDayWheel);			
			endCalendar.day = endDayWheel.getCurrentItem() + 1;
			endCalendar.month = endMonthWheel.getCurrentItem() + 1;
			endCalendar.year = baseyear + endYearWheel.getCurrentItem() - 100;
			endCalendar.refresh();
		}
		updateCounters();
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
		// nothing to do
	}

}
