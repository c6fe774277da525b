/*
 * Closes the import confirmation dialog and then runs the import through importData on the parent
 * ImportClickListener.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {

	final ImportClickListener parent;

	ConfirmDialogListener(ImportClickListener p) {
		parent = p;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		parent.importData();
	}
}
