package de.brilefen.endlesscalendar.gui.activity.misc;

import android.content.DialogInterface;

/**
 * Dialog button that runs the search again through the activity's searcher.
 */
class SearchRefreshListener implements DialogInterface.OnClickListener {
	final SearchActivity searchActivity;

	SearchRefreshListener(SearchActivity searchActivity) {
		this.searchActivity = searchActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		searchActivity.searcher.doSearch();
	}
}
