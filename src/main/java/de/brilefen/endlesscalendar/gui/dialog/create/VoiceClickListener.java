/*
 * On a click, asks the launcher listener to open text input fed by voice, then dismisses the
 * create dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.create;

import android.view.View;

/**
 * 
 * Voice input clicked
 * 
 */
class VoiceClickListener implements View.OnClickListener {

	final CreateDialog dialog;

	VoiceClickListener(CreateDialog myDialog) {
		this.dialog = myDialog;
	}

	@Override
	public void onClick(View arg0) {

		CreateDialog.launcher.listener.inputFromVoice();
		this.dialog.dismiss();
	}
}
