/*
 * On a click, asks the launcher listener to open the custom date editor for an end date, then
 * dismisses the create dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.create;

import android.view.View;

/**
 * 
 * Show events on custom end date
 * 
 */
class RangeClickListener implements View.OnClickListener {

	final CreateDialog dialog;

	RangeClickListener(CreateDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {

		CreateDialog.launcher.listener.openCustomEndEditor();
		dialog.dismiss();
	}
}
