/*
 * Shows the stored schedules as a scrollable list with icon filter buttons, an optional year
 * calendar and a menu to flip the sort order or open another screen, and starts creating a
 * schedule or changing its recurrence type. Most paths end in refreshSchedules, which reads the
 * list from the CalendarStore singleton, sorts it, shows or hides icon buttons, reloads the year
 * view and installs a fresh adapter. The store also carries the shared selection (year, month,
 * day, selectedSchedule) that the dialog handler reads before handing a schedule to the editor
 * activity. Scroll position, sort direction and the icon filter live in static fields, so they
 * outlive a single fragment instance. onCreateView must run before any refresh, because the list
 * and the button array are set there.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.CalendarIcons;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.activity.misc.NotificationActivity;
import de.brilefen.endlesscalendar.gui.agenda.PlanActionListener;
import de.brilefen.endlesscalendar.gui.agenda.PlanListAdapter;
import de.brilefen.endlesscalendar.gui.dialog.create.CreateDialogActions;
import de.brilefen.endlesscalendar.gui.dialog.create.CreateDialogLauncher;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.gui.view.calendar.YearCalendarView;
import de.brilefen.endlesscalendar.gui.view.calendar.YearListener;
import de.brilefen.endlesscalendar.gui.view.scroll.ScrollIndicatorListener;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.recurrence.DailyRule;
import de.brilefen.endlesscalendar.recurrence.MonthlyRule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.recurrence.YearlyScheduling;
import de.brilefen.endlesscalendar.schedule.model.IconMapper;
import de.brilefen.endlesscalendar.schedule.model.Schedule;

import java.util.Collections;
import java.util.List;

/**
 * Acts as the list's action listener, the year view's listener and the click listener of the
 * recurrence-type dialog; pendingSchedule carries the schedule given to showTypeDialog over to
 * onClick.
 */
@SuppressWarnings("deprecation")
public class SchedulesFragment extends CallbackFragment implements DialogInterface.OnClickListener, PlanActionListener, YearListener {

	/**
	 * Shared by all instances: the first visible list position and its pixel offset, or -1 for
	 * both when nothing is saved, in which case refreshSchedules jumps to the first upcoming
	 * schedule instead.
	 */
	public static int savedFirstVisible = -1;
	public static int savedScrollOffset = -1;
	ListView planList;
	/**
	 * When true, the automatic jump in refreshSchedules is skipped; the value is also copied into
	 * every schedule's sortByTitle before sorting.
	 */
	static boolean sortReversed = false;
	YearCalendarView yearCalendarView;
	/**
	 * -1 means no icon filter. Otherwise this is an index into iconBtn and into the iconIndex
	 * counts.
	 */
	static int selectedIcon = -1;
	ImageButton[] iconBtn = null;
	ImageView actionbarButton;
	ScrollIndicatorListener scrollListener;
	/**
	 * Schedule whose recurrence type is being changed, or null to create a new one; set by
	 * showTypeDialog and read by onClick.
	 */
	Schedule pendingSchedule = null;

	/**
	 * Tapping the active filter clears it and any other tap switches to that icon: with
	 * selectedIcon 3, tapping 3 gives -1 and tapping 5 gives 5. The saved scroll position is
	 * dropped so the refreshed list jumps to the first upcoming schedule.
	 */
	private void toggleIcon(int index) {
		if (selectedIcon == index) {
			selectedIcon = -1;
		} else {
			selectedIcon = index;
		}
		resetScrollPosition();
		refreshSchedules();
	}

	public static void resetScrollPosition() {
		savedFirstVisible = -1;
		savedScrollOffset = -1;
	}

