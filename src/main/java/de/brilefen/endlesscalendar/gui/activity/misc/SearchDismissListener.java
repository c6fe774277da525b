/*
 * Closes the dialog it was built with when the bound view is clicked, and changes nothing else in
 * the search.
 */
package de.brilefen.endlesscalendar.gui.activity.misc;

import android.app.Dialog;
import android.view.View;

class SearchDismissListener implements View.OnClickListener {
	final SearchActivity searchActivity;
	final Dialog dialog;

	SearchDismissListener(SearchActivity searchActivity, Dialog dialog) {
		this.searchActivity = searchActivity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
