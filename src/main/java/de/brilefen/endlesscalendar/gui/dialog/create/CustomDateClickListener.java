/*
 * On a click, asks the launcher listener to open the custom date editor for a start date, then
 * dismisses the create dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.create;

import android.view.View;

/**
 * 
 * Show events on custom start date
 * 
 */
class CustomDateClickListener implements View.OnClickListener {

	final CreateDialog dialog;

	CustomDateClickListener(CreateDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {

		CreateDialog.launcher.listener.openCustomStartEditor();
		dialog.dismiss();
	}
}
