/*
 * On a click, asks the launcher listener to add a one-time schedule and open its editor, then
 * dismisses the create dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.create;

import android.view.View;

/**
 * 
 * One time event creation
 * 
 */
class OnceClickListener implements View.OnClickListener {

	final CreateDialog dialog;

	OnceClickListener(CreateDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {

		CreateDialog.launcher.listener.addOnceSchedule();
		dialog.dismiss();
	}
}
