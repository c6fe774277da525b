package de.brilefen.endlesscalendar.gui.dialog.share;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.R;

/**
 * Sends the preview text (text or link, whichever option is checked) as plain text through the
 * system chooser, then closes the dialog.
 */
class SendViaClickListener implements View.OnClickListener {
	final ShareDialog dialog;

	SendViaClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String text = dialog.previewView.getText().toString();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		ShareDialog.context.startActivity(Intent.createChooser(intent,
				ShareDialog.context.getResources().getString(R.string.share)));
		dialog.dismiss();
	}
}
