/*
 * Exercises CustomDateAddActivity for single dates and ranges. It is opened through
 * CreateDialogActions as the create dialog does, or with the edit extras the list passes. Each
 * test drives it through its wheels, colour buttons and menu, then reads the result back after
 * TestSupport.resetStore. setUp puts the store cursor on day 10, month 3, year 2027, which new
 * entries start from; setYear is static so BirthdayEditorTest sets its year wheels the same way.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.misc.CalculatorActivity;
import de.brilefen.endlesscalendar.gui.dialog.create.CreateDialogActions;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomDateEditorTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStore();
		app = RuntimeEnvironment.getApplication();
		CalendarStore s = CalendarStore.getInstance(app);
		// 2027 is also the year the tests set on the end wheels, and it is not a leap year.
		s.day = 10; s.month = 3; s.year = 2027;
	}

	/** Opens the editor the way the create dialog's custom/range rows do. */
	CustomDateAddActivity create(Consumer<CreateDialogActions> action) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		action.accept(new CreateDialogActions(host));
		// The host activity only queues the start; the editor is built from that queued intent so
		// it gets the dialog action's extras.
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(CustomDateAddActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(CustomDateAddActivity.class, next).setup().get();
	}

	/** Opens a stored range the way the list's edit button does. */
	CustomDateAddActivity edit(int index) {
		// The edit index is one-based: edit(1) reads list entry 0 and passes 1 as the edit extra,
		// along with its start date and range flag.
		RangeEvent r = CalendarStore.getInstance(app).getCustomDates().get(index - 1);
		return Robolectric.buildActivity(CustomDateAddActivity.class, new Intent(app, CustomDateAddActivity.class)
				.putExtra("edit", index).putExtra("day", r.birthDay).putExtra("month", r.birthMonth)
				.putExtra("year", r.birthYear).putExtra("endDate", r.isRange)).setup().get();
	}

	static void setYear(int year, android.view.View... digits) {
		// Splits a four-digit year into digits and sets one wheel per digit, thousands first: 2027
		// gives items 2, 0, 2, 7. Only the first four views are used, and each must be a
		// WheelView.
		String y = String.valueOf(year);
		for (int i = 0; i < 4; i++)
			((kankan.wheel.widget.WheelView) digits[i]).setCurrentItem(y.charAt(i) - '0', true);
	}

	RangeEvent reloaded(int i) throws Exception {
		TestSupport.resetStore();
		return CalendarStore.getInstance(app).getCustomDates().get(i);
	}

	// A new range with end date, colour and reminder, then edited, then deleted with confirmation
	@Test
	public void rangeNewEditDelete() throws Exception {
		CustomDateAddActivity a = create(CreateDialogActions::openCustomEndEditor);
		a.nameInput.setText("Vacation"); // the end starts on the start's day and month, in the current year
		setYear(2027, a.endYear1000Wheel, a.endYear100Wheel, a.endYear10Wheel, a.endYear1Wheel);
		// Item 19 is day 20; with the end's month 3 and the year set above, the end is 20.3.2027.
		a.endDayWheel.setCurrentItem(19, true);
		// Colour button 5 is stored as colorIndex 5 and marked with an X when the entry is
		// reopened.
		a.findViewById(R.id.color5).performClick();
		a.notifyPriorCheckBox.setChecked(true);
		// Item 2 means 3 days before.
		a.daysWheel.setCurrentItem(2, true);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.accept));
		assertTrue(a.isFinishing());
		RangeEvent r = reloaded(0);
		assertEquals("Vacation", r.title);
		assertTrue(r.isRange);
		assertEquals("10.3.2027-20.3.2027", r.birthDay + "." + r.birthMonth + "." + r.birthYear + "-"
				+ r.endDay + "." + r.endMonth + "." + r.endYear);
		assertEquals(5, r.colorIndex);
		assertEquals(3, r.daysBefore);
		assertTrue(r.visible);

		a = edit(1);
		assertEquals("Vacation", a.nameInput.getText().toString());
		assertEquals("X", ((android.widget.Button) a.findViewById(R.id.color5)).getText().toString());
		a.nameInput.setText("Holiday");
		// Turning the reminder off saves daysBefore as 0 while the dates stay the same, and the
		// entry is updated in place rather than added.
		a.notifyPriorCheckBox.setChecked(false);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.accept));
		r = reloaded(0);
		assertEquals("Holiday", r.title);
		assertEquals("10.3.2027-20.3.2027", r.birthDay + "." + r.birthMonth + "." + r.birthYear + "-"
				+ r.endDay + "." + r.endMonth + "." + r.endYear);
		assertEquals(0, r.daysBefore);
		assertEquals(1, CalendarStore.getInstance(app).getCustomDates().size());

		a = edit(1);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
		// The negative button keeps the entry; only the positive one removes it and closes the
		// editor.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, CalendarStore.getInstance(app).getCustomDates().size());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		TestSupport.resetStore();
		assertEquals(0, CalendarStore.getInstance(app).getCustomDates().size());
	}

	// A single custom date with a blank title; deleting a new entry only closes the editor
	@Test
	public void singleDateDefaultTitleAndDeleteOfNew() throws Exception {
		// One entry is already in the list, so the new one lands at index 1 and its default title
		// is built from a size of 1.
		RangeEvent old = new RangeEvent();
		old.title = "Old";
		CalendarStore.getInstance(app).getCustomDates().add(old);
		CustomDateAddActivity a = create(CreateDialogActions::openCustomStartEditor);
		// The calculator button is hidden when there is no end date.
		assertEquals(android.view.View.GONE, a.calculatorButton.getVisibility());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.accept));
		RangeEvent r = reloaded(1);
		assertEquals("#11", r.title); // "#" + size + "1"
		assertFalse(r.isRange);
		assertEquals("10.3.2027", r.birthDay + "." + r.birthMonth + "." + r.birthYear);

		a = create(CreateDialogActions::openCustomStartEditor);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
		// No confirmation is shown for an entry not yet stored, and both stored entries remain.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(a.isFinishing());
		assertEquals(2, CalendarStore.getInstance(app).getCustomDates().size());
	}

	// The calculator button opens the day counter with both dates
	@Test
	public void calculatorGetsBothDates() {
		CustomDateAddActivity a = create(CreateDialogActions::openCustomEndEditor);
		setYear(2027, a.endYear1000Wheel, a.endYear100Wheel, a.endYear10Wheel, a.endYear1Wheel);
		// End month item 4 and day item 0 are the 1st of month 5; the start comes from the cursor,
		// and months go out one-based in the extras.
		a.endMonthWheel.setCurrentItem(4, true);
		a.endDayWheel.setCurrentItem(0, true);
		a.calculatorButton.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(CalculatorActivity.class.getName(), i.getComponent().getClassName());
		// The extra named caluclator must be 1; both dates travel as y, m and d extras, with
		// suffix 1 for the start and 2 for the end.
		assertEquals(1, i.getIntExtra("caluclator", 0));
		assertEquals("2027-3-10/2027-5-1", i.getIntExtra("y1", 0) + "-" + i.getIntExtra("m1", 0) + "-" + i.getIntExtra("d1", 0)
				+ "/" + i.getIntExtra("y2", 0) + "-" + i.getIntExtra("m2", 0) + "-" + i.getIntExtra("d2", 0));
	}

	// fixDayWheel on start and end wheels: 31 April becomes 30 April, 29 February 2027 becomes the 28th
	@Test
	public void invalidDaysAreMoved() {
		CustomDateAddActivity a = create(CreateDialogActions::openCustomEndEditor);
		// The month is set after the day, so the month change is what moves the day: item 30 in
		// April becomes item 29, and on the end wheels item 28 in February becomes item 27.
		a.dayWheel.setCurrentItem(30, true);
		a.monthWheel.setCurrentItem(3, true);
		assertEquals(29, a.dayWheel.getCurrentItem());
		setYear(2027, a.endYear1000Wheel, a.endYear100Wheel, a.endYear10Wheel, a.endYear1Wheel);
		a.endDayWheel.setCurrentItem(28, true);
		a.endMonthWheel.setCurrentItem(1, true);
		assertEquals(27, a.endDayWheel.getCurrentItem());
	}
}
