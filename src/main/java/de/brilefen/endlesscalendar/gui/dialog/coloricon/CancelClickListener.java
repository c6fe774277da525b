/*
 * Closes the color and icon dialog on a click without calling the launcher's listener, so no
 * selection is reported.
 */
package de.brilefen.endlesscalendar.gui.dialog.coloricon;

import android.view.View;

/**
 * 
 * Cancel click listener
 * 
 * Close the dialog
 */
class CancelClickListener implements View.OnClickListener {

	final ColorIconDialog dialog;

	CancelClickListener(ColorIconDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {
		dialog.dismiss();
	}
}
