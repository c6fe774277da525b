/*
 * Copies the share preview text to the clipboard, shows a short confirmation toast, then closes
 * the share dialog.
 */
package de.brilefen.endlesscalendar.gui.dialog.share;

import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.service.clipboard.ClipboardWatcher;

class ClipboardClickListener implements View.OnClickListener {
	final ShareDialog dialog;

	ClipboardClickListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The preview holds either the share text or the link, depending on which option is
		// checked.
		String text = dialog.previewView.getText().toString();
		// Before Honeycomb the older android.text ClipboardManager is used directly; newer systems
		// go through ClipboardWatcher.copyToClipboard.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			@SuppressWarnings("deprecation") 
			ClipboardManager clipboard = (ClipboardManager) 
					ShareDialog.context.getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(text);
		}
		else {
			ClipboardWatcher.copyToClipboard(ShareDialog.context, text);
		}
		Toast.makeText(ShareDialog.context, R.string.clipboarded, Toast.LENGTH_SHORT).show();
    	dialog.dismiss();
	}
}
