package de.brilefen.endlesscalendar.gui.dialog.create;

import android.content.Context;
import android.content.Intent;

import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.activity.misc.TextInputActivity;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.DailyRule;
import de.brilefen.endlesscalendar.recurrence.MonthlyRule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.recurrence.YearlyScheduling;

/**
 * 
 * The dialog actions as implementation of the create dialog callback interface
 *
 */
public class CreateDialogActions implements ColorPickListener {

	Context context; // emitting context for the dialog
	CalendarStore settings; // calendar settings
	/**
	 * Captured once at construction and used wherever settings.day is below 1.
	 */
	CalendarDate defaults; // default date

	/**
	 * Constructor
	 * @param context emitting context for the dialog
	 */
	public CreateDialogActions(Context context) {
		this.context = context;
		this.settings = CalendarStore.getInstance(context);
		this.defaults = new CalendarDate();
	}

	/**
	 * Open the birthday/anniversary window
	 */
	@Override
	public void openBirthdayAdd() {
		Intent wid = new Intent(context, BirthdayAddActivity.class);
		// The store's day, month and year give the date. A day
		// below 1 means no day is chosen, so the defaults fill all three; for example, day 14
		// sends day 14.
		wid.putExtra("day", settings.day < 1 ? defaults.getDayOfMonth()
				: settings.day);
		wid.putExtra("month", settings.day < 1 ? defaults.getMonth()
				: settings.month);
		wid.putExtra("year", settings.day < 1 ? defaults.getYear()
				: settings.year);
		context.startActivity(wid);
	}

	/**
	 * Open the custom start date window
	 */
	@Override
	public void openCustomStartEditor() {
		Intent wid = new Intent(context, CustomDateAddActivity.class);
		wid.putExtra("day", settings.day < 1 ? defaults.getDayOfMonth()
				: settings.day);
		wid.putExtra("month", settings.day < 1 ? defaults.getMonth()
				: settings.month);
		wid.putExtra("year", settings.day < 1 ? defaults.getYear()
				: settings.year);
		// false opens the start-date variant; openCustomEndEditor sends true.
		wid.putExtra("endDate", false);
		context.startActivity(wid);
	}

	/**
	 * Open the custom end date window
	 */
	@Override
	public void openCustomEndEditor() {
		Intent wid = new Intent(context, CustomDateAddActivity.class);
		wid.putExtra("day", settings.day < 1 ? defaults.getDayOfMonth()
				: settings.day);
		wid.putExtra("month", settings.day < 1 ? defaults.getMonth()
				: settings.month);
		wid.putExtra("year", settings.day < 1 ? defaults.getYear()
				: settings.year);
		wid.putExtra("endDate", true);
		context.startActivity(wid);
	}

	/**
	 * Add a once scheduling and start the scheduling editor
	 */
	@Override
	public void addOnceSchedule() {
		Schedule toAdd = new Schedule(context);
		// Arguments follow the setStartDate order: year, month, day. When
		// day is below 1, the no-argument rule is used instead.
		OnceRule rule = (settings.day < 1) ? new OnceRule() : new OnceRule(
				settings.year, settings.month,
				(settings.day < 1) ? 1 : settings.day);

		// A negative hour or minute means no time; a time is set only when both are 0
		// or more.
		if (settings.hour >= 0 && settings.minute >= 0) {
			rule.setTime(settings.hour, settings.minute);
		}
		toAdd.addRule(rule);
		// The editor intent carries no extras, so the new schedule is passed only through
		// selectedSchedule.
		CalendarStore.getInstance(context).selectedSchedule = toAdd;

		Intent wid = new Intent(context, SchedulingEditorActivity.class);
		context.startActivity(wid);
	}

	/**
	 * Add a daily scheduling and start the scheduling editor
	 */
	@Override
	public void addDailySchedule() {

		Schedule toAdd = new Schedule(context);
		DailyRule rule = new DailyRule();

		// With no chosen day, the rule keeps the start it was constructed with.
		if (settings.day >= 1) {
			rule.setStartDate(settings.year,
					settings.month, settings.day);
		}
		if (settings.hour >= 0 && settings.minute >= 0) {
			rule.setTime(settings.hour, settings.minute);
		}
		toAdd.addRule(rule);

		CalendarStore.getInstance(context).selectedSchedule = toAdd;

		Intent wid = new Intent(context, SchedulingEditorActivity.class);
		context.startActivity(wid);
	}

	/**
	 * Add a weekly scheduling and start the scheduling editor
	 */
	@Override
	public void addWeeklySchedule() {
		Schedule toAdd = new Schedule(context);
		WeeklyRule rule = new WeeklyRule();

		if (settings.day >= 1) {
			rule.setStartDate(settings.year,
					settings.month, settings.day);
			// Marks the weekday of the start date active, converted to a Monday-based index.
			rule.setDayActive(WeeklyRule.toMondayIndex(rule.getStartDate()
					.getDayOfWeek()), true);
		}
		if (settings.hour >= 0 && settings.minute >= 0) {
			rule.setTime(settings.hour, settings.minute);
		}
		toAdd.addRule(rule);

		CalendarStore.getInstance(context).selectedSchedule = toAdd;

		Intent wid = new Intent(context, SchedulingEditorActivity.class);
		context.startActivity(wid);
	}

	/**
	 * Add a monthly scheduling and start the scheduling editor
	 */
	@Override
	public void addMonthlySchedule() {
		Schedule toAdd = new Schedule(context);
		MonthlyRule rule = new MonthlyRule();

		if (settings.day >= 1) {
			rule.setStartDate(settings.year,
					settings.month, settings.day);
			// Repeats on the store's day; for example, day 14 gives the 14th.
			rule.setDayOfMonth(settings.day);
		}
		if (settings.hour >= 0 && settings.minute >= 0) {
			rule.setTime(settings.hour, settings.minute);
		}
		toAdd.addRule(rule);

		CalendarStore.getInstance(context).selectedSchedule = toAdd;

		Intent wid = new Intent(context, SchedulingEditorActivity.class);
		context.startActivity(wid);
	}

	/**
	 * Add a yearly scheduling and start the scheduling editor
	 */
	@Override
	public void addYearlySchedule() {
		Schedule toAdd = new Schedule(context);
		YearlyScheduling rule = new YearlyScheduling();

		if (settings.day >= 1) {
			rule.setStartDate(settings.year,
					settings.month, settings.day);
		}
		if (settings.hour >= 0 && settings.minute >= 0) {
			rule.setTime(settings.hour, settings.minute);
		}
		toAdd.addRule(rule);

		CalendarStore.getInstance(context).selectedSchedule = toAdd;

		Intent wid = new Intent(context, SchedulingEditorActivity.class);
		context.startActivity(wid);
	}

	/**
	 * Parse input from the clipboard
	 */
	@Override
	public void inputFromClipboard() {
		Intent wid = new Intent(context, TextInputActivity.class);
		// The boolean extras clipboard and voice choose the input source; inputFromText sends
		// neither.
		wid.putExtra("clipboard", true);
		context.startActivity(wid);
	}

	/**
	 * Input new dates and times as text
	 */
	@Override
	public void inputFromText() {
		Intent wid = new Intent(context, TextInputActivity.class);
		context.startActivity(wid);
	}

	/**
	 * Input new dates and times by voice
	 */
	@Override
	public void inputFromVoice() {
		Intent wid = new Intent(context, TextInputActivity.class);
		wid.putExtra("voice", true);
		context.startActivity(wid);
	}
}
