/*
 * On a click, asks the create dialog's launcher listener to open the birthday add window, then
 * dismisses the dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.create;

import android.view.View;

/**
 * 
 * Birthday clicked to open the add window
 * 
 */
class BirthdayClickListener implements View.OnClickListener {

	final CreateDialog dialog;

	BirthdayClickListener(CreateDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {

		CreateDialog.launcher.listener.openBirthdayAdd();
		dialog.dismiss();
	}
}
