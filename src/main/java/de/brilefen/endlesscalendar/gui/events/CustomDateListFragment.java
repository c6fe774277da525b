/*
 * Lists one year's single-day custom dates beside an optional year calendar, with year paging, a
 * name sort toggle and an add button. reloadList reads the shared CalendarStore and posts sorted
 * CalendarDay entries to CustomDateUpdateRunnable on the UI thread, and that runnable also
 * restores the saved scroll position. Swipes, menu items and the calendar start an animation with
 * a listener attached, while previousYear and nextYear wrap the store's year between 0 and 9999
 * and reload. The scroll position is held in static fields and saved when an entry is selected or
 * the add form opens.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.agenda.BirthdayActionListener;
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

public class CustomDateListFragment extends CallbackFragment
  implements BirthdayActionListener, SwipeListener, YearListener {
	/**
	 * Static, so the toggle is shared by all instances and kept across view rebuilds.
	 */
	static boolean sortEnabled;
	ListView listView;
	TextView yearText;
	YearCalendarView calendarView;
	ImageView addButton;
	ScrollIndicatorListener scrollHelper;
	/**
	 * A position of -1 means nothing is saved, and restoreScrollPosition then does nothing.
	 */
	public static int scrollPosition = -1;
	public static int scrollOffset = -1;

	public static void resetScrollPosition () {
		scrollOffset = -1;
		scrollPosition = -1;
	}

	/**
	 * Uses the store's year as is, with no fallback to the current year.
	 */
	private void reloadList () {
		CalendarStore year = CalendarStore.getInstance (activity);
		List<CalendarDay> list = new ArrayList<> ();
		for (RangeEvent person : year.getCustomDates ()) {
			// Range entries are left out, as are entries that start after the shown year: an entry
			// with birthYear 10 is skipped while year 9 is shown and listed from year 10 on.
			if (person.isRange || person.birthYear > year.year) {
				continue;
			}
			// The entry gets the store's year directly, with no move into the next year as in the
			// birthday list.
			CalendarDay entry = new CalendarDay (person.birthDay,
												 person.birthMonth,
												 year.year,
												 person.formatTitle (year.year, false), person);
			entry.sortByName = sortEnabled;
			list.add (entry);
		}
		Collections.sort (list);
		// The runnable restores the scroll position after setting its adapter, which is why
		// onStart only reloads.
		activity.runOnUiThread (new CustomDateUpdateRunnable (this, year, list));
	}

	private void saveScrollPosition () {
		scrollPosition = listView.getFirstVisiblePosition ();
		View    c      = listView.getChildAt (0);
		// The offset is the first row's top below the list padding, or 0 when the list shows no
		// rows.
		int top = (c == null) ? 0 : c.getTop () - listView.getPaddingTop ();
		scrollOffset = top;
	}

	/**
	 * Called by CustomDateUpdateRunnable after it installs a new adapter.
	 */
	final void restoreScrollPosition () {
		if (scrollPosition >= 0) {
			listView.setSelectionFromTop (scrollPosition, scrollOffset);
		}
	}

	@Override
	public void onScrolled (int month, int year) {
		// Storing -1 as the day makes the add screens fall back to today's date.
		CalendarStore pageInfo = CalendarStore.getInstance (activity);
		// addCustomDate reads these values back from the shared store to preset the form.
		pageInfo.month = month;
		pageInfo.year = year;
		pageInfo.day = -1;
		((HomeActivity)activity).selectSection (6);
	}

	@Override
	public void onBirthdaySelected (CalendarDay person) {
		saveScrollPosition ();
	}

	/**
	 * Next year
	 */
	@Override
	public void onSwipeLeft () {
		Animation anim = AnimationUtils.loadAnimation (activity, R.anim.in_from_right);
		// Only the animation starts here; the year change is left to the attached listener.
		anim.setAnimationListener (new NextYearCalendarCustomDateListener (this));
		listView.startAnimation (anim);
	}

	/**
	 * Previous year
	 */
	@Override
	public void onSwipeRight () {
		Animation anim = AnimationUtils.loadAnimation (activity, R.anim.in_from_left);
		anim.setAnimationListener (new PreviousYearCalendarCustomDateListener (this));
		listView.startAnimation (anim);
	}

	@Override
	public void onChanged () {
		reloadList ();
	}

	public void previousYear () {
		CalendarStore state = CalendarStore.getInstance (activity);
		// Year 0 decrements to -1 and wraps to 9999; reloadList uses the year as is, so a wrapped
		// 0 is shown as year 0.
		if (--state.year < 0) {
			state.year = 9999;
		}
		reloadList ();
	}

	/**
	 * Next year
	 */
	@Override
	public void onPrevious () {
		Animation anim = AnimationUtils.loadAnimation (activity, R.anim.in_from_right);
		anim.setAnimationListener (new NextYearCustomDateListener (this));
		calendarView.startAnimation (anim);
	}

	/**
	 * Previous year
	 */
	@Override
	public void onNext () {
		Animation anim = AnimationUtils.loadAnimation (activity, R.anim.in_from_left);
		anim.setAnimationListener (new PreviousYearCustomDateListener (this));
		calendarView.startAnimation (anim);
	}

	public void nextYear () {
		CalendarStore state = CalendarStore.getInstance (activity);
		// 9999 increments to 10000 and wraps to 0.
		if (++state.year > 9999) {
			state.year = 0;
		}
		reloadList ();
	}

	public void addCustomDate () {
		// Saved so that the next reload, through the runnable, returns the list to the same row.
		saveScrollPosition ();
		CalendarStore pageInfo = CalendarStore.getInstance (activity);
		Intent intent = new Intent (activity, CustomDateAddActivity.class);
		CalendarDate today = new CalendarDate ();
		// When the store's day is below 1, as after onScrolled, all three values fall back to
		// today, the year included; otherwise day, month and year all come from the store.
		intent.putExtra ("day",
						 pageInfo.day < 1
						 ? today.getDayOfMonth ()
						 : pageInfo.day);
		intent.putExtra ("month",
						 pageInfo.day < 1
						 ? today.getMonth ()
						 : pageInfo.month);
		intent.putExtra ("year",
						 pageInfo.day < 1
						 ? today.getYear ()
						 : pageInfo.year);
		intent.putExtra ("endDate", false);
		startActivity (intent);
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		inflater.inflate (R.menu.customdate_menu, menu);
		super.onCreateOptionsMenu (menu, inflater);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate (R.layout.items_with_year, container, false);
		listView = (ListView)view.findViewById (R.id.items);
		yearText = (TextView)view.findViewById (R.id.year);
		calendarView = (YearCalendarView)view.findViewById (R.id.calendarview);
		// The year calendar is optional in the layout and is wired only when present.
		if (calendarView != null)
			calendarView.setListener (this);
		addButton = (ImageView) view.findViewById (R.id.add_button);
		addButton.setOnClickListener (new AddCustomDateClickListener (this));
		scrollHelper = new ScrollIndicatorListener (activity, listView, addButton);
		listView.setOnTouchListener (new SwipeTouchListener (activity, this));
		setHasOptionsMenu (true);
		return view;
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		switch (item.getItemId ()) {
			// Sort flips the static toggle and rebuilds, while prev and next reuse the swipe
			// handlers; super's result is returned in every case.
			case R.id.sort: sortEnabled = !sortEnabled; reloadList (); break;
			case R.id.prev: onSwipeRight (); break;
			case R.id.next: onSwipeLeft (); break;
			default: break;
		}
		return super.onOptionsItemSelected (item);
	}

	@Override
	public void onStart () {
		super.onStart ();
		// There is no explicit restore here, because the posted runnable calls
		// restoreScrollPosition after setting the adapter.
		reloadList ();
	}

}
