/*
 * On a click, asks the launcher listener to open text input that reads from the clipboard, then
 * dismisses the create dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.create;

import android.view.View;

/**
 * 
 * Clipboard input clicked
 * 
 */
class ClipboardClickListener implements View.OnClickListener {

	final CreateDialog dialog;

	ClipboardClickListener(CreateDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {

		CreateDialog.launcher.listener.inputFromClipboard();
		this.dialog.dismiss();
	}
}
