/*
 * Opens the date and time picker dialogs from a SchedulingEditorActivity holding a weekly schedule
 * created the way the create dialog does it. It then turns the wheels or moves the clock hands and
 * checks the selected schedule's first rule, first in the live store and then after the accept
 * menu item saves and the store is reloaded. setUp must run first: it seeds the store's cursor,
 * lets CreateDialogActions start the editor, and builds the editor from that started intent. Every
 * click idles the main looper so fragments appear and listeners run before anything is asserted.
 */
package de.brilefen.endlesscalendar.gui.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.dialog.create.CreateDialogActions;
import de.brilefen.endlesscalendar.gui.dialog.timepicker.TimerView;
import de.brilefen.endlesscalendar.recurrence.Rule;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickerDialogsTest {

	/**
	 * Application context, used to reach the store again after each reload.
	 */
	Application app;
	/**
	 * The editor under test, built from the intent that CreateDialogActions started.
	 */
	SchedulingEditorActivity editor;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStore();
		app = RuntimeEnvironment.getApplication();
		CalendarStore s = CalendarStore.getInstance(app);
		// a weekly schedule from 10 March 2027 at 22:00, as the create dialog starts it
		s.day = 10; s.month = 3; s.year = 2027; s.hour = 22; s.minute = 0;
		// A plain host activity only receives the startActivity call, so the editor's intent can
		// be read from its shadow.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new CreateDialogActions(host).addWeeklySchedule();
		Intent next = shadowOf(host).getNextStartedActivity();
		editor = Robolectric.buildActivity(SchedulingEditorActivity.class, next).setup().get();
	}

	/**
	 * Clicks the button, idles the looper so the fragment transaction commits, then returns the
	 * Dialog of the fragment with the given tag.
	 */
	Dialog open(int button, String tag) {
		editor.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Accepting saves the schedule; the reload then proves the rule was written. Only one schedule
	 * exists, so it is the first date.
	 */
	Rule savedRule() throws Exception {
		editor.onOptionsItemSelected(new RoboMenuItem(R.id.accept));
		TestSupport.resetStore();
		return CalendarStore.getInstance(app).getDates().get(0).rules.get(0);
	}

	static String ymd(CalendarDate d) {
		return d.getYear() + "-" + d.getMonth() + "-" + d.getDayOfMonth();
	}

	// The start and end date buttons open the date picker; OK sets the date, cancel changes nothing
	@Test
	public void datePickerSetsStartAndEnd() throws Exception {
		// Index 100 of the year wheel is the current year, so 2027 sits at 2027 - thisYear + 100;
		// with thisYear 2025 that is index 102.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		Dialog d = open(R.id.startCalendar, "date_picker_dialog");
		WheelView day = (WheelView) d.findViewById(R.id.wheel_day), month = (WheelView) d.findViewById(R.id.wheel_month);
		assertEquals(9, day.getCurrentItem()); // preset to the rule's start, 10 March 2027
		assertEquals(2027 - thisYear + 100, ((WheelView) d.findViewById(R.id.wheel_year)).getCurrentItem());
		// Wheel indexes are zero-based: month 4 is May and day 14 is the 15th, giving 2027-5-15.
		month.setCurrentItem(4, true);
		day.setCurrentItem(14, true);
		click(d, R.id.btnOK);
		// OK closes the dialog as well as setting the date.
		assertFalse(d.isShowing());
		assertEquals("2027-5-15", ymd(CalendarStore.getInstance(app).selectedSchedule.rules.get(0).getStartDate()));

		((android.widget.CheckBox) editor.findViewById(R.id.hasend)).setChecked(true); // shows the end date's button
		String end = ymd(CalendarStore.getInstance(app).selectedSchedule.rules.get(0).getEndDate());
		d = open(R.id.endCalendar, "date_picker_dialog");
		((WheelView) d.findViewById(R.id.wheel_year)).setCurrentItem(2028 - thisYear + 100, true);
		// Cancel discards the year that was turned on the wheel, so the end date is the one read
		// before.
		click(d, R.id.btnCancel);
		assertEquals(end, ymd(CalendarStore.getInstance(app).selectedSchedule.rules.get(0).getEndDate()));

		d = open(R.id.endCalendar, "date_picker_dialog");
		WheelView endYear = (WheelView) d.findViewById(R.id.wheel_year);
		endYear.setCurrentItem(2028 - thisYear + 100, true);
		((WheelView) d.findViewById(R.id.wheel_month)).setCurrentItem(1, true);
		((WheelView) d.findViewById(R.id.wheel_day)).setCurrentItem(30, true); // 31 February: moved to the 29th of leap 2028
		// Index 28 is the 29th, the last day of February in leap year 2028.
		assertEquals(28, ((WheelView) d.findViewById(R.id.wheel_day)).getCurrentItem());
		click(d, R.id.btnOK);
		Rule r = savedRule();
		assertEquals("2027-5-15", ymd(r.getStartDate()));
		assertEquals("2028-2-29", ymd(r.getEndDate()));
	}

	// The time buttons open the time picker; OK sets the start time or, for the end, the duration
	@Test
	public void timePickerSetsTimeAndDuration() throws Exception {
		Dialog d = open(R.id.timeButton, "time_picker_dialog");
		TimerView clock = (TimerView) d.findViewById(R.id.timerView);
		// The clock opens preset to the rule's start hour of 22.
		assertEquals(22, clock.hour);
		clock.hour = 7;
		click(d, R.id.btnCancel);
		// Setting the clock field directly and then cancelling leaves the rule's hour unchanged.
		assertEquals(22, CalendarStore.getInstance(app).selectedSchedule.rules.get(0).hour);

		d = open(R.id.timeButton, "time_picker_dialog");
		clock = (TimerView) d.findViewById(R.id.timerView);
		clock.hour = 21;
		clock.minute = 47;
		click(d, R.id.btnOK);
		assertEquals(21, CalendarStore.getInstance(app).selectedSchedule.rules.get(0).hour);

		// end 01:30 after a 21:45 start wraps past midnight: 3 h 45 min
		d = open(R.id.endtimeButton, "time_picker_dialog");
		clock = (TimerView) d.findViewById(R.id.timerView);
		clock.hour = 1;
		clock.minute = 30;
		click(d, R.id.btnOK);
		// Accepting saves the rule, and the store is reloaded before the values are read.
		Rule r = savedRule();
		assertEquals(21, r.hour);
		assertEquals(45, r.minute); // the wheel keeps 5-minute steps
		// The start is 21:45 and the end 01:30 the next day: (1440 - 1305) + 90 = 225 minutes.
		assertEquals(225, r.durationMinutes);
	}

	// Dragging the hands sets the time; a new drag starts afresh (8:00 → hour hand to 10, minute hand to 3)
	@Test
	public void timePickerFollowsDraggedHands() throws Exception {
		Dialog d = open(R.id.timeButton, "time_picker_dialog");
		TimerView clock = (TimerView) d.findViewById(R.id.timerView);
		clock.hour = 8;
		clock.minute = 0;
		clock.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))); // the redraw sets am/pm
		// Reach 0.4 keeps the touch near the centre; the down point at 240° is where the hour hand
		// points at 8:00, and the drag ends at 305°, about 10 o'clock at 30° per hour.
		drag(clock, 0.4, 240, 260, 305);
		// Reach 0.9 starts at 0°, where the minute hand points at :00, and ends at 92°, about 15
		// minutes at 6° per minute.
		drag(clock, 0.9, 0, 30, 92);
		assertEquals(10, clock.hour);
		assertEquals(15, clock.minute);
		click(d, R.id.btnOK);
		assertEquals(10, CalendarStore.getInstance(app).selectedSchedule.rules.get(0).hour);
		assertEquals(15, CalendarStore.getInstance(app).selectedSchedule.rules.get(0).minute);
	}

	/** Down at the first angle (degrees clockwise from 12), through the others, up at the last; reach is a share of the radius. */
	static void drag(View v, double reach, int... degrees) {
		// The centre is taken as (r, r) from the width alone, so the view is treated as square.
		float r = v.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// The loop runs one step more than there are angles: step 0 is DOWN, the middle steps are
		// MOVE, and the extra step repeats the last angle as UP. For {0, 30, 92} that is DOWN 0,
		// MOVE 30, MOVE 92, UP 92.
		for (int i = 0; i <= degrees.length; i++) {
			double a = Math.toRadians(degrees[Math.min(i, degrees.length - 1)]);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < degrees.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// y is r minus the cosine term because screen y grows downward, which puts 0° straight
			// up; events are spaced 20 ms apart from the shared down time.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, (float) (r + reach * r * Math.sin(a)), (float) (r - reach * r * Math.cos(a)), 0));
		}
	}
}