	/**
	 * Uses planList and iconBtn, so it must run after onCreateView. Invalidating the options menu
	 * makes onPrepareOptionsMenu redraw the number icon on each refresh.
	 */
	final void refreshSchedules() {
		activity.supportInvalidateOptionsMenu();
		CalendarStore ds = CalendarStore.getInstance(activity);
		List<Schedule> list = ds.getDates();
		int count = 0;
		CalendarDate today = new CalendarDate();
		today.setTimeOfDay(0, 0, 0);
		// count the schedules without an occurrence from today on, the list scrolls past them
		for (Schedule s : list) {
			// Set here, before the sort below, so every schedule carries the current sortReversed
			// value when compared.
			s.sortByTitle = sortReversed;
			// A schedule counts when it has no occurrence from now on or that occurrence falls on
			// a date before today; today is set to midnight so only the date part is compared.
			if (s.findOccurrence(new CalendarDate()) == null ||
					s.findOccurrence(new CalendarDate()).time.compareDate(today) < 0) {
				count++;
			}
		}
		try {
			Collections.sort(list);
		} catch(IllegalArgumentException ex) {
			// ignored, the list stays unsorted
		}
		// Each s.iconIndex must lie in 0..defaultIconIndex-1, or the count below goes out of
		// bounds.
		int[] iconCounts = new int[IconMapper.defaultIconIndex];
		for (int i=0;i<IconMapper.defaultIconIndex;i++) {
			iconCounts[i] = 0;
		}
		// Null entries are skipped; each remaining schedule adds one to the slot of its icon, so
		// three schedules with icon 2 give iconCounts[2] == 3.
		for (Schedule s : list) {
			if (s == null) 
				continue;
			iconCounts[s.iconIndex]++;
		}
		// Buttons for icons no schedule uses are hidden, and the selected filter gets a different
		// background colour from the others.
		for (int i=0;i<iconBtn.length;i++) {
			iconBtn[i].setVisibility(iconCounts[i] == 0 ? View.GONE : View.VISIBLE);
			iconBtn[i].setBackgroundColor(selectedIcon == i ? 0xFF0000FF : 0xFF888888);
		}
		// The year view is absent from some layouts, so it is synced to the store's year only when
		// present.
		if (yearCalendarView!=null) {
			yearCalendarView.year = ds.year;
			yearCalendarView.displayMode = DayType.schedule;
			yearCalendarView.startReloadAsync();
		}
		planList.setAdapter(new PlanListAdapter(list, selectedIcon, activity, this, this));
		// The jump happens only in normal order and only without a saved position; with 2 counted
		// schedules, position 2 is placed at the top. It lands on the first upcoming schedule only
		// if the sort places the counted ones first.
		if (!sortReversed) {
			if (savedFirstVisible < 0) {
				planList.setSelectionFromTop(count, 0);
			}
		}
	}

	/**
	 * The offset is the first child's top relative to the list padding, so a row scrolled 30 px
	 * out of view gives -30, which setSelectionFromTop later reproduces; with no children it is 0.
	 */
	private void saveScrollPosition() {
		savedFirstVisible = planList.getFirstVisiblePosition();
		View v = planList.getChildAt(0);
		savedScrollOffset = (v == null) ? 0 : (v.getTop() - planList.getPaddingTop());
	}

	/**
	 * Does nothing when no position was saved, leaving the jump made by refreshSchedules in place.
	 */
	private void restoreScrollPosition() {
		if (savedFirstVisible >= 0) {
			planList.setSelectionFromTop(savedFirstVisible, savedScrollOffset);
		}
	}

	@Override
	public void onChanged() {
		refreshSchedules();
	}

	@Override
	public void onScrolled(int count, int modYear) {
		CalendarStore ds = CalendarStore.getInstance(activity);
		ds.month = count;
		ds.year = modYear;
		ds.day = -1;
		((HomeActivity)activity).selectSection(6);
	}

	@Override
	public void onPlanSelected(Schedule schedule) {
		saveScrollPosition();
	}

	@Override
	public void onPlanCommute(Schedule schedule) {
		showTypeDialog(schedule);
		refreshSchedules();
	}

	/**
	 * Item order must match the case numbers in onClick. The preselected item comes from the exact
	 * class of the first rule, compared with ==, so a subclass of these rule types leaves nothing
	 * preselected, as does a null schedule; a non-null schedule must have at least one rule.
	 */
	public void showTypeDialog(Schedule initialSchedule) {
		saveScrollPosition();
		pendingSchedule = initialSchedule;
		final CharSequence items[] = new CharSequence[] {
				getResources().getString(R.string.scheduling_once), 
				getResources().getString(R.string.scheduling_daily), 
				getResources().getString(R.string.scheduling_weekly), 
				getResources().getString(R.string.scheduling_monthly),      
				getResources().getString(R.string.scheduling_yearly) };
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		int selected = -1;
		if (initialSchedule != null) {
			if (initialSchedule.rules.get(0).getClass() == OnceRule.class ) {
				selected = 0;
			} else if (initialSchedule.rules.get(0).getClass() == DailyRule.class) {
				selected = 1;
			} else if (initialSchedule.rules.get(0).getClass() == WeeklyRule.class) {
				selected = 2;
			} else if (initialSchedule.rules.get(0).getClass() == MonthlyRule.class) {
				selected = 3;
			} else if (initialSchedule.rules.get(0).getClass() == YearlyScheduling.class) {
				selected = 4;
			}
		}
		builder.setSingleChoiceItems(items, selected, this);
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(true);
		alertDialog.show();
	}
	
	/**
	 * Runnables passed to runOnUiThread by showPreviousYear and showNextYear; both rerun
	 * refreshSchedules on the UI thread.
	 */
	private static class RefreshTask implements Runnable {
		final SchedulesFragment fragment;
		
