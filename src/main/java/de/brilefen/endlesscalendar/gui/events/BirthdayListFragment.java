/*
 * Shows one year's birthdays as a sorted list beside an optional year calendar, and lets the user
 * page between years, toggle name sorting and open the add form. reloadList builds CalendarDay
 * entries from the shared CalendarStore singleton and posts them to MonthUpdateTask through
 * runOnUiThread. Swipes and the prev and next menu items start an animation with a listener
 * attached, while previousYear and nextYear change the store's year, wrapping between 0 and 9999,
 * and reload. The scroll position lives in static fields: it is saved when an entry is selected or
 * the add form opens, and restored in onStart.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.gui.agenda.BirthdayActionListener;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;
import de.brilefen.endlesscalendar.gui.swipe.SwipeTouchListener;
import de.brilefen.endlesscalendar.gui.view.calendar.YearCalendarView;
import de.brilefen.endlesscalendar.gui.view.calendar.YearListener;
import de.brilefen.endlesscalendar.gui.view.scroll.ScrollIndicatorListener;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class BirthdayListFragment extends CallbackFragment
  implements BirthdayActionListener, SwipeListener, YearListener {
	/**
	 * Static, so the sort toggle is shared by every instance and kept while the fragment's view is
	 * rebuilt.
	 */
	static boolean sortEnabled;
	ListView listView;
	TextView yearText;
	YearCalendarView calendarView;
	ImageView addButton;
	ScrollIndicatorListener scrollHelper;
	/**
	 * First visible row and its pixel offset, kept static across view rebuilds; a position of -1
	 * means nothing is saved.
	 */
	public static int scrollPosition = -1;
	public static int scrollOffset = -1;

	public static void loadContactBirthdays(Activity activity) {
		// The task's run method is called directly here rather than handed to a thread or
		// executor.
		new BirthdayImportTask(activity).run();
	}

	@SuppressWarnings("deprecation")
	static Cursor queryContactEvents(Activity activity) {
		// Selects contact data rows whose MIME type, bound as the selection argument, is the event
		// item type and whose event type is birthday, returning display name, contact id and start
		// date; managedQuery ties the cursor to the activity's lifecycle.
		return activity.managedQuery(ContactsContract.Data.CONTENT_URI,
		                  new String[] {ContactsContract.Contacts.DISPLAY_NAME,
		                  				ContactsContract.Data.CONTACT_ID,
		                                ContactsContract.CommonDataKinds.Event.START_DATE},
		                  ContactsContract.Data.MIMETYPE + "= ? AND " +
		                  ContactsContract.CommonDataKinds.Event.TYPE + "="+
		                  ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY,
		                  new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE},
		                  null);
	}

	public static void resetScrollPosition () {
		scrollOffset = -1;
		scrollPosition = -1;
	}

	/**
	 * A year of 0 or below falls back to the current year.
	 */
	private void reloadList () {
		Calendar   today    = Calendar.getInstance ();
		CalendarStore year = CalendarStore.getInstance (activity);
		int selectedYear;
		if (year.year <= 0)
			selectedYear = today.get (Calendar.YEAR);
		else
			selectedYear = year.year;
		List<CalendarDay> list = new ArrayList<> ();
		for (Event person : year.getBirthdays ()) {
			CalendarDay entry = new CalendarDay (person.birthDay,
												 person.birthMonth,
												 person.formatTitle (selectedYear, false), person);
			// A daysUntil result below -7 moves the entry into the following year: -10 gives
			// selectedYear + 1, while -7 keeps selectedYear.
			long days = entry.daysUntil (selectedYear, false);
			entry.year = days < -7 ? selectedYear + 1 : selectedYear;
			// Each entry carries the current sort toggle before Collections.sort compares the
			// entries.
			entry.sortByName = sortEnabled;
			list.add (entry);
		}
		Collections.sort (list);
		// From onStart this runs on the UI thread, where runOnUiThread executes the task at once,
		// so the adapter is in place before restoreScrollPosition runs.
		activity.runOnUiThread (new MonthUpdateTask (this, year, list));
	}

	private void saveScrollPosition () {
		scrollPosition = listView.getFirstVisiblePosition ();
		View    c      = listView.getChildAt (0);
		// The offset is the first row's top minus the list's top padding, or 0 when no row is
		// shown; a row scrolled 12 px above the padding stores -12.
		int top = (c == null) ? 0 : c.getTop () - listView.getPaddingTop ();
		scrollOffset = top;
	}

	private void restoreScrollPosition () {
		if (scrollPosition >= 0) {
			// Puts the saved row back scrollOffset pixels from the top, so a partly scrolled row
			// looks the same as before.
			listView.setSelectionFromTop (scrollPosition, scrollOffset);
		}
	}

	/**
	 * Storing -1 as the day makes the add screens fall back to today's date.
	 */
	@Override
	public void onScrolled (int month, int year) {
		// The store is a shared singleton, so addBirthday and addCustomDate later read this month
		// and year.
		CalendarStore pageInfo = CalendarStore.getInstance (activity);
		pageInfo.month = month;
		pageInfo.year = year;
		pageInfo.day = -1;
		((HomeActivity)activity).selectSection (6);
	}

	@Override
	public void onBirthdaySelected (CalendarDay person) {
		saveScrollPosition ();
	}

	@Override
	public void onSwipeLeft () {
		// The year is not changed here; that is left to the attached animation listener, which
		// holds this fragment.
		Animation anim = AnimationUtils.loadAnimation (activity, R.anim.in_from_right);
		anim.setAnimationListener (new NextYearCalendarListener (this));
		listView.startAnimation (anim);
	}

	@Override
	public void onSwipeRight () {
		Animation anim = AnimationUtils.loadAnimation (activity, R.anim.in_from_left);
		anim.setAnimationListener (new PreviousYearCalendarListener (this));
		listView.startAnimation (anim);
	}

	@Override
	public void onChanged () {
		reloadList ();
	}

	/**
	 * With a day of 1 or more, the form gets the store's day, month and
	 * year. Otherwise it gets today's day and month with year 0.
	 */
	public void addBirthday () {
		// Saved first so that onStart, which runs again when returning from the form, restores the
		// same place.
		saveScrollPosition ();
		CalendarStore pageInfo = CalendarStore.getInstance (activity);
		Intent intent = new Intent (activity, BirthdayAddActivity.class);
		CalendarDate today = new CalendarDate ();
		// Example: after onScrolled has stored day -1, the form gets today's day and month with
		// year 0; with day 15 stored, it gets 15 and the store's month and year.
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
						 ? 0
						 : pageInfo.year);
		startActivity (intent);
	}

	@Override
	public void onPrevious () {
		Animation anim = AnimationUtils.loadAnimation (activity, R.anim.in_from_right);
		anim.setAnimationListener (new NextYearListener (this));
		calendarView.startAnimation (anim);
	}

	@Override
	public void onNext () {
		Animation anim = AnimationUtils.loadAnimation (activity, R.anim.in_from_left);
		anim.setAnimationListener (new PreviousYearListener (this));
		calendarView.startAnimation (anim);
	}

	public void previousYear () {
		CalendarStore state = CalendarStore.getInstance (activity);
		// Decrements first and then wraps, so year 0 becomes -1 and is set to 9999.
		if (--state.year < 0) {
			state.year = 9999;
		}
		reloadList ();
	}

	public void nextYear () {
		CalendarStore state = CalendarStore.getInstance (activity);
		// 9999 becomes 10000 and wraps to 0, which reloadList then shows as the current year.
		if (++state.year > 9999) {
			state.year = 0;
		}
		reloadList ();
	}

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		inflater.inflate (R.menu.birthday_menu, menu);
		super.onCreateOptionsMenu (menu, inflater);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate (R.layout.items_with_year, container, false);
		listView = (ListView)view.findViewById (R.id.items);
		yearText = (TextView)view.findViewById (R.id.year);
		calendarView = (YearCalendarView)view.findViewById (R.id.calendarview);
		// The layout may lack the year calendar, so it is wired only when found; the list and the
		// add button are used without checks.
		if (calendarView != null)
			calendarView.setListener (this);
		addButton = (ImageView) view.findViewById (R.id.add_button);
		addButton.setOnClickListener (new AddBirthdayClickListener (this));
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
			// handlers, so the menu and gestures take the same animated path. super's result is
			// returned even for items handled here.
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
		reloadList ();
		restoreScrollPosition ();
	}
}
