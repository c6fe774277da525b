/*
 * Lets the user pick a weekday, a day of month and a four-digit start year on wheels, then lists
 * up to 50 dates from that year onward where that day of month falls on that weekday. onCreateView
 * builds and themes the six wheels and presets the year from the shared CalendarStore. The seek
 * button runs onClick, which fills results and the list. A tap on a row runs onItemClick, which
 * reads the same results by position, writes that date back into the store and opens HomeActivity.
 */
package de.brilefen.endlesscalendar.gui.fragment.daycounter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.settings.PickerOptions;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WeekdayFinderFragment extends CallbackFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnWheelChangedListener {

	Button seekButton;
	WheelView weekdayWheel;
	WheelView dayWheel;
	WheelView thousandsWheel;
	WheelView hundredsWheel;
	WheelView tensWheel;
	WheelView onesWheel;
	ListView resultList;

	/**
	 * Filled by onClick and read by onItemClick; list row positions equal indices here, so both
	 * must keep the same order.
	 */
	List<CalendarDate> results = new ArrayList<CalendarDate>();
	/**
	 * Starts at the current date and is read only for its year, as the fallback start year.
	 */
	Calendar calendar = Calendar.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.weekdayfinder, container, false);
		
		weekdayWheel = (WheelView) v.findViewById(R.id.wheel_weekday);
		dayWheel = (WheelView) v.findViewById(R.id.wheel_dayOfMonth);
		thousandsWheel = (WheelView) v.findViewById(R.id.wheel_startyear1000);
		hundredsWheel = (WheelView) v.findViewById(R.id.wheel_startyear100);
		tensWheel = (WheelView) v.findViewById(R.id.wheel_startyear10);
		onesWheel = (WheelView) v.findViewById(R.id.wheel_startyear1);
		seekButton = (Button) v.findViewById(R.id.seek);
		seekButton.setOnClickListener(this);

		CalendarStore store = CalendarStore.getInstance(activity);
		if(store.day>0) 
			calendar.set(store.year, store.month, store.day);
		resultList = (ListView) v.findViewById(R.id.weekdayList);
		// The store's year is used whenever it is zero or more; otherwise the calendar's year,
		// which is today's unless a positive store day moved it.
		int initialYear = store.year >= 0 ? store.year : calendar.get(Calendar.YEAR);
		
		ArrayWheelAdapter<String> weekdaysAdapter = new ArrayWheelAdapter<String>(activity, PickerOptions.weekdayNames(activity));
		weekdaysAdapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(activity)?R.color.dark_bartext:R.color.bartext));
		weekdayWheel.setViewAdapter(weekdaysAdapter);
		// Preselects index 4; onClick compares indices with getDayOfWeek()-2 wrapped into 0..6, so
		// index 4 matches a getDayOfWeek() of 6.
		weekdayWheel.setCurrentItem(4);
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(activity, 1, 31);
		dayAdapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(activity)?R.color.dark_bartext:R.color.bartext));
		dayWheel.setViewAdapter(dayAdapter);
		// Item 12 shows 13, since the adapter starts at 1 and onClick adds 1 back to the index.
		dayWheel.setCurrentItem(12);

		// YEAR
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(activity);
		yearAdapter.setTextColor(
				getResources().getColor(!AppSettings.isBlackTheme(activity)?R.color.bartext:R.color.dark_bartext));
		// One adapter serves all four year wheels; onClick reads each wheel's index as one decimal
		// digit.
		thousandsWheel.setViewAdapter(yearAdapter);
		hundredsWheel.setViewAdapter(yearAdapter);
		tensWheel.setViewAdapter(yearAdapter);
		onesWheel.setViewAdapter(yearAdapter);
		weekdayWheel.setResource_WheelBg(
				AppSettings.isBlackTheme(activity)?R.drawable.wheel_bg_dark:R.drawable.wheel_bg);
		weekdayWheel.setResource_WheelVal(
				AppSettings.isBlackTheme(activity)?R.drawable.wheel_val_dark:R.drawable.wheel_val);
		dayWheel.setResource_WheelBg(
				AppSettings.isBlackTheme(activity)?R.drawable.wheel_bg_dark:R.drawable.wheel_bg);
		dayWheel.setResource_WheelVal(
				AppSettings.isBlackTheme(activity)?R.drawable.wheel_val_dark:R.drawable.wheel_val);
		thousandsWheel.setResource_WheelBg(
				AppSettings.isBlackTheme(activity)?R.drawable.wheel_bg_dark:R.drawable.wheel_bg);
		thousandsWheel.setResource_WheelVal(
				AppSettings.isBlackTheme(activity)?R.drawable.wheel_val_dark:R.drawable.wheel_val);
		hundredsWheel.setResource_WheelBg(
				AppSettings.isBlackTheme(activity)?R.drawable.wheel_bg_dark:R.drawable.wheel_bg);
		hundredsWheel.setResource_WheelVal(
				AppSettings.isBlackTheme(activity)?R.drawable.wheel_val_dark:R.drawable.wheel_val);
		tensWheel.setResource_WheelBg(
				AppSettings.isBlackTheme(activity)?R.drawable.wheel_bg_dark:R.drawable.wheel_bg);
		tensWheel.setResource_WheelVal(
				AppSettings.isBlackTheme(activity)?R.drawable.wheel_val_dark:R.drawable.wheel_val);
		// The condition is negated here, but it picks the same light or dark drawables as the
		// other wheels.
		onesWheel.setResource_WheelBg(
				!AppSettings.isBlackTheme(activity)?R.drawable.wheel_bg:R.drawable.wheel_bg_dark);
		onesWheel.setResource_WheelVal(
				!AppSettings.isBlackTheme(activity)?R.drawable.wheel_val:R.drawable.wheel_val_dark);

		int[] frameColors = ColorPalettes.getFrameColors(activity);
		weekdayWheel.setShadowGradientColors(frameColors);
		dayWheel.setShadowGradientColors(frameColors);
		thousandsWheel.setShadowGradientColors(frameColors);
		hundredsWheel.setShadowGradientColors(frameColors);
		tensWheel.setShadowGradientColors(frameColors);
		onesWheel.setShadowGradientColors(frameColors);
		weekdayWheel.setVisibleItems(2);
		dayWheel.setVisibleItems(2);
		thousandsWheel.setVisibleItems(2);
		hundredsWheel.setVisibleItems(2);
		tensWheel.setVisibleItems(2);
		onesWheel.setVisibleItems(2);
		// Cyclic wheels wrap, so scrolling past the last item returns to the first, e.g. day 31
		// back to 1.
		weekdayWheel.setCyclic(true);
		dayWheel.setCyclic(true);
		thousandsWheel.setCyclic(true);
		hundredsWheel.setCyclic(true);
		tensWheel.setCyclic(true);
		onesWheel.setCyclic(true);

		// Left-pads the year to four characters so each feeds one wheel, e.g. 987 becomes "0987"
		// and sets the wheels to 0, 9, 8 and 7.
		String yearStr = "" + initialYear;
		while (yearStr.length() < 4)
			yearStr = "0" + yearStr;
		thousandsWheel.setCurrentItem(Integer.valueOf(yearStr.substring(0, 1)), false);
		hundredsWheel.setCurrentItem(Integer.valueOf(yearStr.substring(1, 2)), false);
		tensWheel.setCurrentItem(Integer.valueOf(yearStr.substring(2, 3)), false);
		onesWheel.setCurrentItem(Integer.valueOf(yearStr.substring(3, 4)), false);

		// onChanged ignores every change, so moving a wheel never searches; only the seek button
		// does.
		weekdayWheel.addChangingListener(this);
		dayWheel.addChangingListener(this);
		thousandsWheel.addChangingListener(this);
		hundredsWheel.addChangingListener(this);
		tensWheel.addChangingListener(this);
		onesWheel.addChangingListener(this);
		setHasOptionsMenu(false);
		return v;
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	}

	@Override
	public void onClick(View view) {
		// Search for dates with the picked weekday and day of month, starting at the picked year
		int weekday = weekdayWheel.getCurrentItem();
		int dayOfMonth = dayWheel.getCurrentItem() + 1;
		// Rebuilds the year from its digits, e.g. wheels 2, 0, 2, 4 give 2024.
		int year = onesWheel.getCurrentItem()+tensWheel.getCurrentItem()*10+hundredsWheel.getCurrentItem()*100+thousandsWheel.getCurrentItem()*1000;

		results.clear();
		
		// Walks month by month from January of the picked year, testing the picked day in each
		// month.
		int month = 1;
		do {
			CalendarDate date = new CalendarDate(year, month, dayOfMonth);
			// Properly handle dates that do not exist
			if (date.getDayOfMonth() == dayOfMonth) {
				// Shifts getDayOfWeek() down by two and wraps negatives, so 2 becomes 0 and 1
				// becomes -1, then 6, matching the wheel index.
				int dayOfWeek = date.getDayOfWeek()-2;
				if(dayOfWeek<0) dayOfWeek+=7;
				// Add the matching date
				if (dayOfWeek == weekday) {
					results.add(new CalendarDate(date));
				}
			}
			// After December the year advances; the search stops past year 9999 even with fewer
			// than 50 hits, and otherwise ends once 50 dates are found.
			if(++month>12) {
				if(++year>9999)
					break;
				month = 1;
			}
		} while (results.size()<50);

		// Fill the list with the results
		String[] weekdays = new String[results.size()];
		int i=0;
		for (CalendarDate date : results) {
			// The day is built without a year and with an empty label; each formatting call gets
			// the date's year separately.
			CalendarDay calDay = new CalendarDay(date.getDayOfMonth(),date.getMonth(), "");
			// The relative description is added only when daysUntil for that year is under 1825 (5
			// × 365) in absolute value, in either direction.
			if (Math.abs(calDay.daysUntil(date.getYear(), false)) < 1825L)
				weekdays[i++] = calDay.getWeekdayName(date.getYear(), activity) + ", " + calDay.formatLongDate(date.getYear()) + " (" + calDay.describeRelativeDay(date.getYear(), activity) + ")";
			else
				weekdays[i++] = calDay.getWeekdayName(date.getYear(), activity) + ", " + calDay.formatLongDate(date.getYear());
		}
		// A new adapter replaces the old one on every search, built from an array in the same
		// order as results.
		resultList.setAdapter(new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_1,weekdays));
		resultList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chosen date is handed over through the shared store's year, month and day fields;
		// the intent carries no extras.
		CalendarStore store = CalendarStore.getInstance(activity);
		CalendarDate date = results.get(position);
		store.year = date.getYear();
		store.month = date.getMonth();
		store.day = date.getDayOfMonth();
		store.editIndex = 6;
		Intent intent = new Intent(activity, HomeActivity.class);
		activity.startActivity(intent);
	}

}
