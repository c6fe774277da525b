/*
 * Copies four data files (birthdays, custom dates, schedules, holiday flags) from CalendarStore to
 * an EndlessCalendar folder on external storage when the export preference is clicked. Storage
 * state and the storage permission are checked first, and each failed check ends with a toast or a
 * permission request. The outcome is reported in a toast that shows the folder path.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.preference.Preference;
import android.widget.Toast;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.StorageUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

class ExportClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity settingsActivity;

	ExportClickListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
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
		} else if (!StorageUtils.isExternalStorageMounted()) {
			Toast.makeText(
					settingsActivity,
					settingsActivity.getResources().getString(
							R.string.sd_readonly), Toast.LENGTH_SHORT).show();
			return true;
		} else {
			// When the permission has to be requested, this click exports nothing.
			if (!settingsActivity.checkStoragePermission())
				return true;
			try {
				String path = StorageUtils
						.createExternalDir("/EndlessCalendar");
				// A FileNotFoundException from either stream skips just that file. Any other
				// IOException reaches the outer catch, stops the export and leaves the later files
				// uncopied.
				try {
					StorageUtils.copyStream(CalendarStore.getInstance(settingsActivity).openBirthdayInput(settingsActivity),
							StorageUtils.openOutputStream("/EndlessCalendar/birthday.dat"));
				} catch (FileNotFoundException e) {}
				try {
					StorageUtils.copyStream(CalendarStore.getInstance(settingsActivity).openCustomDateInput(settingsActivity),
							StorageUtils.openOutputStream("/EndlessCalendar/mydates.dat"));
				} catch (FileNotFoundException e) {
				}
				try {
					StorageUtils.copyStream(CalendarStore.getInstance(settingsActivity).openScheduleInput(settingsActivity),
							StorageUtils.openOutputStream("/EndlessCalendar/schedule.dat"));
				} catch (FileNotFoundException e) {
				}
				try {
				StorageUtils.copyStream(CalendarStore.getInstance(settingsActivity).openHolidayInput(settingsActivity),
						StorageUtils.openOutputStream("/EndlessCalendar/holiday.dat"));
				} catch (FileNotFoundException e) {
				}
				// "%p" in the message is replaced with the folder path returned by
				// createExternalDir.
				Toast.makeText(
						settingsActivity,
						settingsActivity
								.getResources()
								.getString(R.string.sd_exported)
								.replace("%p", path), Toast.LENGTH_LONG)
						.show();
				return true;
			} catch (IOException e) {
				Toast.makeText(
						settingsActivity,
						settingsActivity.getResources().getString(
								R.string.sd_exerror), Toast.LENGTH_SHORT)
						.show();
				return true;
			}
		}
	}
}
