/*
 * Edits one Schedule held in the shared CalendarStore instance, one rule at a time, through a form
 * of wheels, checkboxes and text fields. onCreate builds the widgets and, for notification
 * actions, may pick, exclude from or split a schedule before any form exists. onStart caches the
 * schedule and calls loadPlan; after that, each widget callback runs applyFormToPlan and then
 * refreshSchedules, which redraws the occurrence and exclusion tables, the navigation and the time
 * labels. The loading flag stops applyFormToPlan while widgets are being filled, and the finishing
 * flag stops onPause from writing the form after save, copy or delete. In this class only
 * savePlanToModel and the notification branches of onCreate call addAndSaveDate; every other path
 * changes the schedule in memory only.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.TextSanitizer;
import de.brilefen.endlesscalendar.gui.activity.misc.TextInputActivity;
import de.brilefen.endlesscalendar.gui.dialog.coloricon.ColorSelectionListener;
import de.brilefen.endlesscalendar.gui.dialog.create.ColorPickListener;
import de.brilefen.endlesscalendar.gui.dialog.create.CreateDialogActions;
import de.brilefen.endlesscalendar.gui.dialog.create.CreateDialogLauncher;
import de.brilefen.endlesscalendar.gui.dialog.datepicker.DateSelectedListener;
import de.brilefen.endlesscalendar.gui.dialog.share.ShareDialogLauncher;
import de.brilefen.endlesscalendar.gui.dialog.timepicker.TimeSetListener;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthCalendarView;
import de.brilefen.endlesscalendar.service.notification.ScheduleNotificationService;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.settings.PickerOptions;
import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.util.calendar.DateUtils;
import de.brilefen.endlesscalendar.schedule.model.Attendee;
import de.brilefen.endlesscalendar.schedule.model.IconMapper;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.DailyRule;
import de.brilefen.endlesscalendar.recurrence.MonthlyRule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.recurrence.YearlyScheduling;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Editor for the schedule in CalendarStore.selectedSchedule. A schedule may hold several rules, and
 * planIndex picks the one the form shows. applyFormToPlan writes the form into the model, and
 * loadPlan reads it back.
 */
