/*
 * Starts the e-mail share for the launcher's event, as a link or as text depending on the link
 * option, then closes the dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.share;

import android.view.View;

class EmailClickListener implements View.OnClickListener {
	final ShareDialog dialog;

	EmailClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		ShareDialogLauncher.shareByEmail(ShareDialog.context, ShareDialog.launcher.event, dialog.linkOption.isChecked());
    	dialog.dismiss();
	}
}
