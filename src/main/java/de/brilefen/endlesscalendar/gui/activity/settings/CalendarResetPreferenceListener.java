package de.brilefen.endlesscalendar.gui.activity.settings;

import android.preference.Preference;

import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores all schedules again so they follow the current combine-same-names setting.
 */
class CalendarResetPreferenceListener implements Preference.OnPreferenceClickListener {

	final SettingsActivity activity;

	CalendarResetPreferenceListener(SettingsActivity ac) {
		activity = ac;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		CalendarStore cStore = CalendarStore.getInstance(activity);

		if (!AppSettings.isCombineSameNames(activity)) {
			// Matches are collected first, because removing from getDates() while looping over it
			// by index would skip entries.
			List<Schedule> separate = new ArrayList<>();

			for (int i = 0; i < cStore.getDates().size(); i++) {
				Schedule cd = cStore.getDates().get(i);
				if (cd.rules.size() > 1) {
					separate.add(cd);
				}
			}

			for (int i = 0; i < separate.size(); i++) {
				Schedule cd = separate.get(i);
				// Taken out of the store first (getDates() is only a copy), so replaceDate stores it
				// without the old copy present.
				cStore.removeDate(activity, cd);
				cStore.replaceDate(activity, cd);
			}
			// replaceDate does not save; the split copies are written here, as the other branch
			// does through addAndSaveDate.
			cStore.saveDates(activity);

		} else {
			List<Schedule> collected = new ArrayList<>();

			for (int i = 0; i < cStore.getDates().size(); i++) {
				collected.add(cStore.getDates().get(i));
			}

			// Every schedule is removed from the store (getDates() is only a copy) before any is
			// added back, so each add sees a list without the old copies.
			for (int i = 0; i < collected.size(); i++) {
				cStore.removeDate(activity, collected.get(i));
			}

			for (int i = 0; i < collected.size(); i++) {
				cStore.addAndSaveDate(activity, collected.get(i));
			}
		}

		return true;
	}
}