public class SchedulingEditorActivity extends AppCompatActivity
		implements
		TextWatcher,
		View.OnClickListener,
		AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener,
		ColorSelectionListener,
		ColorPickListener,
		DateSelectedListener,
		TimeSetListener,
		OnWheelScrollListener {

	/**
	 * Kept apart from the schedule between loads. loadPlan copies plan.colorIndex and
	 * plan.iconIndex here, onColorSelected replaces them, and applyFormToPlan writes them back, so
	 * a picked color reaches the schedule only on the next apply.
	 */
	int colorIndex = 0;
	int iconIndex = 0;

	/**
	 * Builds the start time from the hour wheel and the minute wheel, whose item counts 5-minute
	 * steps. While the whole-day box is unchecked it adds the duration wheels, e.g. start items 10
	 * and 0 with duration items 1 and 6 give 60 + 30 = 90 minutes and an end of 11:30. While the
	 * box is checked, the long label is set only when the current rule is a OnceRule; for other
	 * rules it keeps its old text.
	 */
	final void updateEndingTimeLabels() {

		CalendarDate d = new CalendarDate();
		d.setTimeOfDay(this.hourWheel.getCurrentItem(), this.minuteWheel.getCurrentItem() * 5, 0);

		if (!this.wholeDayCheck.isChecked()) {

			d.addMinutes(this.durationHourWheel.getCurrentItem() * 60 + this.durationMinuteWheel.getCurrentItem() * 5);

			// The "h:mm " prefix appears only while the duration wheels are GONE, so the label
			// carries the duration when the wheels cannot show it. The zero pad covers minute
			// items 0 and 1, which give "00" and "05"; item 2 gives "10" with no pad.
			this.shortEndingTimeText.setText(
					"" +
							(this.durationHourWheel.getVisibility() == View.GONE ? this.durationHourWheel.getCurrentItem() +
									":" + (this.durationMinuteWheel.getCurrentItem() < 2 ? "0" : "") +
									(this.durationMinuteWheel.getCurrentItem() * 5) + " "
									:
									""
							) +
							"(" + LocaleUtils.formatTime(d, SchedulingEditorActivity.this) + ")"
			);

		} else {

			if (CalendarStore.getInstance(this).selectedSchedule
					.rules.get(this.planIndex) instanceof OnceRule) {

				CalendarDate end = new CalendarDate(
						(
								(OnceRule) CalendarStore.getInstance(this).selectedSchedule
										.rules.get(this.planIndex)
						).getDate()
				);
				// The end date is the rule's date plus the duration wheel's item counted as days,
				// e.g. item 2 on the 10th shows the 12th.
				end.addDays(this.durationWheel.getCurrentItem());

				// This CalendarDay gets no year, so the end date's year is passed separately to
				// formatShortDate.
				CalendarDay day = new CalendarDay(end.getDayOfMonth(), end.getMonth(), "");

				this.longEndingTimeText.setText(
						"(" + day.formatShortDate(end.getYear(), SchedulingEditorActivity.this) + ")"
				);

			}

		}

	}

	/**
	 * colorIcon, currentTimeWidgets and dayWheel hold the month, year and day of a one-time rule
	 * (month-name adapter, year adapter, 1 to 31), while daysWheel and the start* wheels hold a
	 * daily rule's step and start date. Month and day items are the value minus 1; year items are
	 * the year minus the calendar's year plus 100.
	 */
	WheelView colorIcon,
			currentTimeWidgets,
			dayWheel,
			daysWheel,
			startMonthWheel,
			startYearWheel,
			startDayWheel;

	/**
	 * Optional in the layout, so every use is null-checked except in onStart; onCreate sets its
	 * first day of the week from the locale and the app setting.
	 */
	MonthCalendarView calendarView;

	ImageButton dailyCalendarButton;

	TextView scheduleDaysText;

	/**
	 * Their order maps to WeeklyRule day indexes 0 to 6, Monday first, in both loadPlan and
	 * applyFormToPlan. Each one reports to onCheckedChanged, which writes the form and redraws.
	 */
	CheckBox mondayCheck, tuesdayCheck, wednesdayCheck, thursdayCheck, fridayCheck,
			saturdayCheck, sundayCheck;

	/**
	 * Item + 1 is the week interval, 1 to 8; an interval above 1 disables hasStartCheck in
	 * loadPlan.
	 */
	WheelView weeksWheel;

	/**
	 * May be missing from the layout. loadPlan and applyFormToPlan skip it when null, and
	 * plan.skipHolidays then stays as it was.
	 */
	CheckBox noHolidaysCheck;

	/**
	 * Map to MonthlyRule month indexes 0 to 11, January first, in setMonthActive and
	 * isMonthActive.
	 */
	CheckBox januaryCheck, februaryCheck, marchCheck, aprilCheck, mayCheck, juneCheck,
			julyCheck, augustCheck, septemberCheck, octoberCheck, novemberCheck, decemberCheck;

	/**
	 * monthlyDayWheel item + 1 is the day, 1 to 31. monthlyWeekWheel's item is stored as the
	 * ordinal: its labels put first to fourth at 0 to 3 and last at 4. monthlyWeekdayWheel's item
	 * is stored as the weekday unchanged.
	 */
	WheelView monthlyDayWheel, monthlyWeekWheel, monthlyWeekdayWheel;
	/**
	 * Select the monthly mode. applyFormToPlan tests them in the order day, weekday, last day, so
	 * if more than one were checked, the last mode set would win.
	 */
	RadioButton atDayRadio, atWeekdayRadio, atLastDayRadio;

	WheelView yearsWheel;

	/**
	 * loadPlan hides it for one-time rules and shows it for every recurring rule.
	 */
	LinearLayout followingLayout;

	/**
	 * Bound to the chkRenameAll view; onTextChanged makes it visible on the first name edit. While
	 * it is unchecked, applyFormToPlan moves the current rule into its own schedule under the new
	 * name instead of renaming the whole schedule.
	 */
	CheckBox allDayCheck;
	/**
	 * Chooses between the day-count duration wheel, used only for one-time rules, and the hour and
	 * minute duration wheels. It also decides how applyFormToPlan encodes durationMinutes.
	 */
	CheckBox wholeDayCheck;

	LinearLayout longDurationLayout;
	LinearLayout shortDurationLayout;

	/**
	 * loadPlan shows the start section for weekly, monthly and yearly rules and the end section
	 * for those and daily rules. Their wheels appear only while hasStartCheck or hasEndCheck is
	 * checked.
	 */
	LinearLayout customStartLayout;
	LinearLayout customEndLayout;

	/**
	 * Same year offset as the other year wheels: item = year minus the calendar's year plus 100.
	 */
	WheelView customStartMonthWheel, customStartYearWheel, customStartDayWheel;
	ImageButton startCalendarButton;
	WheelView customEndMonthWheel, customEndYearWheel, customEndDayWheel;
	ImageButton endCalendarButton;

	/**
	 * showFollowingCheck maps to plan.active and showHintCheck to plan.visible. hasStartCheck and
	 * hasEndCheck decide whether the rule gets a start or end date from the wheels or null.
	 */
	CheckBox showFollowingCheck;
	CheckBox showHintCheck;
	CheckBox hasStartCheck;
	CheckBox hasEndCheck;

	ImageButton colorIconButton;
	/**
	 * notifyCheck decides whether any reminder offsets are written, and alarmCheck maps to
	 * plan.enabled. sound and alarmtone check their box before opening a picker.
	 */
	CheckBox notifyCheck;
	CheckBox alarmCheck;

	/**
	 * Stores the pick in the fields and repaints the button at once; the schedule itself changes
	 * on the next applyFormToPlan.
	 */
	@Override
	public void onColorSelected(int selectedColor, int selectedIconIndex) {

		this.colorIndex = selectedColor;
		this.iconIndex = selectedIconIndex;
		updateColorIcon();

	}

	/**
	 * For the tags "startdate" and "enddate", writes the picked date straight into the current
	 * rule, bypassing the wheels; any other tag changes nothing. loadPlan then refills every
	 * widget from the model, so wheel values not yet written by applyFormToPlan are replaced.
	 */
	@Override
	public void onDateSelected(CalendarDate date, String tag) {

		Schedule plan = CalendarStore.getInstance(SchedulingEditorActivity.this).selectedSchedule;

		if (tag.equals("startdate")) {
			plan.rules.get(this.planIndex).setStartDate(date);
		} else if (tag.equals("enddate")) {
			plan.rules.get(this.planIndex).setEndDate(date);
		}

		loadPlan();

	}

	/**
	 * Either sets the duration from a picked end time or sets the start time, then redraws through
	 * refreshSchedules.
	 */
	@Override
	public void onTimeSet(String tag, int hourOfDay, int minute) {

		if (tag.equals("endtime")) {

			// The duration is the end minus the start in minutes, wrapped past midnight and capped
			// at 18 hours. Example: start wheels 22 and 0 with an end of 01:30 give 90 − 1320 =
			// −1230, plus 1440 = 210, so 3 hours and (210 − 180) / 5 = item 6. An end of 20:00
			// after a start of 21:00 wraps to 1380 and is cut to 1080.
			int diff = hourOfDay * 60 + minute - (this.hourWheel.getCurrentItem() * 60 +
					this.minuteWheel.getCurrentItem() * 5);

			if (diff < 0)
				diff += 24 * 60;
			if (diff > 18 * 60)
				diff = 18 * 60;

			// diff is never negative here, so the floor equals integer division. Minutes off a
			// 5-minute step are cut down, e.g. 212 gives 3 hours and minute item 6.
			int h = (int) Math.floor(diff / 60.);
			int min = (diff - h * 60) / 5;

			this.durationHourWheel.setCurrentItem(h, true);
			this.durationMinuteWheel.setCurrentItem(min, true);

		} else {

			// The wheel holds minute / 5, but the rule gets the exact minute. The next
			// applyFormToPlan writes wheel item × 5, so a minute of 7 then becomes 5.
			this.hourWheel.setCurrentItem(hourOfDay);
			this.minuteWheel.setCurrentItem(minute / 5);
			CalendarStore.getInstance(this).selectedSchedule.rules.get(this.planIndex).hour = hourOfDay;
			CalendarStore.getInstance(this).selectedSchedule.rules.get(this.planIndex).minute = minute;

		}

		refreshSchedules();

	}

	/**
	 * Writes the form first so the current rule keeps its edits. Each add*Schedule callback from
	 * the dialog switches planIndex to a new rule and loads it without applying the form.
	 */
	public void add(View view) {

		applyFormToPlan();

		CreateDialogLauncher createDialog = new CreateDialogLauncher(this, getSupportFragmentManager());
		createDialog.setListener(this);

		createDialog.showDialog();

	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	/**
	 * Marks the alarm as on, then opens the system alarm-sound picker preselected with the
	 * schedule's ringtoneUri, with silent hidden and the default offered. Request code 6 routes
	 * the pick to onActivityResult.
	 */
	public void alarmtone(View view) {

		this.alarmCheck.setChecked(true);

		// start new activity
		final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
				getResources().getString(R.string.nofitysound));
		intent.putExtra(
				RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
				CalendarStore.getInstance(SchedulingEditorActivity.this).selectedSchedule.ringtoneUri
		);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);

		startActivityForResult(intent, 6);

	}

	@Override
	public void openBirthdayAdd() {

		// Sends day, month and year from the store's date cursor (or today), as the create
		// dialog does elsewhere; without them the editor would open on 2 January.
		new CreateDialogActions(this).openBirthdayAdd();
		// finishing stays false, so the onPause that follows finish() still writes the form into
		// the selected schedule in memory; this method does not call addAndSaveDate.
		finish();

	}

	@Override
	public void openCustomStartEditor() {

		// The same editor serves both ends; "endDate" picks which one. Day, month and year come
		// from the store's date cursor (or today); without them the wheels would get index -1.
		new CreateDialogActions(this).openCustomStartEditor();
		// Closes along the same path as openBirthdayAdd, so the form reaches the in-memory
		// schedule only through onPause.
		finish();

	}

	/**
	 * Left empty; only onTextChanged reacts to the name field.
	 */
	@Override
	public void beforeTextChanged(CharSequence string, int start,
			int count, int after) {
	}

	@Override
	public void openCustomEndEditor() {

		new CreateDialogActions(this).openCustomEndEditor();
		// Same closing path as openCustomStartEditor.
		finish();

	}

	/**
	 * Persists the current schedule first, then makes the Schedule returned by copyForRule for the
	 * current rule the selected one. finishing is set so onPause does not apply this form, with
	 * its planIndex, to the copy. A fresh editor then opens on the copy with no extras, so its
	 * planIndex starts at 0.
	 */
	public void copy(View view) {

		savePlanToModel();

		Schedule selectedPlan = CalendarStore.getInstance(this).selectedSchedule;
		selectedPlan = selectedPlan.copyForRule(this, this.planIndex);

		CalendarStore.getInstance(this).selectedSchedule = selectedPlan;

		this.finishing = true;
		finish();

		startActivity(new Intent(this, SchedulingEditorActivity.class));

	}

	@Override
	public void addOnceSchedule() {

		CalendarStore calendarStore = CalendarStore.getInstance(this);

		OnceRule onceRule;
		// With no stored day, the rule uses its defaults. Otherwise it is built from the store's
		// selected and current positions.
		if (calendarStore.day < 1)
			onceRule = new OnceRule();
		else
			onceRule = new OnceRule(calendarStore.year,
					calendarStore.month,
					calendarStore.day < 1 ? 1 : calendarStore.day);

		// A stored hour or minute below 0 means none is set; both must be set for the time to
		// apply.
		if (calendarStore.hour >= 0 && calendarStore.minute >= 0)
			onceRule.setTime(calendarStore.hour, calendarStore.minute);

		calendarStore.selectedSchedule.rules.add(onceRule);
		// The new rule is last, so planIndex points at it and loadPlan shows it; add() has already
		// written the previous rule's edits.
		this.planIndex = calendarStore.selectedSchedule.rules.size() - 1;

		loadPlan();

	}

	/**
	 * A schedule without a title closes without a prompt and without being saved, and finishing
	 * keeps onPause from writing the form into it. A titled schedule gets the confirmation dialog
	 * built by createDeleteDialog.
	 */
	public void delete(View view) {

		Schedule plan = CalendarStore.getInstance(this).selectedSchedule;

		if (plan != null && plan.title != null && plan.title.length() > 0) {

			AlertDialog dialog = createDeleteDialog(
					CalendarStore.getInstance(SchedulingEditorActivity.this).selectedSchedule);

			dialog.show();

		} else {

			this.finishing = true;
			finish();

		}

	}

	/**
	 * Unlike the weekly, monthly and yearly variants, a daily rule gets a start date from the
	 * store's year, month and day when the day is at least 1. In all four, the store's time
	 * applies only when hour and minute are both 0 or more.
	 */
	@Override
	public void addDailySchedule() {

		DailyRule dailyRule = new DailyRule();

		Schedule plan = CalendarStore.getInstance(this).selectedSchedule;

		CalendarStore calendarSession = CalendarStore.getInstance(this);

		if (calendarSession.day >= 1)
			dailyRule.setStartDate(calendarSession.year,
					calendarSession.month,
					calendarSession.day);

		if (calendarSession.hour >= 0 && calendarSession.minute >= 0)
			dailyRule.setTime(calendarSession.hour, calendarSession.minute);

		// The rule goes to the end of the list, and planIndex moves to it before loadPlan shows
		// it.
		plan.rules.add(dailyRule);
		this.planIndex = plan.rules.size() - 1;

		loadPlan();

	}

	/**
	 * Appends a weekly rule with its default days and start date, takes the store's time if set,
	 * and selects it.
	 */
	@Override
	public void addWeeklySchedule() {

		WeeklyRule weeklyRule = new WeeklyRule();
		CalendarStore calendarSession = CalendarStore.getInstance(this);

		if (calendarSession.hour >= 0 && calendarSession.minute >= 0)
			weeklyRule.setTime(calendarSession.hour, calendarSession.minute);

		calendarSession.selectedSchedule.rules.add(weeklyRule);
		this.planIndex = calendarSession.selectedSchedule.rules.size() - 1;

		loadPlan();

	}

	/**
	 * Appends a monthly rule with its defaults and the store's time if set, and selects it.
	 */
	@Override
	public void addMonthlySchedule() {

		MonthlyRule monthlyRule = new MonthlyRule();
		CalendarStore calendarSession = CalendarStore.getInstance(this);

		if (calendarSession.hour >= 0 && calendarSession.minute >= 0)
			monthlyRule.setTime(calendarSession.hour, calendarSession.minute);

		calendarSession.selectedSchedule.rules.add(monthlyRule);
		this.planIndex = calendarSession.selectedSchedule.rules.size() - 1;

		loadPlan();

	}

	/**
	 * Appends a yearly rule with its defaults and the store's time if set, and selects it.
	 */
	@Override
	public void addYearlySchedule() {

		YearlyScheduling yearlyRule = new YearlyScheduling();
		CalendarStore calendarSession = CalendarStore.getInstance(this);

		if (calendarSession.hour >= 0 && calendarSession.minute >= 0)
			yearlyRule.setTime(calendarSession.hour, calendarSession.minute);

		calendarSession.selectedSchedule.rules.add(yearlyRule);
		this.planIndex = calendarSession.selectedSchedule.rules.size() - 1;

		loadPlan();

	}

	/**
	 * Hands over to TextInputActivity with the "clipboard" extra and closes. finishing stays
	 * false, so onPause still applies the form in memory.
	 */
	@Override
	public void inputFromClipboard() {

		Intent intent = new Intent(this, TextInputActivity.class);
		intent.putExtra("clipboard", true);
		startActivity(intent);

		finish();

	}

	/**
	 * Same as inputFromClipboard, with no extra.
	 */
	@Override
	public void inputFromText() {

		// start new activity
		Intent intent = new Intent(this, TextInputActivity.class);
		startActivity(intent);

		finish();

	}

	/**
	 * Same as inputFromClipboard, with the "voice" extra instead.
	 */
	@Override
	public void inputFromVoice() {

		Intent intent = new Intent(this, TextInputActivity.class);
		intent.putExtra("voice", true);
		startActivity(intent);

		finish();

	}

	/**
	 * A cancelled picker changes nothing, since only RESULT_OK is handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {

				// Request 5 comes from sound() below Android O. The picked notification sound is
				// kept in soundUri.
				case 5:
					CalendarStore.getInstance(SchedulingEditorActivity.this).selectedSchedule.soundUri = data
							.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					break;

				// Receives the alarm sound picked after alarmtone.
				case 6:
					CalendarStore.getInstance(SchedulingEditorActivity.this).selectedSchedule.ringtoneUri = data
							.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					break;
				// Receives a contact picked after pickContact; only the first row of the returned
				// cursor is read.
				case 1:

					Uri contactData = data.getData();
					Cursor cur = getContentResolver()
							.query(contactData, null, null, null, null);

					if (cur.moveToFirst()) {

						Integer contactId = null;
						// The contact id comes from the phone CONTACT_ID column when the row has
						// one, otherwise from the contact _ID column, and stays null when neither
						// exists.
						int idx = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
						if (idx < 0)
							idx = cur.getColumnIndex(ContactsContract.Contacts._ID);
						if (idx >= 0)
							contactId = cur.getInt(idx);

						// The name is sanitized, and it is empty when the row has no display-name
						// column.
						int nameColumn = cur.getColumnIndex(
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
						String contactName = nameColumn >= 0 ?
								TextSanitizer.sanitize(cur.getString(nameColumn)) : "";
						String contactEmail = findEmailAddress(contactId);

						// With no email address on file, a display name that contains "@" is taken
						// as the address.
						if (contactEmail.length() == 0 && contactName.contains("@"))
							contactEmail = contactName;

						// An attendee with the same name is updated in place instead of being
						// added twice. The cursor is closed before this early return because the
						// close below is skipped.
						for (Attendee attendee : CalendarStore.getInstance(this).selectedSchedule.attendees) {

							if (attendee.name.equals(contactName)) {

								attendee.email = contactEmail;
								attendee.contactId = contactId;
								cur.close();
								refreshParticipants();

								return;

							}

						}

						// Otherwise a new attendee is appended and the list redrawn.
						CalendarStore.getInstance(this).selectedSchedule.attendees
								.add(new Attendee(contactId, contactName, contactEmail));
						refreshParticipants();

					}

					cur.close();
					break;

			}

		}

	}

	/**
	 * Back leaves without addAndSaveDate. finishing stays false, so onPause writes the form into
	 * the in-memory schedule, and notifications are rescheduled from now.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();

		ScheduleNotificationService.initService(this, new CalendarDate());

	}

	/**
	 * Receives the weekday and month checkboxes. While loadPlan sets them, loading is true, so
	 * applyFormToPlan returns at once and only refreshSchedules does work.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		applyFormToPlan();
		refreshSchedules();

	}

	/**
	 * Shows the ordinal and weekday wheels, then writes and redraws; this runs for any view
	 * registered with this activity as its click listener.
	 */
	@Override
	public void onClick(View view) {

		showMonthlyWeekPicker();
		applyFormToPlan();
		refreshSchedules();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate and setContentView so the dark theme applies to
		// the inflated layout.
		if (AppSettings.isBlackTheme(this))
			setTheme(R.style.AppTheme_Dark);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.scheduling_editor);

		// read intent
		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			// "planIndex" selects the rule. For the two notification actions, "planindex", spelled
			// in lower case, replaces it.
			this.planIndex = extras.getInt("planIndex", 0);

			String action = extras.getString("action");

			// For "auxiliary" and "exception", the "schedule" extra carries a key, and its
			// hashCode is the id of the notification that gets cancelled.
			if ("auxiliary".equals(action) || "exception".equals(action)) {

				String key = extras.getString("schedule");
				if (key != null) {

					ScheduleNotificationService.cancelNotification(this, key.hashCode());

					this.planIndex = extras.getInt("planindex", 0);
					int year = extras.getInt("year", 0);
					int month = extras.getInt("month", 0);
					int day = extras.getInt("day", 0);

					// Each stored schedule whose title occurs in the key is checked; an empty
					// title occurs in every key.
					List<Schedule> allDates = CalendarStore.getInstance(this).getDates();

					for (Schedule schedule : allDates) {

						// Only schedules whose title is contained in the key are checked. A
						// schedule is selected only if it has an occurrence on that exact day
						// between now and then and the rebuilt key matches exactly. Otherwise
						// selectedSchedule stays whatever the store held.
						if (key.contains(schedule.title)) {

							// Occurrences are taken from now to 23:59:59 of the given day, and
							// only one on that exact day can lead to a match.
							List<Occurrence> occ = schedule.getOccurrencesBetween(
									new CalendarDate(), new CalendarDate(year, month, day, 23, 59, 59));
							for (Occurrence o : occ) {

								if (o.time.getYear() == year && o.time.getMonth() == month &&
										o.time.getDayOfMonth() == day) {

									// The key is rebuilt as year, two-digit month, two-digit day
									// and title, e.g. year Y, month 3, day 7 and title Gym give Y
									// followed by "0307Gym". A later match in the loop replaces an
									// earlier one.
									if (key.equals(
											    year + (month < 10 ? "0" : "") + month +
											    (day < 10 ? "0" : "") + day + schedule.title)) {

										CalendarStore.getInstance(this).selectedSchedule = schedule;

									}

								}

							}

						}

					}

					// When there is no schedule, the rule slot is null, or the rule's class is
					// exactly OnceRule, nothing is excluded. For "exception", onStart then calls
					// delete() once the form is loaded.
					Schedule plan = CalendarStore.getInstance(this).selectedSchedule;

					if ( plan == null || plan.rules.get(this.planIndex) == null ||
							plan.rules.get(this.planIndex).getClass() == OnceRule.class) {

						if ("exception".equals(extras.getString("action")))
							this.deleteOnStart = true;

					} else {

						// A recurring rule gets that day in excludedDates, and the schedule's
						// cached occurrences are rebuilt from now.
						plan.rules.get(this.planIndex).excludedDates.add(new CalendarDate(year, month, day));
						plan.invalidateIf(true, new CalendarDate());

						if ("auxiliary".equals(action)) {

							// "auxiliary" replaces the excluded day with a one-time rule on the
							// same day, with the recurring rule's hour, minute and duration. It
							// selects that rule and saves, so the form opens on it.
							OnceRule rule = new OnceRule(year, month, day,
									plan.rules.get(this.planIndex).hour,
									plan.rules.get(this.planIndex).minute);

							rule.durationMinutes = plan.rules.get(this.planIndex).durationMinutes;

							plan.rules.add(rule);
							this.planIndex = plan.rules.size() - 1;

							CalendarStore.getInstance(this).addAndSaveDate(this, plan);

						} else {

							// "exception" only saves the exclusion, shows a toast with the title
							// and closes without showing the form.
							CalendarStore.getInstance(this).addAndSaveDate(this, plan);

							Toast.makeText(this, plan.title + ": " +
									getString(R.string.action_not_this_day),
									Toast.LENGTH_SHORT).show();
							finish();

						}

					}

				}

			}

		}

		this.onceLayout = (LinearLayout) findViewById(R.id.container_once);
		this.dailyLayout = (LinearLayout) findViewById(R.id.container_daily);
		this.weeklyLayout = (LinearLayout) findViewById(R.id.container_weekly);
		this.monthlyLayout = (LinearLayout) findViewById(R.id.container_monthly);
		this.yearlyLayout = (LinearLayout) findViewById(R.id.container_yearly);

		this.customStartLayout = (LinearLayout) findViewById(R.id.customstart);
		this.customEndLayout = (LinearLayout) findViewById(R.id.customend);

		this.followingLayout = (LinearLayout) findViewById(R.id.following);

		this.noHolidaysCheck = (CheckBox) findViewById(R.id.noHolidays);

		this.colorIconButton = (ImageButton) findViewById(R.id.color_icon);
		this.colorIconButton.setOnClickListener(new DateRangeClickListener(this));

		this.nameEdit = (AutoCompleteTextView) findViewById(R.id.txtName);

		// Name suggestions are the names returned by getDateNames.
		this.nameEdit.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line,
				CalendarStore.getInstance(this).getDateNames()));

		this.allDayCheck = (CheckBox) findViewById(R.id.chkRenameAll);

		this.showFollowingCheck = (CheckBox) findViewById(R.id.showFollowing);
		this.showHintCheck = (CheckBox) findViewById(R.id.showHint);

		this.longDurationLayout = (LinearLayout) findViewById(R.id.longduration);
		this.shortDurationLayout = (LinearLayout) findViewById(R.id.shortduration);

		this.wholeDayCheck = (CheckBox) findViewById(R.id.chkWholeDay);
		this.wholeDayCheck.setOnCheckedChangeListener(new RepeatToggleListener(this));

		this.currentTimeText = (TextView) findViewById(R.id.currentTime);
		this.currentTimeText.setOnClickListener(new OpenDialogClickListener(this));
		this.currentDateText = (TextView) findViewById(R.id.currentDate);
		this.currentDateText.setOnClickListener(new ShowEditorClickListener(this));

		this.timeDotsText = (TextView) findViewById(R.id.timeDots);
		this.durationDotsText = (TextView) findViewById(R.id.durationDots);

		this.hourWheel = (WheelView) findViewById(R.id.wheel_hour);
		this.hourWheel.addChangingListener(new DateWheelChangeListener(this));

		this.minuteWheel = (WheelView) findViewById(R.id.wheel_minute);
		this.minuteWheel.addChangingListener(new YearWheelChangeListener(this));

		this.rememberWheel = (WheelView) findViewById(R.id.wheel_remember);
		this.remember2Wheel = (WheelView) findViewById(R.id.wheel_remember2);
		this.remember3Wheel = (WheelView) findViewById(R.id.wheel_remember3);
		this.alarmWheel = (WheelView) findViewById(R.id.wheel_alarm);

		this.durationWheel = (WheelView) findViewById(R.id.wheel_duration);
		this.durationWheel.addChangingListener(new MonthWheelRefreshListener(this));

		this.durationHourWheel = (WheelView) findViewById(R.id.wheel_duration_hour);
		this.durationHourWheel.addChangingListener(new DayWheelRefreshListener(this));
		this.durationMinuteWheel = (WheelView) findViewById(R.id.wheel_duration_minute);
		this.durationMinuteWheel.addChangingListener(new WheelRefreshListener(this));

		this.longEndingTimeText = (TextView) findViewById(R.id.longendingtime);
		this.shortEndingTimeText = (TextView) findViewById(R.id.shortendingtime);
		this.shortEndingTimeText.setOnClickListener(new SaveClickListener(this));

		this.reminderContainer2 = (LinearLayout) findViewById(R.id.reminder_container2);
		this.reminderContainer3 = (LinearLayout) findViewById(R.id.reminder_container3);

		// These buttons may be absent from the layout, so each listener is set only when
		// findViewById found the view.
		ImageButton timeEdit = (ImageButton) findViewById(R.id.timeEdit);
		if (timeEdit != null)
			timeEdit.setOnClickListener(new CloseClickListener(this));

		ImageButton timeDuration = (ImageButton) findViewById(R.id.timeDuration);
		if (timeDuration != null)
			timeDuration.setOnClickListener(new ApplyClickListener(this));

		ImageButton dateEdit = (ImageButton) findViewById(R.id.dateEdit);
		if (dateEdit != null)
			dateEdit.setOnClickListener(new CurrentDateToggleListener(this));

		ImageButton dateCalendar = (ImageButton) findViewById(R.id.dateCalendar);
		if (dateCalendar != null)
			dateCalendar.setOnClickListener(new CalendarToggleListener(this));

		this.startCalendarButton = (ImageButton) findViewById(R.id.startCalendar);
		if (this.startCalendarButton != null)
			this.startCalendarButton.setOnClickListener(new StartDatePickerListener(this));

		this.endCalendarButton = (ImageButton) findViewById(R.id.endCalendar);
		if (this.endCalendarButton != null)
			this.endCalendarButton.setOnClickListener(new EndDatePickerListener(this));

		this.dailyCalendarButton = (ImageButton) findViewById(R.id.dailyCalendar);
		if (this.dailyCalendarButton != null)
			this.dailyCalendarButton.setOnClickListener(new StartDateOpenListener(this));

		ImageButton cIB = (ImageButton) findViewById(R.id.timeButton);
		if (cIB != null)
			cIB.setOnClickListener(new StartTimePickerListener(this));

		ImageButton eIB = (ImageButton) findViewById(R.id.endtimeButton);
		if (eIB != null)
			eIB.setOnClickListener(new EndTimePickerListener(this));

		this.participantsLayout = (LinearLayout) findViewById(R.id.participants);

		// Used without a null check, so the layout must contain addParticipant.
		View addButton = findViewById(R.id.addParticipant);

		addButton.setOnClickListener(new RefreshClickListener(this));

		this.sendMailButton = (Button) findViewById(R.id.sendMail);
		this.sendMailButton.setOnClickListener(new EditorButtonListener(this));

		this.daysWheel = (WheelView) findViewById(R.id.wheel_days);
		this.weeksWheel = (WheelView) findViewById(R.id.wheel_weeks);

		this.startMonthWheel = (WheelView) findViewById(R.id.wheel_startmonth);
		this.startYearWheel = (WheelView) findViewById(R.id.wheel_startyear);
		this.startDayWheel = (WheelView) findViewById(R.id.wheel_startday);
		this.scheduleDaysText = (TextView) findViewById(R.id.schedule_days);

		this.yearsWheel = (WheelView) findViewById(R.id.wheel_years);
		this.calendarView = (MonthCalendarView) findViewById(R.id.calendarview);

		if (this.calendarView != null) {

			// Sunday for slash-formatted locales, Monday otherwise; the app setting swaps Sunday
			// and Monday.
			this.calendarView.firstDayOfWeek = LocaleUtils.usesSlashDateFormat(this)
					? Calendar.SUNDAY : Calendar.MONDAY;

			if (AppSettings.isWeekStartDay(this)) {

				if (this.calendarView.firstDayOfWeek == Calendar.SUNDAY)
					this.calendarView.firstDayOfWeek = Calendar.MONDAY;
				else
					this.calendarView.firstDayOfWeek = Calendar.SUNDAY;

			}

			this.calendarView.setMonthListener(new MonthChangeListener(this));

		}

		// colorIcon uses the wheel_month view and currentTimeWidgets the wheel_year view. Ending a
		// scroll on any of these wheels calls onScrollingFinished.
		this.colorIcon = (WheelView) findViewById(R.id.wheel_month);
		this.colorIcon.addScrollingListener(SchedulingEditorActivity.this);

		this.currentTimeWidgets = (WheelView) findViewById(R.id.wheel_year);
		this.currentTimeWidgets.addScrollingListener(SchedulingEditorActivity.this);

		this.dayWheel = (WheelView) findViewById(R.id.wheel_day);
		this.dayWheel.addScrollingListener(SchedulingEditorActivity.this);

		this.monthlyDayWheel = (WheelView) findViewById(R.id.wheel_monthlyday);
		this.monthlyWeekWheel = (WheelView) findViewById(R.id.wheel_monthlyweek);
		this.monthlyWeekdayWheel = (WheelView) findViewById(R.id.wheel_monthlyweekday);

		// One month-name adapter serves the one-time, daily-start and custom start and end month
		// wheels, with item 0 as January, as the +1 and −1 conversions assume.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(this, PickerOptions.monthNames(this));
		adapter.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			adapter.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.colorIcon.setViewAdapter(adapter);
		this.startMonthWheel.setViewAdapter(adapter);

		// The label order fixes the ordinal stored by setOrdinal: item 0 is first, 3 is fourth and
		// 4 is last.
		ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<>(this,
				new String[] {
						getString(R.string.monthly_firstweekday),
						getString(R.string.monthly_secondweekday),
						getString(R.string.monthly_thirdweekday),
						getString(R.string.monthly_fourthweekday),
						getString(R.string.monthly_lastweekday) });
		adapter2.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			adapter2.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.monthlyWeekWheel.setViewAdapter(adapter2);

		ArrayWheelAdapter<String> adapter3 = new ArrayWheelAdapter<>(this, PickerOptions.weekdayNames(this));
		adapter3.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			adapter3.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.monthlyWeekdayWheel.setViewAdapter(adapter3);

		// Year wheels span year − 100 to year + 50, so item 100 is the calendar's own year and
		// item 150 the last.
		int year = this.calendar.get(Calendar.YEAR);
		int minYear = year - 100;
		int maxYear = year + 50;

		// Year
		NumericWheelAdapter numericAdapter = new NumericWheelAdapter(this, minYear, maxYear);
		numericAdapter.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			numericAdapter.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.currentTimeWidgets.setViewAdapter(numericAdapter);

		// Day
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, 31);
		dayAdapter.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			dayAdapter.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.dayWheel.setViewAdapter(dayAdapter);

		// startYearAdapter is shared with customStartYearWheel, while customEndYearWheel gets its
		// own adapter over the same range.
		NumericWheelAdapter startYearAdapter = new NumericWheelAdapter(this, minYear, maxYear);
		startYearAdapter.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			startYearAdapter.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.startYearWheel.setViewAdapter(startYearAdapter);

		NumericWheelAdapter startDayAdapter = new NumericWheelAdapter(this, 1, 31);
		startDayAdapter.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			startDayAdapter.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.startDayWheel.setViewAdapter(startDayAdapter);

		this.monthlyDayWheel.setViewAdapter(startDayAdapter);

		int[] frameColors = ColorPalettes.getFrameColors(this);
		this.colorIcon.setShadowGradientColors(frameColors);
		this.currentTimeWidgets.setShadowGradientColors(frameColors);
		this.dayWheel.setShadowGradientColors(frameColors);
		this.colorIcon.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.colorIcon.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		// Month and day wheels wrap around and year wheels do not, so scrolling stops at either
		// end of the year range.
		this.colorIcon.setVisibleItems(2);
		this.colorIcon.setCyclic(true);
		this.colorIcon.addScrollingListener(SchedulingEditorActivity.this);
		this.currentTimeWidgets.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.currentTimeWidgets.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.currentTimeWidgets.setVisibleItems(2);
		this.currentTimeWidgets.setCyclic(false);
		this.currentTimeWidgets.addScrollingListener(SchedulingEditorActivity.this);
		this.dayWheel.setVisibleItems(2);
		this.dayWheel.setCyclic(true);
		this.dayWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.dayWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.dayWheel.addScrollingListener(SchedulingEditorActivity.this);
		this.monthlyDayWheel.setShadowGradientColors(frameColors);
		this.monthlyWeekdayWheel.setShadowGradientColors(frameColors);
		this.startMonthWheel.setShadowGradientColors(frameColors);
		this.startYearWheel.setShadowGradientColors(frameColors);
		this.startDayWheel.setShadowGradientColors(frameColors);
		this.hourWheel.setShadowGradientColors(frameColors);
		this.minuteWheel.setShadowGradientColors(frameColors);
		this.rememberWheel.setShadowGradientColors(frameColors);
		this.remember2Wheel.setShadowGradientColors(frameColors);
		this.remember3Wheel.setShadowGradientColors(frameColors);
		this.alarmWheel.setShadowGradientColors(frameColors);
		this.durationWheel.setShadowGradientColors(frameColors);
		this.durationHourWheel.setShadowGradientColors(frameColors);
		this.durationMinuteWheel.setShadowGradientColors(frameColors);
		this.daysWheel.setShadowGradientColors(frameColors);
		this.yearsWheel.setShadowGradientColors(frameColors);
		this.weeksWheel.setShadowGradientColors(frameColors);

		this.monthlyDayWheel.setVisibleItems(2);
		this.monthlyDayWheel.setCyclic(false);
		this.monthlyDayWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.monthlyDayWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.monthlyDayWheel.addScrollingListener(SchedulingEditorActivity.this);

		this.monthlyWeekWheel.setVisibleItems(2);
		this.monthlyWeekWheel.setCyclic(false);
		this.monthlyWeekWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.monthlyWeekWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.monthlyWeekWheel.addScrollingListener(SchedulingEditorActivity.this);

		this.monthlyWeekdayWheel.setVisibleItems(2);
		this.monthlyWeekdayWheel.setCyclic(true);
		this.monthlyWeekdayWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.monthlyWeekdayWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.monthlyWeekdayWheel.addScrollingListener(SchedulingEditorActivity.this);

		this.startMonthWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.startMonthWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.startMonthWheel.setVisibleItems(2);
		this.startMonthWheel.setCyclic(true);
		this.startMonthWheel.addScrollingListener(SchedulingEditorActivity.this);

		this.startYearWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.startYearWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.startYearWheel.setVisibleItems(2);
		this.startYearWheel.setCyclic(false);
		this.startYearWheel.addScrollingListener(SchedulingEditorActivity.this);

		this.startDayWheel.setVisibleItems(2);
		this.startDayWheel.setCyclic(true);
		this.startDayWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.startDayWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.startDayWheel.addScrollingListener(SchedulingEditorActivity.this);

		// loadPlan and applyFormToPlan use the item index directly as the hour of the day.
		ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<>(this, PickerOptions.hourLabels(this));
		hourAdapter.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			hourAdapter.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.hourWheel.setViewAdapter(hourAdapter);
		this.hourWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.hourWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.hourWheel.setCyclic(true);
		this.hourWheel.setVisibleItems(2); // Number of items
		// The wheel starts at 12 and the time text matches it, until loadPlan sets the rule's
		// time.
		this.hourWheel.setCurrentItem(12, false); // Initial value

		ArrayWheelAdapter<String> minuteAdapter = new ArrayWheelAdapter<>(this, PickerOptions.minuteLabels(this));
		minuteAdapter.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			minuteAdapter.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.minuteWheel.setViewAdapter(minuteAdapter);
		this.minuteWheel.setCyclic(true);
		this.minuteWheel.setVisibleItems(2); // Number of items
		this.minuteWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.minuteWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.currentTimeText.setText(
	            hourAdapter.getItemText(12) + ":" + minuteAdapter.getItemText(0));

		// One duration adapter serves the three reminder wheels and the alarm wheel. Its positions
		// match PickerOptions.durationValues(), which turns an item into minutes and, through
		// indexOf, back.
		ArrayWheelAdapter<String> adapter6 = new ArrayWheelAdapter<>(this, PickerOptions.durationLabels(this));
		adapter6.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			adapter6.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.rememberWheel.setViewAdapter(adapter6);
		this.rememberWheel.setCyclic(false);
		this.rememberWheel.setVisibleItems(2); // Number of items
		this.rememberWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.rememberWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.remember2Wheel.setViewAdapter(adapter6);
		this.remember2Wheel.setCyclic(false);
		this.remember2Wheel.setVisibleItems(2); // Number of items
		this.remember2Wheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.remember2Wheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.remember3Wheel.setViewAdapter(adapter6);
		this.remember3Wheel.setCyclic(false);
		this.remember3Wheel.setVisibleItems(2); // Number of items
		this.remember3Wheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.remember3Wheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.alarmWheel.setViewAdapter(adapter6);
		this.alarmWheel.setCyclic(false);
		this.alarmWheel.setVisibleItems(2); // Number of items
		this.alarmWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.alarmWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);

		// durationWheel counts an all-day length. loadPlan and applyFormToPlan map item n to n + 1
		// days, and store item 0 as −1.
		ArrayWheelAdapter<String> adapter7 = new ArrayWheelAdapter<>(this, PickerOptions.dayCountLabels(this));
		adapter7.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			adapter7.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.durationWheel.setViewAdapter(adapter7);
		this.durationWheel.setCyclic(false);
		this.durationWheel.setVisibleItems(2); // Number of items
		this.durationWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.durationWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);

		// The day-number labels are reused for the duration hour wheel, whose item is read as
		// hours.
		adapter7 = new ArrayWheelAdapter<>(this, PickerOptions.dayNumbers(this));
		adapter7.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			adapter7.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.durationHourWheel.setViewAdapter(adapter7);
		this.durationHourWheel.setCyclic(false);
		this.durationHourWheel.setVisibleItems(2); // Number of items
		this.durationHourWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.durationHourWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);

		// Duration minutes use the same 5-minute steps as the start minute wheel.
		ArrayWheelAdapter<String> adapter8 = new ArrayWheelAdapter<>(this, PickerOptions.minuteLabels(this));
		adapter8.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			adapter8.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.durationMinuteWheel.setViewAdapter(adapter8);
		this.durationMinuteWheel.setCyclic(true);
		this.durationMinuteWheel.setVisibleItems(2); // Number of items
		this.durationMinuteWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.durationMinuteWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);

		// Daily steps 1 to 49, stored as item + 1.
		NumericWheelAdapter daysAdapter = new NumericWheelAdapter(this, 1, 7 * 7);
		daysAdapter.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			daysAdapter.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.daysWheel.setViewAdapter(daysAdapter);
		this.daysWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.daysWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.daysWheel.setCyclic(false);
		this.daysWheel.setVisibleItems(2); // Number of items
		this.daysWheel.addScrollingListener(SchedulingEditorActivity.this);

		// Yearly interval 1 to 10, stored as item + 1.
		NumericWheelAdapter yearsAdapter = new NumericWheelAdapter(this, 1, 10);
		yearsAdapter.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			yearsAdapter.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.yearsWheel.setViewAdapter(yearsAdapter);
		this.yearsWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.yearsWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.yearsWheel.setCyclic(false);
		this.yearsWheel.setVisibleItems(2); // Number of items
		this.yearsWheel.addScrollingListener(SchedulingEditorActivity.this);

		// Weekly interval 1 to 8, stored as item + 1.
		NumericWheelAdapter weeksAdapter = new NumericWheelAdapter(this, 1, 8);
		weeksAdapter.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			weeksAdapter.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.weeksWheel.setViewAdapter(weeksAdapter);
		this.weeksWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.weeksWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.weeksWheel.setCyclic(false);
		this.weeksWheel.setVisibleItems(2); // Number of items
		this.weeksWheel.addScrollingListener(SchedulingEditorActivity.this);

		// weekly schedule
		this.mondayCheck = (CheckBox) findViewById(R.id.weekly_monday);
		// Each weekday and month checkbox reports to onCheckedChanged on this activity.
		this.mondayCheck.setOnCheckedChangeListener(this);

		this.tuesdayCheck = (CheckBox) findViewById(R.id.weekly_tuesday);
		this.tuesdayCheck.setOnCheckedChangeListener(this);
		this.wednesdayCheck = (CheckBox) findViewById(R.id.weekly_wednesday);
		this.wednesdayCheck.setOnCheckedChangeListener(this);
		this.thursdayCheck = (CheckBox) findViewById(R.id.weekly_thursday);
		this.thursdayCheck.setOnCheckedChangeListener(this);
		this.fridayCheck = (CheckBox) findViewById(R.id.weekly_friday);
		this.fridayCheck.setOnCheckedChangeListener(this);
		this.saturdayCheck = (CheckBox) findViewById(R.id.weekly_saturday);
		this.saturdayCheck.setOnCheckedChangeListener(this);
		this.sundayCheck = (CheckBox) findViewById(R.id.weekly_sunday);
		this.sundayCheck.setOnCheckedChangeListener(this);

		// monthly schedule
		this.januaryCheck = (CheckBox) findViewById(R.id.monthly_jan);
		this.januaryCheck.setOnCheckedChangeListener(this);
		this.februaryCheck = (CheckBox) findViewById(R.id.monthly_feb);
		this.februaryCheck.setOnCheckedChangeListener(this);
		this.marchCheck = (CheckBox) findViewById(R.id.monthly_mar);
		this.marchCheck.setOnCheckedChangeListener(this);
		this.aprilCheck = (CheckBox) findViewById(R.id.monthly_apr);
		this.aprilCheck.setOnCheckedChangeListener(this);
		this.mayCheck = (CheckBox) findViewById(R.id.monthly_may);
		this.mayCheck.setOnCheckedChangeListener(this);
		this.juneCheck = (CheckBox) findViewById(R.id.monthly_jun);
		this.juneCheck.setOnCheckedChangeListener(this);
		this.julyCheck = (CheckBox) findViewById(R.id.monthly_jul);
		this.julyCheck.setOnCheckedChangeListener(this);
		this.augustCheck = (CheckBox) findViewById(R.id.monthly_aug);
		this.augustCheck.setOnCheckedChangeListener(this);
		this.septemberCheck = (CheckBox) findViewById(R.id.monthly_sep);
		this.septemberCheck.setOnCheckedChangeListener(this);
		this.octoberCheck = (CheckBox) findViewById(R.id.monthly_oct);
		this.octoberCheck.setOnCheckedChangeListener(this);
		this.novemberCheck = (CheckBox) findViewById(R.id.monthly_nov);
		this.novemberCheck.setOnCheckedChangeListener(this);
		this.decemberCheck = (CheckBox) findViewById(R.id.monthly_dec);
		this.decemberCheck.setOnCheckedChangeListener(this);

		this.atDayRadio = (RadioButton) findViewById(R.id.monthly_atday);
		this.atDayRadio.setOnClickListener(new SaveEditorClickListener(this));
		this.atWeekdayRadio = (RadioButton) findViewById(R.id.monthly_atweekday);
		this.atWeekdayRadio.setOnClickListener(new ResetClickListener(this));
		this.atLastDayRadio = (RadioButton) findViewById(R.id.monthly_atlastday);
		this.atLastDayRadio.setOnClickListener(new DiscardClickListener(this));

		this.hasStartCheck = (CheckBox) findViewById(R.id.hasstart);
		this.hasStartCheck.setOnCheckedChangeListener(new ScheduleStartCheckListener(this));
		this.hasEndCheck = (CheckBox) findViewById(R.id.hasend);
		this.hasEndCheck.setOnCheckedChangeListener(new ScheduleEndCheckListener(this));

		this.customStartMonthWheel = (WheelView) findViewById(R.id.customstartmonth);
		this.customStartYearWheel = (WheelView) findViewById(R.id.customstartyear);
		this.customStartDayWheel = (WheelView) findViewById(R.id.customstartday);
		this.customEndMonthWheel = (WheelView) findViewById(R.id.customendmonth);
		this.customEndYearWheel = (WheelView) findViewById(R.id.customendyear);
		this.customEndDayWheel = (WheelView) findViewById(R.id.customendday);

		this.customStartYearWheel.setViewAdapter(startYearAdapter);
		this.customStartMonthWheel.setViewAdapter(adapter);
		this.customStartDayWheel.setViewAdapter(startDayAdapter);

		NumericWheelAdapter numericAdapter2 = new NumericWheelAdapter(this, minYear, maxYear);
		numericAdapter2.setTextColor(getResources().getColor(R.color.bartext));
		if (AppSettings.isBlackTheme(this))
			numericAdapter2.setTextColor(getResources().getColor(R.color.dark_bartext));

		this.customEndYearWheel.setViewAdapter(numericAdapter2);
		this.customEndMonthWheel.setViewAdapter(adapter);
		this.customEndDayWheel.setViewAdapter(startDayAdapter);

		this.customStartMonthWheel.setShadowGradientColors(frameColors);
		this.customStartYearWheel.setShadowGradientColors(frameColors);
		this.customStartDayWheel.setShadowGradientColors(frameColors);
		this.customEndMonthWheel.setShadowGradientColors(frameColors);
		this.customEndYearWheel.setShadowGradientColors(frameColors);
		this.customEndDayWheel.setShadowGradientColors(frameColors);

		this.customStartMonthWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.customStartMonthWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.customStartMonthWheel.setVisibleItems(2);
		this.customStartMonthWheel.setCyclic(true);
		this.customStartMonthWheel.addScrollingListener(SchedulingEditorActivity.this);

		this.customStartYearWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.customStartYearWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.customStartYearWheel.setVisibleItems(2);
		this.customStartYearWheel.setCyclic(false);
		this.customStartYearWheel.addScrollingListener(SchedulingEditorActivity.this);

		this.customStartDayWheel.setVisibleItems(2);
		this.customStartDayWheel.setCyclic(true);
		this.customStartDayWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.customStartDayWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.customStartDayWheel.addScrollingListener(SchedulingEditorActivity.this);

		this.customEndMonthWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.customEndMonthWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.customEndMonthWheel.setVisibleItems(2);
		this.customEndMonthWheel.setCyclic(true);
		this.customEndMonthWheel.addScrollingListener(SchedulingEditorActivity.this);

		this.customEndYearWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.customEndYearWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.customEndYearWheel.setVisibleItems(2);
		this.customEndYearWheel.setCyclic(false);
		this.customEndYearWheel.addScrollingListener(SchedulingEditorActivity.this);

		this.customEndDayWheel.setVisibleItems(2);
		this.customEndDayWheel.setCyclic(true);
		this.customEndDayWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		this.customEndDayWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ?
				R.drawable.wheel_val_dark : R.drawable.wheel_val);
		this.customEndDayWheel.addScrollingListener(SchedulingEditorActivity.this);

		this.weeksWheel.addChangingListener(new WheelChangeListener(this));

		this.noteEdit = (EditText) findViewById(R.id.txtNote);
		// Links, email addresses and phone numbers in the note become tappable through
		// LinkMovementMethod, and long clicks get their own listener.
		this.noteEdit.setAutoLinkMask(Linkify.ALL | Linkify.EMAIL_ADDRESSES |
				Linkify.PHONE_NUMBERS | Linkify.WEB_URLS);
		this.noteEdit.setMovementMethod(LinkMovementMethod.getInstance());
		this.noteEdit.setLongClickable(true);
		this.noteEdit.setOnLongClickListener(new PadTextLongClickListener(this));

		this.notifyCheck = (CheckBox) findViewById(R.id.notify);
		this.alarmCheck = (CheckBox) findViewById(R.id.alarm);

		this.schedulesTable = (TableLayout) findViewById(R.id.schedules);
		this.exceptionsTable = (TableLayout) findViewById(R.id.exceptions);

		this.planNavLayout = (LinearLayout) findViewById(R.id.plannav);
		this.positionText = (TextView) findViewById(R.id.pos);

		View button = findViewById(R.id.prev);
		button.setOnClickListener(new PreviousEntryClickListener(this));

		button = findViewById(R.id.next);
		button.setOnClickListener(new NextEntryClickListener(this));

		// May be absent from the layout. refreshSchedules fills it, and onItemSelected switches
		// rules.
		this.navSpinner = ((Spinner) findViewById(R.id.spinner_nav));
		if (this.navSpinner != null)
			this.navSpinner.setOnItemSelectedListener(SchedulingEditorActivity.this);

		// Runs before onStart sets cachedPlan, and leaves the list empty when selectedSchedule is
		// null.
		refreshParticipants();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// If setSupportActionBar throws, the toolbar is hidden and the getSupportActionBar checks
		// below skip the home button.
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable tr) {
			toolbar.setVisibility(View.GONE);
		}

		if (getSupportActionBar() != null)
			getSupportActionBar().setHomeButtonEnabled(true);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {

		// options menu
		getMenuInflater().inflate(R.menu.editor_scheduling_menu, menu);

		return true;

    }

	/**
	 * Switching rules writes the form into the old rule before planIndex changes. refreshSchedules
	 * calls setSelection(planIndex), which reports the current index back here; the inequality
	 * test makes that echo a no-op instead of a reload loop.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {

		if (this.planIndex != position) {

			applyFormToPlan();
			this.planIndex = position;
			// A negative position is the spinner's "no selection" value, so it falls back to the
			// first rule.
			if (this.planIndex < 0)
				this.planIndex = 0;
			loadPlan();

		}

	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// do nothing
	}

	/**
	 * Each menu action calls the same method as its button, with a null view; super's result is
	 * returned for every item.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            case R.id.accept:
            	save(null);
            	break;

            case R.id.add:
            	add(null);
            	break;

            case R.id.copy:
            	copy(null);
                break;

            case R.id.remove:
            	delete(null);
                break;

        }

		return super.onOptionsItemSelected(item);

	}

	/**
	 * Writes pending widget values into the in-memory schedule whenever the editor leaves the
	 * foreground, so onStart's loadPlan shows them again. Saving to storage happens only through
	 * savePlanToModel.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		if ( ! this.finishing)
			applyFormToPlan();

	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		// this method doesn't do anything
	}

	/**
	 * Redraws on return, e.g. from the contact picker or the notification settings.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		refreshSchedules();

	}

	@Override
	public void onScrollingFinished(WheelView wheel) {

		// year wheels start 100 years before the current year
		if (wheel == this.dayWheel || wheel == this.colorIcon ||
				wheel == this.currentTimeWidgets) {

			// The month passed to fixDayWheel is item + 1, e.g. item 1 is February.
			fixDayWheel(
					this.currentTimeWidgets.getCurrentItem() +
							this.calendar.get(Calendar.YEAR) - 100,
					this.colorIcon.getCurrentItem() + 1,
					this.dayWheel);

		} else if (wheel == this.customStartDayWheel ||
				wheel == this.customStartMonthWheel ||
				wheel == this.customStartYearWheel) {

			fixDayWheel(
					this.customStartYearWheel.getCurrentItem() +
							this.calendar.get(Calendar.YEAR) - 100,
					this.customStartMonthWheel.getCurrentItem() + 1,
					this.customStartDayWheel);

		} else if (wheel == this.customEndDayWheel ||
				wheel == this.customEndMonthWheel ||
				wheel == this.customEndYearWheel) {

			fixDayWheel(
					this.customEndYearWheel.getCurrentItem() +
							this.calendar.get(Calendar.YEAR) - 100,
					this.customEndMonthWheel.getCurrentItem() + 1,
					this.customEndDayWheel);

		} else if (wheel == this.startDayWheel ||
				wheel == this.startMonthWheel ||
				wheel == this.startYearWheel) {

			fixDayWheel(
					this.startYearWheel.getCurrentItem() +
							this.calendar.get(Calendar.YEAR) - 100,
					this.startMonthWheel.getCurrentItem() + 1,
					this.startDayWheel);

		}

		// The form is applied before the load because loadPlan refills the wheels from the model,
		// which without the apply would undo the scroll. Reloading also shows values that the
		// model changed, such as a weekday checked by applyFormToPlan.
		applyFormToPlan();
		refreshSchedules();
		loadPlan();

	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	/**
	 * The schedule this editor opened on; onStart puts it back into the store when another screen
	 * replaced selectedSchedule in the meantime.
	 */
	Schedule cachedPlan = null;
	/**
	 * Set by onCreate for an "exception" action on a one-time rule or a missing rule; onStart
	 * clears it and calls delete() once.
	 */
	boolean deleteOnStart = false;

	@Override
	protected void onStart() {

		super.onStart();

		boolean firstStart = this.cachedPlan == null;

		// Keeps the editor on the schedule it first showed. If the store's selectedSchedule was
		// replaced while this activity was stopped, the cached plan is put back.
		if (this.cachedPlan != null)
			CalendarStore.getInstance(this).selectedSchedule = this.cachedPlan;
		else
			this.cachedPlan = CalendarStore.getInstance(this).selectedSchedule;

		if (this.cachedPlan == null) {

			this.finishing = true;
			finish();

		} else {

			loadPlan();

		}

		// A schedule with an empty title counts as new. On the first start only, the time,
		// duration and date switch between text and wheel form from the layout's initial state,
		// and the calendar view is shown; calendarView is not null-checked here.
		if (	firstStart && this.cachedPlan != null && this.cachedPlan.title.length() == 0 ) {

			toggleCurrentTimeVisibility();
			toggleDurationVisibility();
			toggleCurrentDateVisibility();

			this.calendarView.setVisibility(View.VISIBLE);

		}

		// The flag is cleared before delete so a later onStart does not ask again.
		if (this.deleteOnStart) {

			this.deleteOnStart = false;

			delete(null);

		}

	}

	/**
	 * Starts true so listeners fired while onCreate and the first loadPlan set widgets do not
	 * write a half-filled form. loadPlan and updateCustomDateWheels raise it around their own
	 * widget writes.
	 */
	boolean loading = true;
	/**
	 * Set before finish() on save, copy, delete and a missing schedule, so onPause skips
	 * applyFormToPlan.
	 */
	boolean finishing = false;

	/**
	 * Registered by loadPlan only when the schedule has several rules and the rename-all box is
	 * hidden. The first edit shows that box and unregisters, so the user chooses once whether the
	 * new name covers the whole schedule or moves this rule out.
	 */
	@Override
	public void onTextChanged(CharSequence string, int start, int before, int after) {

		this.allDayCheck.setVisibility(View.VISIBLE);
		this.nameEdit.removeTextChangedListener(this);

	}

	/**
	 * Keeps one to three reminder rows. From 0 the count goes to 2, since the first row counts as
	 * already shown; at 3 it stays.
	 */
	public void reminderAdd(View view) {

		if (this.reminderCount < 1)
			this.reminderCount = 1;

		if (this.reminderCount < 3)
			this.reminderCount += 1;

		updateReminderRows();

	}

	/**
	 * Never goes below one row. Values in hidden rows stay in their wheels, but applyFormToPlan
	 * reads only the first reminderCount.
	 */
	public void reminderReduce(View view) {

		if (this.reminderCount > 1)
			this.reminderCount -= 1;

		updateReminderRows();

	}

	/**
	 * Persists the schedule, sets finishing so onPause does not apply again, and reschedules
	 * notifications from now before closing.
	 */
	public void save(View view) {

		savePlanToModel();

		this.finishing = true;
		ScheduleNotificationService.initService(this, new CalendarDate());
		finish();

	}

	/**
	 * Marks notifications as on. From Android O the sound belongs to the notification channel with
	 * the given id, so the system channel settings open and no result comes back. Before O, the
	 * notification-sound picker opens with silent allowed and returns under request code 5.
	 */
	public void sound(View view) {

		this.notifyCheck.setChecked(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			final Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
			intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "de.brilefen.endlesscalendar.schedule");
			intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
			startActivity(intent);

		} else {

			// start new activity
			final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					getResources().getString(R.string.nofitysound));
			intent.putExtra(
					RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
					CalendarStore.getInstance(SchedulingEditorActivity.this).selectedSchedule.soundUri
			);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);

			startActivityForResult(intent, 5);

		}

	}

	/**
	 * Clamps the day wheel to the month's last day when DateUtils.isValidDate rejects the
	 * combination; Calendar months start at 0, hence month − 1. Example: month 2 in a non-leap
	 * year with day item 30 (the 31st) is invalid, the maximum is 28, so the wheel moves to item
	 * 27.
	 */
	public static void fixDayWheel(int year, int month, WheelView monthDayWheel) {

		if ( ! DateUtils.isValidDate(year, month, monthDayWheel.getCurrentItem() + 1)) {

			Calendar cal = Calendar.getInstance();
			cal.set(year, month - 1, 1);

			monthDayWheel.setCurrentItem(cal.getActualMaximum(Calendar.DAY_OF_MONTH) - 1, true);

		}

	}

	/**
	 * Checks hasStartCheck to match whether the rule has a start date and, if it has one, sets the
	 * custom start wheels to it: year as year minus the calendar's year plus 100, month and day as
	 * value minus 1.
	 */
	private void loadStartDateWheels(Rule rule) {

		this.hasStartCheck
				.setChecked(rule.getStartDate() != null);
		if (rule.getStartDate() != null) {
			int year = this.calendar.get(Calendar.YEAR);

			this.customStartYearWheel.setCurrentItem(
					rule.getStartDate().getYear() - year + 100);
			this.customStartMonthWheel.setCurrentItem(
					rule.getStartDate().getMonth() - 1);
			this.customStartDayWheel.setCurrentItem(
					rule.getStartDate().getDayOfMonth() - 1);
		}

	}

	/**
	 * Returns the first of the contact's addresses that contains "@", or "" when there is none;
	 * the cursor is closed on both paths.
	 */
	private String findEmailAddress(Integer contactId) {

		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				"contact_id = ?", new String[] { contactId.toString() }, null);

		while (cursor.moveToNext()) {

			String email = cursor.getString(
					cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
			if (email.length() > 0 && email.contains("@")) {
				cursor.close();
				return email;
			}

		}

		cursor.close();

		return "";

	}

	/**
	 * From API 23, READ_CONTACTS is a runtime permission. With ask set, the system request is
	 * shown under code 0, but the method still returns false, so the caller does nothing in this
	 * call; below API 23 it always returns true.
	 */
	private boolean hasContactsPermission(boolean ask) {

		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_CONTACTS)
				!= PackageManager.PERMISSION_GRANTED) {

			if (ask)
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, 0);
			return false;

		}

		return true;

	}

	/**
	 * Same conversion as loadStartDateWheels, for the end date and hasEndCheck.
	 */
	private void loadEndDateWheels(Rule rule) {

		this.hasEndCheck
				.setChecked(rule.getEndDate() != null);
		if (rule.getEndDate() != null) {

			int year = this.calendar.get(Calendar.YEAR);

			this.customEndYearWheel.setCurrentItem(
					rule.getEndDate().getYear() - year + 100);
			this.customEndMonthWheel.setCurrentItem(
					rule.getEndDate().getMonth() - 1);
			this.customEndDayWheel.setCurrentItem(
					rule.getEndDate().getDayOfMonth() - 1);

		}

	}

	/**
	 * Any failure to open the contact, such as no app handling the view intent, is swallowed.
	 */
	void openContactDetails(Integer contactId) {

		try {

			Intent contactIntent = new Intent(Intent.ACTION_VIEW);
			contactIntent.setData(Uri.withAppendedPath(
					ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
			startActivity(contactIntent);

		} catch (Exception e) {
			// ignored
		}

	}

	/**
	 * Fills every widget from the current rule and the schedule, then redraws, with loading true
	 * throughout so listeners fired by setChecked and setCurrentItem do not write back. A missing
	 * schedule closes the editor. planIndex falls back to 0 when it points past the list, e.g.
	 * after rules were removed or a notification passed a stale index.
	 */
	final void loadPlan() {

		this.loading = true;

		Schedule plan = CalendarStore.getInstance(this).selectedSchedule;
		if (plan == null) {

			this.finishing = true;
			finish();
			return;

		}

		// ensure planIndex is in valid range
		if (this.planIndex >= plan.rules.size())
			this.planIndex = 0;

		// Each rule type shows only its own section. The daily section has its own start wheels,
		// so the custom start section is for weekly, monthly and yearly rules only.
		this.onceLayout.setVisibility(plan.rules.get(this.planIndex) instanceof OnceRule ?
				View.VISIBLE : View.GONE);

		this.dailyLayout.setVisibility(plan.rules.get(this.planIndex) instanceof DailyRule ?
				View.VISIBLE : View.GONE);
		this.weeklyLayout.setVisibility(plan.rules.get(this.planIndex) instanceof WeeklyRule ?
				View.VISIBLE : View.GONE);
		this.monthlyLayout.setVisibility(plan.rules.get(this.planIndex) instanceof MonthlyRule ?
				View.VISIBLE : View.GONE);
		this.yearlyLayout.setVisibility(plan.rules.get(this.planIndex) instanceof YearlyScheduling ?
				View.VISIBLE : View.GONE);

		this.customStartLayout.setVisibility(plan.rules.get(this.planIndex) instanceof WeeklyRule ||
				plan.rules.get(this.planIndex) instanceof MonthlyRule ||
				plan.rules.get(this.planIndex) instanceof YearlyScheduling ?
				View.VISIBLE : View.GONE);
		this.customEndLayout.setVisibility(plan.rules.get(this.planIndex) instanceof WeeklyRule ||
				plan.rules.get(this.planIndex) instanceof DailyRule ||
				plan.rules.get(this.planIndex) instanceof MonthlyRule ||
				plan.rules.get(this.planIndex) instanceof YearlyScheduling ? View.VISIBLE : View.GONE);
		this.followingLayout.setVisibility(plan.rules.get(this.planIndex) instanceof OnceRule ?
				View.GONE : View.VISIBLE);

		// The watcher is removed before setText so that filling in the name is not taken as a user
		// edit.
		this.nameEdit.removeTextChangedListener(this);
		this.nameEdit.setText(plan.title);

		if (plan.rules.size() > 1 && (this.allDayCheck.getVisibility() == View.GONE)) {

			this.nameEdit.addTextChangedListener(this);

		}

		this.notifyCheck.setChecked(plan.hasReminders());
		this.alarmCheck.setChecked(plan.enabled);
		this.noteEdit.setText(plan.note);

		this.hourWheel.setCurrentItem(plan.rules.get(this.planIndex).hour);
		this.minuteWheel.setCurrentItem(plan.rules.get(this.planIndex).minute / 5);

		// reminderCount becomes 0 when the schedule has no offsets, and updateReminderRows then
		// hides rows 2 and 3. Each stored offset is turned back into a wheel item by its position
		// in durationValues().
		this.reminderCount = plan.getReminderOffsets().size();
		updateReminderRows();

		for (int i = 0; i < this.reminderCount; ++i) {

			Integer offsetIndex = PickerOptions.durationValues()
					.indexOf(plan.getReminderOffsets().get(i));

			if (i == 0)
				this.rememberWheel.setCurrentItem(offsetIndex);
			if (i == 1)
				this.remember2Wheel.setCurrentItem(offsetIndex);
			if (i == 2)
				this.remember3Wheel.setCurrentItem(offsetIndex);

		}

		this.alarmWheel.setCurrentItem(
				PickerOptions.durationValues().indexOf(plan.offsetMinutes));

		int duration = plan.rules.get(this.planIndex).durationMinutes;

		// All-day: −1 maps to item 0, otherwise to days minus 1, e.g. 4320 minutes is 3 days, item
		// 2. Timed: 95 minutes gives hour item 1 and minute item (95 − 60) / 5 = 7.
		if (plan.rules.get(this.planIndex).isAllDay()) {

			if (duration < 0)
				this.durationWheel.setCurrentItem(0);
			else
				this.durationWheel.setCurrentItem(duration / 60 / 24 - 1);

		} else {

			int durationHours = (int) Math.floor(duration / 60.0f);
			this.durationHourWheel.setCurrentItem(durationHours);
			this.durationMinuteWheel.setCurrentItem((duration - durationHours * 60) / 5);

		}

		this.showFollowingCheck.setChecked(plan.active);
		this.showHintCheck.setChecked(plan.visible);

		this.wholeDayCheck.setChecked(plan.rules.get(this.planIndex).isAllDay());
		// The day-count wheel shows only for all-day one-time rules, and the hour and minute
		// wheels show for every rule that is not all-day.
		this.longDurationLayout.setVisibility(this.wholeDayCheck.isChecked() &&
				plan.rules.get(this.planIndex) instanceof OnceRule ? View.VISIBLE : View.GONE);
		this.shortDurationLayout.setVisibility(this.wholeDayCheck.isChecked() ? View.GONE : View.VISIBLE);

		if (this.noHolidaysCheck != null)
			this.noHolidaysCheck.setChecked(plan.skipHolidays);

		int year = this.calendar.get(Calendar.YEAR);

		// one-time rule
		if (plan.rules.get(this.planIndex) instanceof OnceRule) {

			// The wheels take the one-time date with the year offset, and the calendar view and
			// date text are then built from the wheels rather than from the rule.
			OnceRule onceRule = (OnceRule) plan.rules.get(this.planIndex);

			this.currentTimeWidgets.setCurrentItem(onceRule.getDate().getYear() - year + 100);
			this.colorIcon.setCurrentItem(onceRule.getDate().getMonth() - 1);
			this.dayWheel.setCurrentItem(onceRule.getDate().getDayOfMonth() - 1);

			if (this.calendarView != null) {

				this.calendarView.day = 1 + this.dayWheel.getCurrentItem();
				this.calendarView.month = 1 + this.colorIcon.getCurrentItem();
				this.calendarView.year = year + this.currentTimeWidgets.getCurrentItem() - 100;
				this.calendarView.refresh();

			}

			CalendarDay day = new CalendarDay(
					this.dayWheel.getCurrentItem() + 1,
					this.colorIcon.getCurrentItem() + 1,
					year + this.currentTimeWidgets.getCurrentItem() - 100,
					"", null);
			this.currentDateText.setText(day.formatLongDate(day.year));

		} else if (plan.rules.get(this.planIndex) instanceof DailyRule) {

			// daily rule
			DailyRule dailyRule = (DailyRule) plan.rules.get(this.planIndex);
			// The daily start wheels keep their previous items when the rule has no start date.
			this.daysWheel.setCurrentItem(dailyRule.getDayStep() - 1);
			if (dailyRule.getStartDate() != null) {
				this.startYearWheel.setCurrentItem(dailyRule.getStartDate().getYear() - year + 100);
				this.startMonthWheel.setCurrentItem(dailyRule.getStartDate().getMonth() - 1);
				this.startDayWheel.setCurrentItem(dailyRule.getStartDate().getDayOfMonth() - 1);
			}

			loadEndDateWheels(plan.rules.get(this.planIndex));

		} else if (plan.rules.get(this.planIndex) instanceof WeeklyRule) {

			// weekly rule
			WeeklyRule weeklyRule = (WeeklyRule) plan.rules.get(this.planIndex);
			this.mondayCheck.setChecked(weeklyRule.isDayActive(0));
			this.tuesdayCheck.setChecked(weeklyRule.isDayActive(1));
			this.wednesdayCheck.setChecked(weeklyRule.isDayActive(2));
			this.thursdayCheck.setChecked(weeklyRule.isDayActive(3));
			this.fridayCheck.setChecked(weeklyRule.isDayActive(4));
			this.saturdayCheck.setChecked(weeklyRule.isDayActive(5));
			this.sundayCheck.setChecked(weeklyRule.isDayActive(6));
			this.weeksWheel.setCurrentItem(weeklyRule.getWeekInterval() - 1);

			loadStartDateWheels(plan.rules.get(this.planIndex));
			loadEndDateWheels(plan.rules.get(this.planIndex));

		} else if (plan.rules.get(this.planIndex) instanceof MonthlyRule) {

			// monthly rule
			MonthlyRule monthlyRule = (MonthlyRule) plan.rules.get(this.planIndex);
			this.januaryCheck.setChecked(monthlyRule.isMonthActive(0));
			this.februaryCheck.setChecked(monthlyRule.isMonthActive(1));
			this.marchCheck.setChecked(monthlyRule.isMonthActive(2));
			this.aprilCheck.setChecked(monthlyRule.isMonthActive(3));
			this.mayCheck.setChecked(monthlyRule.isMonthActive(4));
			this.juneCheck.setChecked(monthlyRule.isMonthActive(5));
			this.julyCheck.setChecked(monthlyRule.isMonthActive(6));
			this.augustCheck.setChecked(monthlyRule.isMonthActive(7));
			this.septemberCheck.setChecked(monthlyRule.isMonthActive(8));
			this.octoberCheck.setChecked(monthlyRule.isMonthActive(9));
			this.novemberCheck.setChecked(monthlyRule.isMonthActive(10));
			this.decemberCheck.setChecked(monthlyRule.isMonthActive(11));

			this.monthlyDayWheel.setCurrentItem(monthlyRule.getDayOfMonth() - 1);
			this.monthlyWeekWheel.setCurrentItem(monthlyRule.getOrdinal());
			this.monthlyWeekdayWheel.setCurrentItem(monthlyRule.getWeekday());
			loadStartDateWheels(plan.rules.get(this.planIndex));
			loadEndDateWheels(plan.rules.get(this.planIndex));

			this.atDayRadio.setChecked(monthlyRule.isModeDayOfMonth());
			this.atWeekdayRadio.setChecked(monthlyRule.isModeWeekday());
			this.atLastDayRadio.setChecked(monthlyRule.isModeLastDay());

			if (monthlyRule.isModeDayOfMonth()) {

				showMonthlyDayPicker();

			} else if (monthlyRule.isModeWeekday()) {

				showMonthlyWeekPicker();

			} else {

				hideMonthlyPickers();

			}

		} else if (plan.rules.get(this.planIndex) instanceof YearlyScheduling) {

			// yearly rule
			YearlyScheduling yearlyRule = (YearlyScheduling) plan.rules.get(this.planIndex);
			this.yearsWheel.setCurrentItem(yearlyRule.getInterval() - 1);

			loadStartDateWheels(plan.rules.get(this.planIndex));
			loadEndDateWheels(plan.rules.get(this.planIndex));

		}

		// The start date can be toggled for one-time and monthly rules and for weekly rules with
		// an interval of 1. It is locked for daily, yearly and multi-week rules.
		this.hasStartCheck.setEnabled(!(plan.rules.get(this.planIndex) instanceof YearlyScheduling) &&
				!(plan.rules.get(this.planIndex) instanceof DailyRule) &&
				(!(plan.rules.get(this.planIndex) instanceof WeeklyRule) ||
				((WeeklyRule) plan.rules.get(this.planIndex)).getWeekInterval() <= 1 ));

		// A new, untitled schedule starts with notifications on.
		if (plan.title.length() <= 0)
			this.notifyCheck.setChecked(true);

		// colorIndex and iconIndex live in plan.colorIndex and plan.iconIndex; applyFormToPlan writes
		// them back there.
		this.colorIndex = plan.colorIndex;
		this.iconIndex = plan.iconIndex;
		// Runs while loading is still true, so its updateCustomDateWheels call only sets
		// visibility.
		refreshSchedules();

		this.loading = false;

	}

	/**
	 * Shows the custom start and end wheels and calendar buttons according to their checkboxes.
	 * Outside a load it also reads the rule's dates back into the wheels, raising loading
	 * meanwhile so wheel listeners do not write back, and then syncs the calendar view from the
	 * one-time wheels.
	 */
	final void updateCustomDateWheels() {

		this.customStartYearWheel
				.setVisibility(this.hasStartCheck.isChecked() ? View.VISIBLE : View.GONE);
		this.customStartMonthWheel
				.setVisibility(this.hasStartCheck.isChecked() ? View.VISIBLE : View.GONE);
		this.customStartDayWheel
				.setVisibility(this.hasStartCheck.isChecked() ? View.VISIBLE : View.GONE);

		this.startCalendarButton
				.setVisibility(this.hasStartCheck.isChecked() ? View.VISIBLE : View.GONE);

		this.customEndYearWheel
				.setVisibility(this.hasEndCheck.isChecked() ? View.VISIBLE : View.GONE);
		this.customEndMonthWheel
				.setVisibility(this.hasEndCheck.isChecked() ? View.VISIBLE : View.GONE);
		this.customEndDayWheel
				.setVisibility(this.hasEndCheck.isChecked() ? View.VISIBLE : View.GONE);

		this.endCalendarButton
				.setVisibility(this.hasEndCheck.isChecked() ? View.VISIBLE : View.GONE);

		if (this.loading)
			return;

		this.loading = true;

		Schedule plan = CalendarStore.getInstance(this).selectedSchedule;
		int year = this.calendar.get(Calendar.YEAR);

		if (plan.rules.get(this.planIndex).getStartDate() != null) {

			this.customStartYearWheel.setCurrentItem(
					plan.rules.get(this.planIndex).getStartDate().getYear() - year + 100
			);
			this.customStartMonthWheel.setCurrentItem(
					plan.rules.get(this.planIndex).getStartDate().getMonth() - 1
			);
			this.customStartDayWheel.setCurrentItem(
					plan.rules.get(this.planIndex).getStartDate().getDayOfMonth() - 1
			);

		}

		if (plan.rules.get(this.planIndex).getEndDate() != null) {

			this.customEndYearWheel.setCurrentItem(
					plan.rules.get(this.planIndex).getEndDate().getYear() - year + 100
			);
			this.customEndMonthWheel.setCurrentItem(
					plan.rules.get(this.planIndex).getEndDate().getMonth() - 1
			);
			this.customEndDayWheel.setCurrentItem(
					plan.rules.get(this.planIndex).getEndDate().getDayOfMonth() - 1
			);

		}

		this.loading = false;

		if (this.calendarView != null) {

			this.calendarView.day = 1 + this.dayWheel.getCurrentItem();
			this.calendarView.month = 1 + this.colorIcon.getCurrentItem();
			this.calendarView.year = year + this.currentTimeWidgets.getCurrentItem() - 100;
			this.calendarView.refresh();

		}

	}

	/**
	 * Redraws the tables and navigation from the current rule, then the time labels. Up to 30
	 * upcoming dates on large screens, or 10 otherwise, are requested from now with
	 * plan.skipHolidays passed along; null entries are skipped.
	 */
	final void refreshSchedules() {

		Schedule plan = CalendarStore.getInstance(this).selectedSchedule;

		if (this.schedulesTable != null) {

			this.schedulesTable.removeAllViews();

			CalendarDate now = new CalendarDate();
			List<CalendarDate> items = plan.rules.get(this.planIndex).getOccurrences(
					DisplayUtils.isLargeScreen(this) ? 30 : 10,
					this,
					now,
					plan.skipHolidays
			);

			for (CalendarDate date : items) {

				if (date != null) {

					TableRow row = new TableRow(this);
					row.setBackgroundColor(
							getResources().getColor(
									AppSettings.isBlackTheme(this) ?
											R.color.dark_item : R.color.item
							)
					);
					row.setLayoutParams(new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT, dpToPixels(20)
					));
					// This green is used for every occurrence row.
					final int holidayColor = Color.rgb(0, 128, 0);

					TextView text = new TextView(this);
					final TableRow.LayoutParams textParams = new TableRow.LayoutParams(
							0, dpToPixels(30)
					);
					textParams.weight = 1;
					text.setLayoutParams(textParams);

					CalendarDay day = new CalendarDay(date.getDayOfMonth(), date.getMonth(), plan.title);

					// The year is appended only when it differs from the store's year.
					text.setText(
							day.getWeekdayShortName(date.getYear(), this) +
									", " + day.formatShortDate(date.getYear(), this)
									+
									(
											(date.getYear() == CalendarStore.getInstance(this).year ?
													"" : " (" + date.getYear() + ")"
									))
					);

					text.setTextSize(16);
					text.setTextColor(holidayColor);
					text.setGravity(Gravity.CENTER_HORIZONTAL);
					row.addView(text);

					// Rows of a rule whose class is not exactly OnceRule get a remove icon and a
					// click handler given the schedule and that date; one-time rows get no
					// handler.
					if (plan.rules.get(this.planIndex).getClass() != OnceRule.class) {

						ImageView imageView = new ImageView(this);
						imageView.setImageResource(R.drawable.ic_action_remove);
						imageView
								.setBackgroundColor(getResources().getColor(
										                AppSettings.isBlackTheme(this) ? R.color.dark_item
												        : R.color.item));
						imageView.setLayoutParams(new TableRow.LayoutParams(dpToPixels(20),
								dpToPixels(20)));
						row.addView(imageView);
						row.setOnClickListener(new AddScheduleClickListener(this, plan, date));

					}

					this.schedulesTable.addView(row,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.MATCH_PARENT, dpToPixels(25)));

				}

			}

		}

		if (this.exceptionsTable != null) {

			this.exceptionsTable.removeAllViews();

			// Excluded dates are listed only for recurring rules; for a one-time rule the whole
			// exception list is hidden.
			if (plan.rules.get(this.planIndex).getClass() != OnceRule.class) {
				findViewById(R.id.exception_list).setVisibility(View.VISIBLE);

				for (CalendarDate date : plan.rules.get(this.planIndex).excludedDates) {

					TableRow row = new TableRow(this);
					row.setBackgroundColor(
							getResources().getColor(
									AppSettings.isBlackTheme(this) ? R.color.dark_item
											: R.color.item));
					row.setLayoutParams(new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT, dpToPixels(30)));

					TextView text = new TextView(this);
					final TableRow.LayoutParams textParams = new TableRow.LayoutParams(
							0, dpToPixels(30));
					textParams.weight = 1;
					text.setLayoutParams(textParams);

					CalendarDay day = new CalendarDay(date.getDayOfMonth(), date.getMonth(), plan.title);

					text.setText(
							day.getWeekdayShortName(date.getYear(), this) + ", " +
								day.formatShortDate(date.getYear(), this) +
								(date.getYear() == CalendarStore.getInstance(this).year ? "" : " ("
									+ date.getYear() + ")")
					);

					text.setTextSize(16);
					text.setTextColor(Color.RED);
					text.setGravity(Gravity.CENTER_HORIZONTAL);
					row.addView(text);

					ImageView imageView = new ImageView(this);
					imageView.setImageResource(R.drawable.ic_action_remove);
					imageView
							.setBackgroundColor(getResources().getColor(
									AppSettings.isBlackTheme(this) ? R.color.dark_item
											: R.color.item));
					imageView.setLayoutParams(new TableRow.LayoutParams(dpToPixels(20),
							dpToPixels(20)));
					row.addView(imageView);

					// Each exclusion row gets a click handler given the schedule and that date.
					row.setOnClickListener(new RemoveScheduleClickListener(this, plan, date));

					exceptionsTable.addView(row,
							new TableLayout.LayoutParams(
									TableLayout.LayoutParams.MATCH_PARENT, dpToPixels(25)));

				}

			} else {

				findViewById(R.id.exception_list).setVisibility(View.GONE);

			}

		}

		updateCustomDateWheels();

		updateColorIcon();

		// Navigation shows only with more than one rule, and the position is 1-based, e.g.
		// planIndex 1 of 3 rules reads "2 / 3".
		View container = this.planNavLayout;
		if (container != null)
			container.setVisibility(plan.rules.size() > 1 ? View.VISIBLE : View.GONE);
		TextView position = this.positionText;
		if (position != null)
			position.setText((this.planIndex + 1) + " / " + plan.rules.size());

		if (this.navSpinner != null) {

			// The spinner adapter is rebuilt on every refresh from describe() of each rule in list
			// order, so positions equal rule indexes. setSelection then reports back to
			// onItemSelected, which ignores the unchanged index.
			List<String> spinnerArray = new ArrayList<>();
			for (Rule rule : plan.rules)
				spinnerArray.add(rule.describe(this));

			this.navSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
					spinnerArray.toArray()));
			this.navSpinner.setSelection(this.planIndex, true);

		}

		updateTimeLabel();
		updateEndingTimeLabels();

	}

	/**
	 * Shows the wheel time, not the rule's, in the locale's time format.
	 */
	final void updateTimeLabel() {

		CalendarDate d = new CalendarDate();
		d.setTimeOfDay(this.hourWheel.getCurrentItem(), this.minuteWheel.getCurrentItem() * 5, 0);

		this.currentTimeText.setText(LocaleUtils.formatTime(d, this));

	}

	/**
	 * Paints the button with the light color for colorIndex and the icon IconMapper gives for
	 * iconIndex.
	 */
	private void updateColorIcon() {

		this.colorIconButton.setBackgroundColor(ColorPalettes.getLightColor(this.colorIndex));
		this.colorIconButton.setImageResource(IconMapper.iconForCategory(this.iconIndex));

	}

	/**
	 * Swaps between the time text and the hour and minute wheels; the current visibility alone
	 * decides which shows, so each call flips it.
	 */
	final void toggleCurrentTimeVisibility() {

		if (this.currentTimeText.getVisibility() == View.GONE) {

			this.currentTimeText.setVisibility(View.VISIBLE);
			this.hourWheel.setVisibility(View.GONE);
			this.timeDotsText.setVisibility(View.GONE);
			this.minuteWheel.setVisibility(View.GONE);

		} else {

			this.currentTimeText.setVisibility(View.GONE);
			this.hourWheel.setVisibility(View.VISIBLE);
			this.timeDotsText.setVisibility(View.VISIBLE);
			this.minuteWheel.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * The duration dots decide the state. The short end label is redrawn because its duration
	 * prefix depends on the wheels being hidden.
	 */
	final void toggleDurationVisibility() {

		int visibility = this.durationDotsText.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;

		this.durationHourWheel.setVisibility(visibility);
		this.durationDotsText.setVisibility(visibility);
		this.durationMinuteWheel.setVisibility(visibility);

		updateEndingTimeLabels();

	}

	/**
	 * Swaps between the date text and the day, month and year wheels, flipping on each call.
	 */
	final void toggleCurrentDateVisibility() {

		if (this.currentDateText.getVisibility() == View.VISIBLE) {

			this.currentDateText.setVisibility(View.GONE);
			this.dayWheel.setVisibility(View.VISIBLE);
			this.colorIcon.setVisibility(View.VISIBLE);
			this.currentTimeWidgets.setVisibility(View.VISIBLE);

		} else {

			this.currentDateText.setVisibility(View.VISIBLE);
			this.dayWheel.setVisibility(View.GONE);
			this.colorIcon.setVisibility(View.GONE);
			this.currentTimeWidgets.setVisibility(View.GONE);

		}

	}

	/**
	 * An empty name becomes the scheduling string plus a number one above the count of stored
	 * dates, e.g. 4 stored gives "#5". It is written into nameEdit because applyFormToPlan takes
	 * the title from there; the schedule is then refreshed from now and passed to addAndSaveDate.
	 */
	private void savePlanToModel() {

		if (this.nameEdit.getText().toString().trim().length() == 0)
			this.nameEdit.setText(
					getResources().getString(R.string.scheduling) + " #" +
						(CalendarStore.getInstance(this).getDates().size() + 1)
			);

		applyFormToPlan();

		Schedule plan = CalendarStore.getInstance(SchedulingEditorActivity.this).selectedSchedule;
		plan.refresh(new CalendarDate());

		CalendarStore.getInstance(SchedulingEditorActivity.this).addAndSaveDate(
				SchedulingEditorActivity.this, plan);

	}

	/**
	 * Returns while loading. Otherwise writes every widget into the rule at planIndex and into the
	 * schedule-wide fields, then rebuilds the schedule's cache from now.
	 */
	final void applyFormToPlan() {

		if (this.loading)
			return;

		Schedule plan = CalendarStore.getInstance(this).selectedSchedule;

		// With several rules, a changed name and the rename-all box unchecked, the current rule
		// leaves its schedule. copyForRule builds a schedule for it, the rule is removed from the
		// original, and the copy becomes selected with planIndex 0, so every write below goes to
		// the copy.
		boolean oneTimeExcepted =
				plan.rules.size() > 1 && !this.nameEdit.getText().toString().equals(plan.title) &&
				!this.allDayCheck.isChecked();

		if (oneTimeExcepted) {

			Schedule copyPlan = plan.copyForRule(this, this.planIndex);
			plan.rules.remove(this.planIndex);
			plan.invalidateIf(true, new CalendarDate());

			this.planIndex = 0;
			CalendarStore.getInstance(this).selectedSchedule = copyPlan;
			plan = copyPlan;

		}

		plan.title = TextSanitizer.sanitize(this.nameEdit.getText());

		plan.rules.get(this.planIndex).setTime(this.hourWheel.getCurrentItem(),
				this.minuteWheel.getCurrentItem() * 5);

		// Offsets are rebuilt from scratch, and with notifyCheck off the schedule keeps none. With
		// it on, at least one is written even when reminderCount was 0.
		plan.clearReminders();
		if (this.notifyCheck.isChecked()) {

			if (this.reminderCount < 1)
				this.reminderCount = 1;

			for (int i = 0; i < this.reminderCount; ++i) {

				if (i == 0)
					plan.addReminderOffset(
							(Integer) PickerOptions.durationValues().get(
									this.rememberWheel.getCurrentItem()));
				if (i == 1)
					plan.addReminderOffset(
							(Integer) PickerOptions.durationValues().get(
									this.remember2Wheel.getCurrentItem()));
				if (i == 2)
					plan.addReminderOffset(
							(Integer) PickerOptions.durationValues().get(
									this.remember3Wheel.getCurrentItem()));

			}

		}

		// The alarm offset is written whatever alarmCheck says; enabled carries the on/off state.
		plan.offsetMinutes =
				(Integer) PickerOptions.durationValues().get(this.alarmWheel.getCurrentItem());

		plan.enabled = this.alarmCheck.isChecked();
		plan.colorIndex = this.colorIndex;
		plan.iconIndex = this.iconIndex;
		plan.note = TextSanitizer.sanitize(this.noteEdit.getText().toString());

		plan.active = this.showFollowingCheck.isChecked();
		plan.visible = this.showHintCheck.isChecked();

		// durationMinutes encoding: a timed rule stores at least 5 minutes, e.g. 0 hours and item
		// 0 give 5. An all-day rule stores −1, except a one-time rule with day item n > 0, which
		// stores (n + 1) × 1440, e.g. item 2 gives 4320.
		int duration = -1;

		if ( ! this.wholeDayCheck.isChecked()) {

			duration = Math.max(5, this.durationHourWheel.getCurrentItem() * 60 +
					this.durationMinuteWheel.getCurrentItem() * 5);

		} else {

			if ( (plan.rules.get(this.planIndex) instanceof OnceRule) &&
					this.durationWheel.getCurrentItem() > 0 ) {

				duration = (this.durationWheel.getCurrentItem() + 1) * 60 * 24;

			}

		}

		plan.rules.get(this.planIndex).durationMinutes = duration;

		if (this.noHolidaysCheck != null)
			plan.skipHolidays = this.noHolidaysCheck.isChecked();

		// reset schedules
		plan.invalidateCache();

		int year = this.calendar.get(Calendar.YEAR);

		if (plan.rules.get(this.planIndex) instanceof OnceRule) {

			OnceRule onceRule = (OnceRule) plan.rules.get(this.planIndex);
			// Year item 100 is the calendar's own year; month and day wheels hold the value minus
			// 1.
			onceRule.setDate(year + this.currentTimeWidgets.getCurrentItem() - 100,
								this.colorIcon.getCurrentItem() + 1,
								this.dayWheel.getCurrentItem() + 1);

		} else if (plan.rules.get(this.planIndex) instanceof DailyRule) {

			// daily rule
			DailyRule dailyRule = (DailyRule) plan.rules.get(this.planIndex);
			dailyRule.setDayStep(this.daysWheel.getCurrentItem() + 1);
			// A daily rule always gets a start date from its own wheels; only its end date depends
			// on a checkbox.
			dailyRule.setStartDate(year + this.startYearWheel.getCurrentItem() - 100,
					this.startMonthWheel.getCurrentItem() + 1,
					this.startDayWheel.getCurrentItem() + 1);

			applyEndDateToSchedule();

		} else if (plan.rules.get(this.planIndex) instanceof WeeklyRule) {

			// weekly rule
			WeeklyRule weeklyRule = (WeeklyRule) plan.rules.get(this.planIndex);

			applyStartDateToSchedule();
			applyEndDateToSchedule();

			// With no weekday checked and a start date set, the start date's weekday gets checked,
			// e.g. a Wednesday start checks wednesdayCheck. That setChecked fires
			// onCheckedChanged, which runs applyFormToPlan once more before this call goes on; the
			// nested run finds a day checked.
			if ( ( ! this.mondayCheck.isChecked()) &&
					( ! this.tuesdayCheck.isChecked()) &&
			        ( ! this.wednesdayCheck.isChecked()) &&
			        ( ! this.thursdayCheck.isChecked()) &&
			        ( ! this.fridayCheck.isChecked()) &&
			        ( ! this.saturdayCheck.isChecked()) &&
			        ( ! this.sundayCheck.isChecked()) &&
			         this.hasStartCheck.isChecked() ) {

				switch (weeklyRule.getStartDate().getDayOfWeek()) {

					case Calendar.MONDAY:
						this.mondayCheck.setChecked(true);
						break;

					case Calendar.TUESDAY:
						this.tuesdayCheck.setChecked(true);
						break;

					case Calendar.WEDNESDAY:
						this.wednesdayCheck.setChecked(true);
						break;

					case Calendar.THURSDAY:
						this.thursdayCheck.setChecked(true);
						break;

					case Calendar.FRIDAY:
						this.fridayCheck.setChecked(true);
						break;

					case Calendar.SATURDAY:
						this.saturdayCheck.setChecked(true);
						break;

					case Calendar.SUNDAY:
						this.sundayCheck.setChecked(true);
						break;

				}

			}

			weeklyRule.setDayActive(0, this.mondayCheck.isChecked());
			weeklyRule.setDayActive(1, this.tuesdayCheck.isChecked());
			weeklyRule.setDayActive(2, this.wednesdayCheck.isChecked());
			weeklyRule.setDayActive(3, this.thursdayCheck.isChecked());
			weeklyRule.setDayActive(4, this.fridayCheck.isChecked());
			weeklyRule.setDayActive(5, this.saturdayCheck.isChecked());
			weeklyRule.setDayActive(6, this.sundayCheck.isChecked());
			weeklyRule.setWeekInterval(this.weeksWheel.getCurrentItem() + 1);

		} else if (plan.rules.get(this.planIndex) instanceof MonthlyRule) {

			// monthly rule
			MonthlyRule monthlyRule = (MonthlyRule) plan.rules.get(this.planIndex);
			monthlyRule.setMonthActive(0, this.januaryCheck.isChecked());
			monthlyRule.setMonthActive(1, this.februaryCheck.isChecked());
			monthlyRule.setMonthActive(2, this.marchCheck.isChecked());
			monthlyRule.setMonthActive(3, this.aprilCheck.isChecked());
			monthlyRule.setMonthActive(4, this.mayCheck.isChecked());
			monthlyRule.setMonthActive(5, this.juneCheck.isChecked());
			monthlyRule.setMonthActive(6, this.julyCheck.isChecked());
			monthlyRule.setMonthActive(7, this.augustCheck.isChecked());
			monthlyRule.setMonthActive(8, this.septemberCheck.isChecked());
			monthlyRule.setMonthActive(9, this.octoberCheck.isChecked());
			monthlyRule.setMonthActive(10, this.novemberCheck.isChecked());
			monthlyRule.setMonthActive(11, this.decemberCheck.isChecked());

			// Day, ordinal and weekday are all stored whatever the mode; the radios below only set
			// the mode.
			monthlyRule.setDayOfMonth(this.monthlyDayWheel.getCurrentItem() + 1);
			monthlyRule.setOrdinal(this.monthlyWeekWheel.getCurrentItem());
			monthlyRule.setWeekday(this.monthlyWeekdayWheel.getCurrentItem());

			applyStartDateToSchedule();
			applyEndDateToSchedule();

			if (this.atDayRadio.isChecked()) {

				monthlyRule.setModeDayOfMonth();

			}

			if (this.atWeekdayRadio.isChecked()) {

				monthlyRule.setModeWeekday();

			}

			if (this.atLastDayRadio.isChecked()) {

				monthlyRule.setModeLastDay();

			}

		} else if (plan.rules.get(this.planIndex) instanceof YearlyScheduling) {

			// yearly rule
			YearlyScheduling yearlyRule = (YearlyScheduling) plan.rules.get(this.planIndex);
			yearlyRule.setInterval(this.yearsWheel.getCurrentItem() + 1);

			applyStartDateToSchedule();
			applyEndDateToSchedule();

		}

		// For a recurring rule with a start date, this schedule's one-time rules are dropped when
		// compareDate places their date at or after that start and at or before now and their hour
		// equals the rule's hour. A one-time rule is kept when the recurring rule already excludes
		// its date.
		if ( ! (plan.rules.get(this.planIndex) instanceof OnceRule)) {

			if (plan.rules.get(this.planIndex).getStartDate() != null) {

				List<Rule> removeList = new ArrayList<>();
				int count = 0;

				for (Rule rule : plan.rules) {

					if (rule instanceof OnceRule) {

						OnceRule oneTimeRule = (OnceRule) rule;

						if ((oneTimeRule.getDate().compareDate(
								plan.rules.get(this.planIndex).getStartDate()) >= 0) &&
								(oneTimeRule.getDate().compareDate(new CalendarDate()) <= 0) &&
								(oneTimeRule.hour == plan.rules.get(this.planIndex).hour) &&
								oneTimeRule.hour == plan.rules.get(this.planIndex).hour) {

							boolean isDeleted = false;

							for (CalendarDate d : plan.rules.get(this.planIndex).excludedDates) {

								if (d.getYear() == oneTimeRule.getDate().getYear() &&
										d.getMonth() == oneTimeRule.getDate().getMonth() &&
										d.getDayOfMonth() == oneTimeRule.getDate().getDayOfMonth()) {

									isDeleted = true;
									break;

								}

							}

							if ( ! isDeleted) {

								removeList.add(rule);

								// planIndex moves down by the number of removed rules before it,
								// so it keeps pointing at the same rule, e.g. index 3 with rules 0
								// and 1 removed becomes 1.
								if (plan.rules.indexOf(rule) < this.planIndex)
									++count;

							}

						}

					}

				}

				plan.rules.removeAll(removeList);
				this.planIndex = this.planIndex - count;

			}

		}

		// Rebuilds the cache from now after the rule list and dates may have changed.
		plan.invalidateIf(true, new CalendarDate());

	}

	/**
	 * Sets the rule's start date from the custom start wheels while hasStartCheck is checked, and
	 * clears it to null otherwise.
	 */
	private void applyStartDateToSchedule() {

		Schedule plan = CalendarStore.getInstance(this).selectedSchedule;

		int year = this.calendar.get(Calendar.YEAR);

		if (this.hasStartCheck.isChecked()) {

			plan.rules.get(this.planIndex).setStartDate(year + this.customStartYearWheel.getCurrentItem() - 100,
					this.customStartMonthWheel.getCurrentItem() + 1,
					this.customStartDayWheel.getCurrentItem() + 1);

		} else {

			plan.rules.get(this.planIndex).setStartDate((CalendarDate) null);

		}

	}

	/**
	 * Sets the rule's end date from the custom end wheels while hasEndCheck is checked, and clears
	 * it to null otherwise.
	 */
	private void applyEndDateToSchedule() {

		Schedule plan = CalendarStore.getInstance(this).selectedSchedule;

		int year = this.calendar.get(Calendar.YEAR);

		if (this.hasEndCheck.isChecked()) {

			plan.rules.get(this.planIndex).setEndDate(year + this.customEndYearWheel.getCurrentItem() - 100,
					this.customEndMonthWheel.getCurrentItem() + 1,
					this.customEndDayWheel.getCurrentItem() + 1);

		} else {

			plan.rules.get(this.planIndex).setEndDate((CalendarDate) null);

		}

	}

	/**
	 * Only the day wheel shows, for the day-of-month mode.
	 */
	final void showMonthlyDayPicker() {

		this.monthlyDayWheel.setVisibility(View.VISIBLE);
		this.monthlyWeekWheel.setVisibility(View.GONE);
		this.monthlyWeekdayWheel.setVisibility(View.GONE);

	}

	/**
	 * Only the ordinal and weekday wheels show, for the weekday mode.
	 */
	final void showMonthlyWeekPicker() {

		this.monthlyDayWheel.setVisibility(View.GONE);
		this.monthlyWeekWheel.setVisibility(View.VISIBLE);
		this.monthlyWeekdayWheel.setVisibility(View.VISIBLE);

	}

	/**
	 * No monthly wheel shows, for the last-day mode.
	 */
	final void hideMonthlyPickers() {

		this.monthlyDayWheel.setVisibility(View.GONE);
		this.monthlyWeekWheel.setVisibility(View.GONE);
		this.monthlyWeekdayWheel.setVisibility(View.GONE);

	}

	/**
	 * Number of reminder rows in use. updateReminderRows shows the second container from 2 and the
	 * third from 3; the first row has no container here.
	 */
	int reminderCount = 1;
	LinearLayout reminderContainer2;
	LinearLayout reminderContainer3;

	/**
	 * Toggles the second and third reminder rows from reminderCount.
	 */
	private void updateReminderRows() {

		this.reminderContainer2.setVisibility(this.reminderCount >= 2 ? View.VISIBLE : View.GONE);
		this.reminderContainer3.setVisibility(this.reminderCount >= 3 ? View.VISIBLE : View.GONE);

	}

	/**
	 * With permission granted, the form is written first and the contact picker opens under
	 * request code 1. Without it, the permission is requested and no picker opens in this call.
	 */
	final void pickContact() {

		if (hasContactsPermission(true)) {

			applyFormToPlan();
			startActivityForResult(
					new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
					1
			);

		}

	}

	/**
	 * Names the whole schedule, or only the current rule's description when there are several
	 * rules, and every "%" in the message text is replaced with that name. With
	 * setCancelable(false), back does not dismiss the dialog; only yes or no closes it.
	 */
	private AlertDialog createDeleteDialog(Schedule plan) {

		String descriptor = plan.title;
		if (plan.rules.size() > 1)
			descriptor = plan.rules.get(this.planIndex).describe(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(SchedulingEditorActivity.this);
		builder.setTitle(getResources().getString(R.string.delete));
		builder.setMessage(
				getResources().getString(R.string.delete_text).replace("%", descriptor))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.yes),
						new DeleteScheduleDialogListener(this, plan))
				.setNegativeButton(getResources().getString(R.string.no),
						new CancelDialogClickListener(this));

		return builder.create();

	}

	/**
	 * Writes the form, then passes the selected schedule to ShareDialogLauncher.shareByEmail with
	 * false.
	 */
	final void openExceptionEditor() {

		applyFormToPlan();
		Schedule plan = CalendarStore.getInstance(this).selectedSchedule;
		ShareDialogLauncher.shareByEmail(this, plan, false);

	}

	/**
	 * Rebuilds the attendee list. Rows appear only when contacts permission is already granted,
	 * without asking for it, and only then is the send button's visibility updated.
	 */
	final void refreshParticipants() {

		this.participantsLayout.removeAllViews();

		if (CalendarStore.getInstance(this).selectedSchedule != null) {

			if (hasContactsPermission(false)) {

				for (Attendee entry : CalendarStore.getInstance(this).selectedSchedule.attendees) {

					LayoutInflater inflater = (LayoutInflater) getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.participant, null);

					ImageView image = (ImageView) view.findViewById(R.id.photo);
					image.setImageResource(R.drawable.participant);

					try {

						// Falls back to the default participant image when there is no contact id,
						// no photo row, or the lookup throws.
						Uri contactPhotoUri = null;

						if (entry.contactId != null)
							contactPhotoUri = getContactPhotoUri(entry.contactId.intValue());

						if (contactPhotoUri != null)
							image.setImageURI(contactPhotoUri);

					} catch (Exception e) {
						// error: do not set photo
					}

					TextView textView = (TextView) view.findViewById(R.id.name);
					textView.setText(entry.name);
					textView.setOnClickListener(new OpenScheduleClickListener(this, entry));

					textView = (TextView) view.findViewById(R.id.email);
					textView.setText(entry.email);
					textView.setOnClickListener(new OpenScheduleDetailClickListener(this, entry));

					((Button) view.findViewById(R.id.remove)).setOnClickListener(
							new RemoveFromListClickListener(this, entry)
					);

					this.participantsLayout.addView(view);

				}

				this.sendMailButton.setVisibility(CalendarStore.getInstance(this)
						.selectedSchedule.attendees.size() > 0 ? View.VISIBLE : View.GONE);

			}

		}

	}

	/**
	 * Rounds down, e.g. at density 2.0, 20 dp gives 40 px, and 10.3 dp gives 20.6, cut to 20.
	 */
	public int dpToPixels(float dp) {

		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());

	}

	/**
	 * Looks for a photo data row of the contact and returns the contact's photo URI only when one
	 * exists. Returns null when the query gives no cursor, finds no row, or throws.
	 */
	public Uri getContactPhotoUri(long contactId) {

		try {

			Cursor cursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
					"contact_id=" + contactId + " AND mimetype='vnd.android.cursor.item/photo'",
					null, null);

			if (cursor == null)
				return null;

			boolean hasPhoto = cursor.moveToFirst();
			cursor.close();

			if (!hasPhoto)
				return null;

		} catch (Exception e) {

			e.printStackTrace();
			return null;

		}

		return Uri.withAppendedPath(
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), "photo");

	}

	/**
	 * Optional in the layout; refreshSchedules skips either one when it is null.
	 */
	TableLayout schedulesTable;
	TableLayout exceptionsTable;

	/**
	 * One section per rule type, and loadPlan shows only the one for the current rule.
	 */
	LinearLayout onceLayout;
	LinearLayout dailyLayout;
	LinearLayout weeklyLayout;
	LinearLayout monthlyLayout;
	LinearLayout yearlyLayout;

	AutoCompleteTextView nameEdit;
	TextView currentTimeText;
	TextView currentDateText;
	TextView timeDotsText;

	/**
	 * The hour wheel's item is the hour; the minute wheel's item is the minute divided by 5.
	 */
	WheelView hourWheel, minuteWheel;
	TextView durationDotsText;
	WheelView durationWheel, durationHourWheel, durationMinuteWheel;

	TextView longEndingTimeText;
	TextView shortEndingTimeText;

	/**
	 * The three reminder wheels and the alarm wheel, each an index into
	 * PickerOptions.durationValues().
	 */
	WheelView rememberWheel, remember2Wheel, remember3Wheel,
			alarmWheel;

	EditText noteEdit;
	LinearLayout planNavLayout;
	TextView positionText;

	/**
	 * Index into selectedSchedule.rules of the rule the form shows.
	 */
	int planIndex = 0;

	Spinner navSpinner;

	Button sendMailButton;

	LinearLayout participantsLayout;

	/**
	 * Created with the activity and never changed, so its year stays the base for every year
	 * wheel, even if the editor stays open past the turn of a year.
	 */
	Calendar calendar = Calendar.getInstance();

}
