/*
 * On a click, asks the launcher listener to add a daily schedule and open its editor, then
 * dismisses the create dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.create;

import android.view.View;

/**
 * 
 * Daily event creation
 * 
 */
class DailyClickListener implements View.OnClickListener {

	final CreateDialog dialog;

	DailyClickListener(CreateDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {

		CreateDialog.launcher.listener.addDailySchedule();
		dialog.dismiss();
	}
}
