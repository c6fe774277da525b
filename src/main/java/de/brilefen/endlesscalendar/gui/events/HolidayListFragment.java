/*
 * Shows the holidays of the store's year as a sorted list beside an optional year calendar, and
 * pages between years by swipe, menu or calendar. reloadList fetches the holidays for the shared
 * CalendarStore year and posts the sorted entries to HolidayUpdateRunnable on the UI thread.
 * Swipes and the prev and next menu items start an animation with a listener attached, while
 * previousYear and nextYear wrap the store's year between 0 and 9999 and reload. There is no add
 * button, sort toggle or saved scroll position.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;
import de.brilefen.endlesscalendar.gui.swipe.SwipeTouchListener;
import de.brilefen.endlesscalendar.gui.view.calendar.YearCalendarView;
import de.brilefen.endlesscalendar.gui.view.calendar.YearListener;
import de.brilefen.endlesscalendar.gui.view.scroll.ScrollIndicatorListener;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HolidayListFragment extends CallbackFragment
implements SwipeListener, YearListener {
	ListView listView;
	TextView yearText;
	YearCalendarView calendarView;
	ScrollIndicatorListener scrollHelper;

	/**
	 * Holidays are fetched for the store's year as is, then sorted and handed to the UI thread
	 * whole.
	 */
	private void reloadList () {
		CalendarStore year = CalendarStore.getInstance (activity);
		List<CalendarDay>    list = new ArrayList<> ();
		// The store's year is passed as is, including 0 after wrapping, with no fallback to the
		// current year.
		for (CalendarEntry calendarEntry : Holidays.getHolidays (year.year, activity, false)) {
			// Each entry carries the holiday's day, month and title, and the holiday entry itself.
			CalendarDay entry = new CalendarDay (calendarEntry.day, calendarEntry.month, calendarEntry.title, calendarEntry);
			list.add (entry);
		}
		Collections.sort (list);
		// When this is called on the UI thread, as it is from onStart, runOnUiThread runs the
		// update at once.
		activity.runOnUiThread (new HolidayUpdateRunnable (this, year, list));
	}

	@Override
	public void onScrolled (int month, int year) {
		// Storing -1 as the day makes the add screens fall back to today's date.
		CalendarStore pageInfo = CalendarStore.getInstance (activity);
		// These are written to the shared store, which the add screens of the other lists read.
		pageInfo.month = month;
		pageInfo.year = year;
		pageInfo.day = -1;
		((HomeActivity)activity).selectSection (6);
	}

	/**
	 * Next year
	 */
	@Override
	public void onSwipeLeft () {
		Animation anim = AnimationUtils.loadAnimation (activity, R.anim.in_from_right);
		// Only the animation starts here; the year change is left to the attached listener.
		anim.setAnimationListener (new NextYearHolidayCalendarListener (this));
		listView.startAnimation (anim);
	}

	/**
	 * Previous year
	 */
	@Override
	public void onSwipeRight () {
		Animation anim = AnimationUtils.loadAnimation (activity, R.anim.in_from_left);
		// A right swipe attaches a RefreshHolidayCalendarListener; RefreshHolidayCalendarRunnable,
		// built from such a listener, calls previousYear.
		anim.setAnimationListener (new RefreshHolidayCalendarListener (this));
		listView.startAnimation (anim);
	}

	public void previousYear () {
		CalendarStore state = CalendarStore.getInstance (activity);
		// Year 0 becomes -1 and wraps to 9999.
		if (--state.year < 0) {
			state.year = 9999;
		}
		reloadList ();
	}

	public void nextYear () {
		CalendarStore state = CalendarStore.getInstance (activity);
		// 9999 becomes 10000 and wraps to 0.
		if (++state.year > 9999) {
			state.year = 0;
		}
		reloadList ();
	}

	/**
	 * Next year
	 */
	@Override
	public void onPrevious () {
		Animation anim = AnimationUtils.loadAnimation (activity, R.anim.in_from_right);
		anim.setAnimationListener (new NextYearHolidayListener (this));
		calendarView.startAnimation (anim);
	}

	/**
	 * Previous year
	 */
	@Override
	public void onNext () {
		Animation anim = AnimationUtils.loadAnimation (activity, R.anim.in_from_left);
		// RefreshHolidayRunnable, built from this listener type, calls previousYear on its
		// fragment.
		anim.setAnimationListener (new RefreshHolidayListener (this));
		calendarView.startAnimation (anim);
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		inflater.inflate (R.menu.holiday_menu, menu);
		super.onCreateOptionsMenu (menu, inflater);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate (R.layout.holiday, container, false);
		listView = (ListView)view.findViewById (R.id.items);
		yearText = (TextView)view.findViewById (R.id.year);
		calendarView = (YearCalendarView)view.findViewById (R.id.calendarview);
		// The year calendar is optional in the layout and is wired only when found.
		if (calendarView != null)
			calendarView.setListener (this);
		// null is passed for the button because this layout's add button is never looked up.
		scrollHelper = new ScrollIndicatorListener (activity, listView, null);
		listView.setOnTouchListener (new SwipeTouchListener (activity, this));
		setHasOptionsMenu (true);
		return view;
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId ()) {
			// Only prev and next are handled, through the swipe handlers; super's result is always
			// returned.
			case R.id.prev: onSwipeRight (); break;
			case R.id.next: onSwipeLeft (); break;
			default: break;
		}
		return super.onOptionsItemSelected (item);
	}

	@Override
	public void onStart () {
		super.onStart ();
		// Rebuilds the list each time the fragment starts, with no scroll position saved or
		// restored.
		reloadList ();
	}

}
