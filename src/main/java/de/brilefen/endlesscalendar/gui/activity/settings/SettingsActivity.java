/*
 * Builds the settings screen from R.xml.settings. onCreate attaches click or change listeners to
 * preferences by key, fills the list summaries from the stored values, and keeps only the
 * notification entries that fit the API level. When started with an appWidgetId extra, it keeps
 * that id and returns it with RESULT_OK on back. The export, import and contact-import listeners
 * use its permission checks, and every pause refreshes all widgets.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.v4.app.ActivityCompat;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.service.widget.WidgetUpdater;
import de.brilefen.endlesscalendar.settings.AppSettings;

public class SettingsActivity extends PreferenceActivity {

	/**
	 * -1 means no widget. onCreate replaces it with the extra, or with
	 * AppWidgetManager.INVALID_APPWIDGET_ID when a non-null extras bundle lacks it.
	 */
	int widgetId = -1;

	@Override
	public void onBackPressed() {
		// Only a positive id is returned, so both -1 and the invalid id 0 fall through to a plain
		// back.
		if (widgetId > 0) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);
		}
		super.onBackPressed();
	}

	final void updateDeleteOldSummary(Preference p, Object newValue) {
		// Finds the stored value's index in the values array by string comparison, so Integer 30
		// matches "30", and shows the label at the same index of the label array. If nothing
		// matches it falls back to index 0, and duplicate values take the last match.
		String[] values = getResources().getStringArray(R.array.settingDeleteOldValues);
		int selected = 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals("" + newValue)) {
				selected = i;
			}
		}
		p.setSummary(getResources().getStringArray(R.array.settingDeleteOld)[selected]);
	}

	final void updateWidgetMonthsSummary(Preference p, Object newValue) {
		// Uses the same lookup for the widget month count, so the values and label arrays must
		// keep the same length and order.
		String[] values = getResources().getStringArray(R.array.settingWidgetMonthsValues);
		int selected = 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals("" + newValue)) {
				selected = i;
			}
		}
		p.setSummary(getResources().getStringArray(R.array.settingWidgetMonths)[selected]);
	}

	final void updateWidgetDaysSummary(Preference p, Object newValue) {
		// Uses the same string-matched index lookup, falling back to index 0 when the stored value
		// is not listed.
		String[] values = getResources().getStringArray(R.array.settingWidgetDaysValues);
		int selected = 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals("" + newValue)) {
				selected = i;
			}
		}
		p.setSummary(getResources().getStringArray(R.array.settingWidgetDaysValues)[selected]);
	}

	final boolean checkContactsPermission() {
		// Runtime permissions start at API 23, so below that the grant is assumed and true is
		// returned. When the permission is missing, the request is started and false tells the
		// caller to stop for this click.
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_CONTACTS }, 0);
				return false;
			}
		}
		return true;
	}

	final boolean checkStoragePermission() {
		// Follows the same pattern for external storage write access, which the export and import
		// listeners need.
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dark setting uses a gray variant on API 11 to 20 and must be applied before
		// super.onCreate.
		if (AppSettings.isBlackTheme(this))
			setTheme(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.style.AppTheme_DarkGray : R.style.AppTheme_Dark);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Each key looked up here must exist in R.xml.settings, because the results are used
		// without null checks.
		Preference p = findPreference("export");
		p.setOnPreferenceClickListener(new ExportClickListener(this));
		p = findPreference("import");
		p.setOnPreferenceClickListener(new ImportClickListener(this));
		p = findPreference("bluetooth");
		p.setOnPreferenceClickListener(new BluetoothPreferenceListener(this));
		p = findPreference("country");
		p.setOnPreferenceClickListener(new CountryHolidayPreferenceListener(this));
		p = findPreference("combineSameNames");
		p.setOnPreferenceClickListener(new CalendarResetPreferenceListener(this));
		p = findPreference("deleteOld");
		p.setOnPreferenceChangeListener(new NotificationCleanupPreferenceListener(this));
		updateDeleteOldSummary(p, AppSettings.getDeleteOld(this));

		Preference pwm = findPreference("widgetMonths");
		pwm.setOnPreferenceChangeListener(new WidgetUpdatePreferenceListener(this, pwm));
		updateWidgetMonthsSummary(pwm, AppSettings.getWidgetMonths(this));

		Preference pwd = findPreference("widgetDays");
		pwd.setOnPreferenceChangeListener(new WidgetRefreshPreferenceListener(this, pwd));
		updateWidgetDaysSummary(pwd, AppSettings.getWidgetDays(this));

		p = findPreference("overlay");
		p.setOnPreferenceChangeListener(new OverlayPermissionPreferenceListener(this));

		Preference preference;
		preference = findPreference("channel_schedules");
		preference.setOnPreferenceClickListener(new ScheduleChannelPreferenceListener(this));
		preference = findPreference("channel_birthdays");
		preference.setOnPreferenceClickListener(new BirthdayChannelPreferenceListener(this));
		preference = findPreference("channel_customdates");
		preference.setOnPreferenceClickListener(new CustomDateChannelPreferenceListener(this));
		preference = findPreference("channel_holidays");
		preference.setOnPreferenceClickListener(new HolidayChannelPreferenceListener(this));

		p = findPreference("importContactBirthdays");
		p.setOnPreferenceClickListener(new ContactBirthdayImportListener(this));

		// API 26+ shows the notification channel entries, older versions the classic notification settings
		PreferenceCategory category = (PreferenceCategory) findPreference("notifications");
		// Listeners are attached to the channel entries before any entries are removed, because a
		// removed preference can no longer be found by key.
		if (Build.VERSION.SDK_INT >= 26) {
			category.removePreference(findPreference("notify_schedule"));
			category.removePreference(findPreference("notify_vibrate"));
			category.removePreference(findPreference("notify_birthday"));
			category.removePreference(findPreference("notify_customdate"));
			category.removePreference(findPreference("notify_holiday"));
		} else {
			category.removePreference(findPreference("channel_schedules"));
			category.removePreference(findPreference("channel_birthdays"));
			category.removePreference(findPreference("channel_customdates"));
			category.removePreference(findPreference("channel_holidays"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Refreshes every widget on each pause, so settings changed on this screen reach the
		// widgets.
		WidgetUpdater.updateAll(this);
	}

}
