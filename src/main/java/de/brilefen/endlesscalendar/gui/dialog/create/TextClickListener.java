/*
 * On a click, asks the launcher listener to open plain text input for new dates, then dismisses
 * the create dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.create;

import android.view.View;

/**
 * 
 * Text input clicked
 * 
 */
class TextClickListener implements View.OnClickListener {

	final CreateDialog dialog;

	TextClickListener(CreateDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {

		CreateDialog.launcher.listener.inputFromText();
		this.dialog.dismiss();
	}
}
