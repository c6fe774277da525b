/*
 * When the link option becomes checked, shows the launcher's link in the preview together with the
 * web link hint.
 */
package de.brilefen.endlesscalendar.gui.dialog.share;

import android.view.View;
import android.widget.CompoundButton;

import de.brilefen.endlesscalendar.R;

class LinkOptionCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final ShareDialog dialog;

	LinkOptionCheckedListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking does nothing here; checking the text option fills the preview through its own
		// listener instead.
		if (isChecked) {
			dialog.previewView.setText(ShareDialog.launcher.link);
			dialog.hintView.setText(R.string.weblinkhint);
			dialog.hintView.setVisibility(View.VISIBLE);
		}
	}
}
