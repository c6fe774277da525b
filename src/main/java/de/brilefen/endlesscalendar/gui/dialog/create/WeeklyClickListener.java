/*
 * On a click, asks the launcher listener to add a weekly schedule and open its editor, then
 * dismisses the create dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.create;

import android.view.View;

/**
 * 
 * Weekly event creation
 * 
 */
class WeeklyClickListener implements View.OnClickListener {

	final CreateDialog dialog;

	WeeklyClickListener(CreateDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {

		CreateDialog.launcher.listener.addWeeklySchedule();
		dialog.dismiss();
	}
}
