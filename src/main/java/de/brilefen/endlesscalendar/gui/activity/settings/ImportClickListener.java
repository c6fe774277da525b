/*
 * Loads the four data files from the EndlessCalendar folder on external storage into CalendarStore
 * after the user confirms. A click first checks that storage is readable and the permission is
 * held, then shows a YES/NO dialog whose buttons go to ConfirmDialogListener and
 * CancelDialogListener. importData loads the files, saves everything, restarts the notification
 * service and reports the outcome in a toast.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.app.AlertDialog;
import android.preference.Preference;
import android.widget.Toast;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.service.notification.ScheduleNotificationService;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.StorageUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import java.io.FileNotFoundException;
import java.io.FileInputStream;

class ImportClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity settingsActivity;

	ImportClickListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}

	/**
	 * Each file is optional, and a missing one is skipped. Any other failure stops the import and
	 * shows the error message with the path. (The loaders declare no IOException, so the error
	 * branch catches Exception.)
	 */
	final void importData() {
		// The path is resolved before the try, so both the success toast and the error toast can
		// show it.
		String path = StorageUtils.getExternalPath("/EndlessCalendar");
		try {
			FileInputStream in;
			// Each file is opened and loaded in its own try, so a missing file skips only its own
			// loader and the next file is still tried.
			try {
				in = StorageUtils.openInputStream("/EndlessCalendar/birthday.dat");
				CalendarStore.getInstance(settingsActivity).loadBirthdays(settingsActivity, in);
			} catch (FileNotFoundException e) {
			}
			try {
				in = StorageUtils.openInputStream("/EndlessCalendar/mydates.dat");
				CalendarStore.getInstance(settingsActivity).loadCustomDates(settingsActivity,in);
			} catch (FileNotFoundException e) {
			}
			try {
				in = StorageUtils.openInputStream("/EndlessCalendar/schedule.dat");
				CalendarStore.getInstance(settingsActivity).loadDates(settingsActivity, in);
			} catch (FileNotFoundException e) {
			}
			try {
				in = StorageUtils.openInputStream("/EndlessCalendar/holiday.dat");
				CalendarStore.getInstance(settingsActivity).loadHolidayFlags(settingsActivity, in);
			} catch (FileNotFoundException e) {
			}
			// Everything is saved and the notification service restarted from a new CalendarDate
			// only after all four files are handled.
			CalendarStore.getInstance(settingsActivity).saveAll(settingsActivity);
			ScheduleNotificationService.initService(settingsActivity, new CalendarDate());
			Toast.makeText(
					settingsActivity,
					settingsActivity.getResources()
							.getString(R.string.sd_imported)
							.replace("%p", path),
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(
					settingsActivity,
					settingsActivity
							.getResources()
							.getString(R.string.sd_imerror)
							.replace("%p", path),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		if (!StorageUtils.isExternalStorageReadable()) {
			Toast.makeText(
					settingsActivity,
					settingsActivity.getResources().getString(
							R.string.sd_unavailable), Toast.LENGTH_SHORT)
					.show();
			return true;
		} else {
			// If the permission has to be requested, no dialog appears on this click.
			if (!settingsActivity.checkStoragePermission())
				return true;
			AlertDialog.Builder builder = new AlertDialog.Builder(
					settingsActivity);
			builder.setTitle(settingsActivity.getResources().getString(
					R.string.sd_import));
			// The dialog is not cancelable, so it closes only through its YES or NO button.
			builder.setMessage(
					settingsActivity.getResources().getString(
							R.string.sd_import_msg))
					.setCancelable(false)
					.setPositiveButton(
							settingsActivity.getResources().getString(
									R.string.yes),
							new ConfirmDialogListener(this))
					.setNegativeButton(
							settingsActivity.getResources().getString(
									R.string.no), new CancelDialogListener(this));
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		}
	}
}