		RefreshTask(SchedulesFragment f) {
			fragment = f;
		}
		
		@Override
		public void run() {
			fragment.refreshSchedules();
		}
	}
	
	private static class ReloadTask implements Runnable {
		final SchedulesFragment fragment;
		
		ReloadTask(SchedulesFragment f) {
			fragment = f;
		}
		
		@Override
		public void run() {
			fragment.refreshSchedules();
		}
	}
	

	@Override
	public void onClick(DialogInterface dialog, int item) {
		CalendarStore ds = CalendarStore.getInstance(activity);
		Schedule schedule;
		Rule oldRule = null;
		if (pendingSchedule == null) {
			schedule = new Schedule(activity);
		} else if (item >= 0 && item <= 4) { 
			oldRule = pendingSchedule.rules.get(0);
			schedule = pendingSchedule;
			schedule.rules.clear();
		} else {
			schedule = null;
		}
		switch(item) {
		case 0: 
			// A day below 1 means no day is selected in the store, so the rule keeps its default
			// date; otherwise it uses the stored year, month and day.
			Rule rule = (ds.day < 1) ? new OnceRule() : new OnceRule(ds.year, ds.month, (ds.day >= 1 ? ds.day : 1));
			schedule.addRule(rule);
			break;
		case 1:
			rule = new DailyRule();
			if (ds.day >= 1)
				((DailyRule)rule).setStartDate(ds.year, ds.month, ds.day);
			schedule.addRule(rule);
			break;
		case 2:
			rule = new WeeklyRule();
			schedule.addRule(rule);
			break;
		case 3: 
			rule = new MonthlyRule();
			schedule.addRule(rule);
			break;
		case 4: 
			rule = new YearlyScheduling();
			schedule.addRule(rule);
			break;
		default:
			break;
		}
		// The dialog is closed before the editor starts, so it does not stay open behind it.
		dialog.cancel();
		if (oldRule != null) {
			schedule.rules.get(0).hour = oldRule.hour;
			schedule.rules.get(0).minute = oldRule.minute;
		}
		CalendarStore dataStore = CalendarStore.getInstance(activity);
		dataStore.selectedSchedule = schedule;
		Intent intent = new Intent(activity, SchedulingEditorActivity.class);
		startActivity(intent);
	}

	/**
	 * Years wrap within 0..9999: 9999 goes to 0 here and 0 goes to 9999 in showPreviousYear. The
	 * refresh pushes the new year into the year view.
	 */
	public void showNextYear() {
		CalendarStore ds = CalendarStore.getInstance(activity);
		ds.year++;
		if (ds.year > 9999) {
			ds.year = 0;
		}
		activity.runOnUiThread(new ReloadTask(this));        
	}

	public void showPreviousYear() {
		CalendarStore ds = CalendarStore.getInstance(activity);
		ds.year--;
		if (ds.year < 0) {
			ds.year = 9999;
		}
		activity.runOnUiThread(new RefreshTask(this));        
	}


	/**
	 * Inner class so it can reach yearCalendarView; the year switch is posted to the view after
	 * the slide animation ends, so the animation plays before the displayed year changes.
	 */
	private class PreviousMonthAnimationListener implements Animation.AnimationListener {
		private final SchedulesFragment fragment;

		PreviousMonthAnimationListener(SchedulesFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			View view = yearCalendarView;
			view.post(new ShowPreviousYearTask(this));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	private static class ShowPreviousYearTask implements Runnable {
		final PreviousMonthAnimationListener listener;

		ShowPreviousYearTask(PreviousMonthAnimationListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			listener.fragment.showPreviousYear();
		}

	}

	@Override
	public void onPrevious() {
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_left);
		animation.setAnimationListener(new PreviousMonthAnimationListener(this));
		yearCalendarView.startAnimation(animation);
	}

	private class NextMonthAnimationListener implements Animation.AnimationListener {

		private final SchedulesFragment fragment;

		NextMonthAnimationListener(SchedulesFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			View view = yearCalendarView;
			view.post(new ShowNextYearTask(this));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	private static class ShowNextYearTask implements Runnable {
		final NextMonthAnimationListener listener;

		ShowNextYearTask(NextMonthAnimationListener listener) {
			this.listener = listener;          
		}

		@Override
		public void run() {
			listener.fragment.showNextYear();            
		}

	}

	@Override
	public void onNext() {
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.in_from_right);
		animation.setAnimationListener(new NextMonthAnimationListener(this));
		yearCalendarView.startAnimation(animation);
	}

	private static class AddScheduleListener implements View.OnClickListener {
		final SchedulesFragment fragment;
		
