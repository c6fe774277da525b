/*
 * Handles the negative button of the rename preview dialog by cancelling it, so no entry's text is
 * replaced.
 */
package de.brilefen.endlesscalendar.gui.activity.misc;

import android.content.DialogInterface;

class RenameCancelListener implements DialogInterface.OnClickListener {
	final SearchRenameListener searchRenameListener;

	RenameCancelListener(SearchRenameListener searchRenameListener) {
		this.searchRenameListener = searchRenameListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
