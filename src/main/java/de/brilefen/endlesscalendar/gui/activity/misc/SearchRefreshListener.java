package de.brilefen.endlesscalendar.gui.activity.misc;

import android.content.DialogInterface;

/**
 * YES button of the delete dialog: removes every entry matching the current search (custom dates,
 * birthdays and schedules; holidays are never removed) through the activity's search fragment.
 */
class SearchRefreshListener implements DialogInterface.OnClickListener {
	final SearchActivity searchActivity;

	SearchRefreshListener(SearchActivity searchActivity) {
		this.searchActivity = searchActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		searchActivity.searchFragment.removeMatchingEntries();
	}
}
