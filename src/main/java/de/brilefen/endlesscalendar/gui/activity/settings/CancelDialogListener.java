/*
 * Closes the import confirmation dialog and does nothing else, so, unlike ConfirmDialogListener,
 * no data is imported.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final ImportClickListener parent;

	CancelDialogListener(ImportClickListener p) {
		parent = p;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
