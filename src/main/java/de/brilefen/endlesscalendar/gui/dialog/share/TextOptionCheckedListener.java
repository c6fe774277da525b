/*
 * When the text option becomes checked, shows the launcher's text in the preview with the mail
 * hint.
 */
package de.brilefen.endlesscalendar.gui.dialog.share;

import android.widget.CompoundButton;

import de.brilefen.endlesscalendar.R;

class TextOptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final ShareDialog dialog;

	TextOptionCheckedListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			dialog.previewView.setText(ShareDialog.launcher.text);
			dialog.hintView.setText(R.string.mailhint);
			// The hint takes the email button's current visibility, so it is hidden whenever that
			// button is hidden.
			dialog.hintView.setVisibility(dialog.emailButton.getVisibility());
		}
	}
}
