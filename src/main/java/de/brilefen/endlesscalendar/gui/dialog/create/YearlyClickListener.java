/*
 * On a click, asks the launcher listener to add a yearly schedule and open its editor, then
 * dismisses the create dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.create;

import android.view.View;

/**
 * 
 * Yearly event creation
 * 
 */
class YearlyClickListener implements View.OnClickListener {

	final CreateDialog dialog;

	YearlyClickListener(CreateDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {

		CreateDialog.launcher.listener.addYearlySchedule();
		dialog.dismiss();
	}
}
