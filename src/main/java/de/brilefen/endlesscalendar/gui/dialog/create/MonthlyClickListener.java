/*
 * On a click, asks the launcher listener to add a monthly schedule and open its editor, then
 * dismisses the create dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.create;

import android.view.View;

/**
 * 
 * Monthly event creation
 * 
 */
class MonthlyClickListener implements View.OnClickListener {

	final CreateDialog dialog;

	MonthlyClickListener(CreateDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {

		CreateDialog.launcher.listener.addMonthlySchedule();
		dialog.dismiss();
	}
}
