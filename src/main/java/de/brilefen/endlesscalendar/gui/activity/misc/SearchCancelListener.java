/*
 * Handles a dialog's negative button on the search screen by cancelling that dialog, with no other
 * effect on the search.
 */
package de.brilefen.endlesscalendar.gui.activity.misc;

import android.content.DialogInterface;

class SearchCancelListener implements DialogInterface.OnClickListener {
	final SearchActivity searchActivity;

	SearchCancelListener(SearchActivity searchActivity) {
		this.searchActivity = searchActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
