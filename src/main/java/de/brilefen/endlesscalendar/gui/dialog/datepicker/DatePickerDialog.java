/*
 * Shows a full-screen dialog with day, month and year wheels, plus a month calendar view when the
 * layout has one, and keeps them in step. Wheel items are zero based, and the year wheel is offset
 * from the current year, so every conversion between item and year adds or subtracts 100. When a
 * wheel stops scrolling, the day wheel is passed to fixDayWheel and the calendar is redrawn.
 * Tapping a calendar day moves the day wheel, and swipes start an animation whose listener steps
 * the month. OK hands the chosen date to the launcher's listener.
 */
package de.brilefen.endlesscalendar.gui.dialog.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthCalendarView;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthListener;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.PickerOptions;
import de.brilefen.endlesscalendar.util.LocaleUtils;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class DatePickerDialog extends DialogFragment implements OnWheelScrollListener, MonthListener {
	
	/**
	 * Handed back unchanged to onDateSelected together with the chosen date.
	 */
	String key;
	
	String title;
	
	/**
	 * Day and month items hold the value minus one, and the year item holds the year minus the
	 * current year plus 100.
	 */
	WheelView monthWheel;
	WheelView yearWheel;
	WheelView dayWheel;
	
	Button okButton;
	Button cancelButton;
	
	/**
	 * Null when the layout has no calendar view; updateCalendar checks for this, and month
	 * callbacks arrive only after the listener was set on a non-null view.
	 */
	MonthCalendarView calendarView;
	
	/**
	 * Static, so these hold whatever the last setContextAndLauncher call stored; OkClickListener
	 * reads launcher through the class rather than through an instance.
	 */
	static Context context;
	static DatePickerLauncher launcher;

	/**
	 * DialogFragment needs a public no-argument constructor so the framework can create the
	 * fragment.
	 */
	public DatePickerDialog() {
	}
	

	@Override
	public void onSwipeNext() {
		// The month itself changes in NextMonthAnimationListener.onAnimationStart, so the wheels
		// move while the slide-in plays.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.in_from_right);
		anim.setAnimationListener(new NextMonthAnimationListener(this));
    	calendarView.startAnimation(anim);
	}

	@Override
	public void onDeselect() {
	}

	/**
	 * A swipe to the right steps back one month, the same way onSwipeNext steps forward.
	 */
	@Override
	public void onSwipePrevious() {	
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.in_from_left);
		anim.setAnimationListener(new PreviousMonthAnimationListener(this));
    	calendarView.startAnimation(anim);
	}
	
	@Override
	public void onSelect(int day) {
		// Calendar days are 1 based and wheel items 0 based, so tapping day 15 selects item 14,
		// with animation.
		dayWheel.setCurrentItem(day - 1, true);
	}	
	
	/**
	 * Must be called before the dialog is shown, because onCreateDialog builds the Dialog from
	 * context and positions the wheels from launcher.date.
	 */
	public void setContextAndLauncher(Context context, DatePickerLauncher launcher) {
		this.context = context;
		this.launcher = launcher;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared static references so the fragment's context is not held after the
		// fragment is gone.
		context = null;
		launcher = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.date_picker_dialog);
		
		Window window = dialog.getWindow();
        // Makes the dialog window full screen, hiding the status bar while it is open.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final TextView titleView = (TextView) dialog.findViewById(R.id.title);
		titleView.setText(title);
		
		dayWheel = (WheelView) dialog.findViewById(R.id.wheel_day);
		monthWheel = (WheelView) dialog.findViewById(R.id.wheel_month);
		yearWheel = (WheelView) dialog.findViewById(R.id.wheel_year);
		
		calendarView = (MonthCalendarView) dialog.findViewById(R.id.calendarview);
		if (calendarView != null) {
			// firstDayOfWeek is 1 (Sunday) for slash-formatted locales and 2 (Monday) otherwise,
			// and the week-start setting swaps the two.
			calendarView.firstDayOfWeek = LocaleUtils.usesSlashDateFormat(context)? 1 : 2;

			if (AppSettings.isWeekStartDay(context)) {
				if (calendarView.firstDayOfWeek == 1) 
					calendarView.firstDayOfWeek = 2;
				else
					calendarView.firstDayOfWeek = 1;
			}

			// Routes calendar taps and swipes back to onSelect, onSwipeNext and onSwipePrevious.
			calendarView.setMonthListener(this);
		}
		
		monthWheel = (WheelView) dialog.findViewById(R.id.wheel_month);
		monthWheel.addScrollingListener(this);

		yearWheel = (WheelView) dialog.findViewById(R.id.wheel_year);
		yearWheel.addScrollingListener(this);

		dayWheel = (WheelView) dialog.findViewById(R.id.wheel_day);
		dayWheel.addScrollingListener(this);
		
		// Month names are indexed from 0, which matches the month-minus-one conversion used for
		// every month item.
		String[] months = PickerOptions.monthNames(context);
		ArrayWheelAdapter<String> monthAdapter = 
				new ArrayWheelAdapter<String>(context, months);
		// Wheel text colour follows the black-theme setting, as it does for the other adapters
		// below.
		monthAdapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(context) ? R.color.dark_bartext : R.color.bartext));
		monthWheel.setViewAdapter(monthAdapter);

		String[] weekdays = PickerOptions.weekdayNames(context);
		ArrayWheelAdapter<String> weekdayAdapter = 
				new ArrayWheelAdapter<String>(context, weekdays);
		weekdayAdapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(context) ? R.color.dark_bartext : R.color.bartext));
		
		// year range around the current year
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		int minYear = curYear - 100;
		// With current year Y, the items run from Y-100 at index 0 to Y+50 at index 150, giving
		// 151 items.
		int maxYear = curYear + 50;

		NumericWheelAdapter  yearAdapter = new NumericWheelAdapter(context, minYear, maxYear);
		yearAdapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(context) ? R.color.dark_bartext : R.color.bartext));
		yearWheel.setViewAdapter(yearAdapter);
		
		// day wheel
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(context, 1, 31);
		dayAdapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(context) ? R.color.dark_bartext : R.color.bartext));
		// The day wheel always lists 31 days; it is fitted to the chosen month only through
		// fixDayWheel after scrolling.
		dayWheel.setViewAdapter(dayAdapter);

		NumericWheelAdapter dayAdapter2 = new NumericWheelAdapter(context, minYear, maxYear);
		dayAdapter2.setTextColor(getResources().getColor(AppSettings.isBlackTheme(context) ? R.color.dark_bartext : R.color.bartext));
		NumericWheelAdapter yearAdapter2 = new NumericWheelAdapter(context, 1, 31);
		yearAdapter2.setTextColor(getResources().getColor(AppSettings.isBlackTheme(context) ? R.color.dark_bartext : R.color.bartext));
		
        // The three wheels share one shadow gradient taken from the frame colours.
        final int[] gradient = ColorPalettes.getFrameColors(context);
        
        monthWheel.setShadowGradientColors(gradient);
        yearWheel.setShadowGradientColors(gradient);
        dayWheel.setShadowGradientColors(gradient);
        
		monthWheel.setResource_WheelBg(AppSettings.isBlackTheme(context) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		monthWheel.setResource_WheelVal(AppSettings.isBlackTheme(context) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
		monthWheel.setVisibleItems(2);
		// Cyclic, so scrolling past the last month wraps round to the first.
		monthWheel.setCyclic(true);		
		monthWheel.addScrollingListener(this);

		yearWheel.setResource_WheelBg(AppSettings.isBlackTheme(context) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		yearWheel.setResource_WheelVal(AppSettings.isBlackTheme(context) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
		yearWheel.setVisibleItems(2);
		// Not cyclic, so the year stops at either end of the 151-year range instead of wrapping
		// round.
		yearWheel.setCyclic(false);
		yearWheel.addScrollingListener(this);

		dayWheel.setVisibleItems(2);
		dayWheel.setCyclic(true);
		dayWheel.setResource_WheelBg(AppSettings.isBlackTheme(context) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
		dayWheel.setResource_WheelVal(AppSettings.isBlackTheme(context) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
		dayWheel.addScrollingListener(this);
		
		
		// OK button
		okButton = (Button) dialog.findViewById(R.id.btnOK);
		okButton.setText(R.string.ok);

		// The listener gets the curYear computed here, so OK converts the year item with the same
		// base year that positions the wheel below.
		okButton.setOnClickListener(new OkClickListener(this, curYear));

		// cancel button
		cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		// the year wheel starts 100 years before the current year
		yearWheel.setCurrentItem(launcher.date.getYear() - curYear + 100);
		// Month and day from the launcher's date are 1 based, so month 3 and day 15 become items 2
		// and 14.
		monthWheel.setCurrentItem(launcher.date.getMonth() - 1);
		dayWheel.setCurrentItem(launcher.date.getDayOfMonth() - 1);
	
		// Needed once the wheels are positioned, so the calendar opens on the launcher's date
		// rather than on item 0.
		updateCalendar();
		
		dialog.show();
		
		return dialog;
	}

	/**
	 * Turns the current wheel items back into day, month and year, for example year item 100 into
	 * the current year, and redraws the calendar.
	 */
	private void updateCalendar() {
		Calendar calendar = Calendar.getInstance();
		int curYear = calendar.get(Calendar.YEAR);
		
		if (calendarView != null) {
			calendarView.day = dayWheel.getCurrentItem() + 1;
			calendarView.month = monthWheel.getCurrentItem() + 1;
			calendarView.year = curYear + yearWheel.getCurrentItem() - 100;
			calendarView.refresh();
		}
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		Calendar calendar = Calendar.getInstance();
		
		if (wheel == dayWheel || wheel == monthWheel || wheel == yearWheel) {
			// The day wheel is fixed before updateCalendar runs, so the calendar receives the
			// corrected day and not the stale one.
			SchedulingEditorActivity.fixDayWheel(calendar.get(Calendar.YEAR) + yearWheel.getCurrentItem() - 100, monthWheel.getCurrentItem() + 1, dayWheel);
		}
		updateCalendar();
	}
}