		AddScheduleListener(SchedulesFragment f) {
			fragment = f;
		}
		
		@Override
		public void onClick(View v) {
			// Opens the create dialog with actions bound to the fragment's activity; the list is
			// not refreshed here.
			CreateDialogLauncher dialogHandler = new CreateDialogLauncher(fragment.activity, fragment.getFragmentManager());
			dialogHandler.setListener(new CreateDialogActions(fragment.activity));
			dialogHandler.showDialog();
		}
	}

	private static class IconClickListener implements View.OnClickListener {

		final int index;
		final SchedulesFragment fragment;
		
		IconClickListener(SchedulesFragment f, int index) {
			fragment = f;
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			fragment.toggleIcon(index);
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.schedules, container, false);
		planList = (ListView)view.findViewById(R.id.schedules);
		yearCalendarView = (YearCalendarView)view.findViewById(R.id.calendarview);
		// The calendar view may be missing from the layout, so the fragment registers as its
		// listener only when it exists.
		if (yearCalendarView != null) {
			yearCalendarView.setListener(this);
		}
		actionbarButton  = (ImageView)view.findViewById(R.id.add_button);
		actionbarButton.setOnClickListener(new AddScheduleListener(this));

		scrollListener = new ScrollIndicatorListener(activity, planList, actionbarButton);

		// The array length comes from defaultIconIndex while 25 buttons are assigned below and the
		// loop dereferences each slot, so this works only when defaultIconIndex is 25; index i is
		// also the icon index counted in refreshSchedules.
		iconBtn = new ImageButton[IconMapper.defaultIconIndex];
		iconBtn[0] = (ImageButton)view.findViewById(R.id.icon0);
		iconBtn[1] = (ImageButton)view.findViewById(R.id.icon1);
		iconBtn[2] = (ImageButton)view.findViewById(R.id.icon2);
		iconBtn[3] = (ImageButton)view.findViewById(R.id.icon3);
		iconBtn[4] = (ImageButton)view.findViewById(R.id.icon4);
		iconBtn[5] = (ImageButton)view.findViewById(R.id.icon5);
		iconBtn[6] = (ImageButton)view.findViewById(R.id.icon6);
		iconBtn[7] = (ImageButton)view.findViewById(R.id.icon7);
		iconBtn[8] = (ImageButton)view.findViewById(R.id.icon8);
		iconBtn[9] = (ImageButton)view.findViewById(R.id.icon9);
		iconBtn[10] = (ImageButton)view.findViewById(R.id.icon10);
		iconBtn[11] = (ImageButton)view.findViewById(R.id.icon11);
		iconBtn[12] = (ImageButton)view.findViewById(R.id.icon12);
		iconBtn[13] = (ImageButton)view.findViewById(R.id.icon13);
		iconBtn[14] = (ImageButton)view.findViewById(R.id.icon14);
		iconBtn[15] = (ImageButton)view.findViewById(R.id.icon15);
		iconBtn[16] = (ImageButton)view.findViewById(R.id.icon16);
		iconBtn[17] = (ImageButton)view.findViewById(R.id.icon17);
		iconBtn[18] = (ImageButton)view.findViewById(R.id.icon18);
		iconBtn[19] = (ImageButton)view.findViewById(R.id.icon19);
		iconBtn[20] = (ImageButton)view.findViewById(R.id.icon20);
		iconBtn[21] = (ImageButton)view.findViewById(R.id.icon21);
		iconBtn[22] = (ImageButton)view.findViewById(R.id.icon22);
		iconBtn[23] = (ImageButton)view.findViewById(R.id.icon23);
		iconBtn[24] = (ImageButton)view.findViewById(R.id.icon24);

		for (int i=0;i<iconBtn.length;i++) {
			iconBtn[i].setOnClickListener(new IconClickListener(this, i));
		}

		// Without this the menu callbacks below are not called for this fragment.
		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.scheduling_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.sort:
			// The flag is static, so the chosen order holds for later instances too.
			sortReversed = !sortReversed;
			refreshSchedules();
			break;
		case R.id.current:
			// Saved so the list comes back to the same spot when onStart runs again after
			// returning.
			saveScrollPosition();
			Intent intent = new Intent(activity, NotificationActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Runs on every invalidation, which refreshSchedules triggers, so the current item shows a
		// freshly rendered number icon.
		for (int i=0;i<menu.size();i++) {
			if (menu.getItem(i).getItemId() == R.id.current) {
				menu.getItem(i).setIcon(CalendarIcons.renderNumberIcon(activity));
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// Order matters: refreshSchedules installs a new adapter and may jump to the first
		// upcoming schedule, then a saved position, if any, overrides that.
		refreshSchedules();
		restoreScrollPosition();
	}

}
