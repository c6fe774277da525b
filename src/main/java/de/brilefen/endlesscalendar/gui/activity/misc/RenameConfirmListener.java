/*
 * Handles the positive button of the rename preview. It closes the dialog, then has the search
 * fragment replace the old text with the new text, both read from the rename form's two fields.
 */
package de.brilefen.endlesscalendar.gui.activity.misc;

import android.content.DialogInterface;

class RenameConfirmListener implements DialogInterface.OnClickListener {
	final SearchRenameListener searchRenameListener;

	RenameConfirmListener(SearchRenameListener searchRenameListener) {
		this.searchRenameListener = searchRenameListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		searchRenameListener.searchActivity.searchFragment.replaceText(searchRenameListener.oldText
				.getText().toString(), searchRenameListener.newText
				.getText().toString());
	}
}
