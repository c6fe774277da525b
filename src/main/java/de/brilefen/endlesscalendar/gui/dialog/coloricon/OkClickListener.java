package de.brilefen.endlesscalendar.gui.dialog.coloricon;

import android.view.View;

/**
 * 
 * OK click listener
 * 
 * Callback to the parent class after click on the OK button
 */
class OkClickListener implements View.OnClickListener {

	final ColorIconDialog dialog;

	OkClickListener(ColorIconDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {
		// With no listener set, the selection is dropped and only the dialog closes.
		if (ColorIconDialog.launcher.listener != null)
			ColorIconDialog.launcher.listener.onColorSelected(dialog.selectedColor, dialog.selectedIcon);

		dialog.dismiss();
	}
}
