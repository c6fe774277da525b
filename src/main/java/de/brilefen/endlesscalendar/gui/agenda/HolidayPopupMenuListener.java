/*
 * Handles the items of a holiday popup menu: delete the reminder rule, share the row's shown title
 * and date as plain text, or copy that text to the clipboard. Sharing sends a system send intent
 * directly instead of going through the share dialog.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.widget.Toast;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;
import de.brilefen.endlesscalendar.service.clipboard.ClipboardWatcher;

class HolidayPopupMenuListener implements PopupMenu.OnMenuItemClickListener {
	final HolidayPopupClickListener parent;

	HolidayPopupMenuListener(HolidayPopupClickListener parent) {
		this.parent = parent;
	}

	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete:
			// The rule is found by schedule and ruleIndex, the same pair the schedule popup uses
			// for its delete.
			DeleteDialogs.createReminderDeleteDialog(this.parent.owner.activity,
					this.parent.owner, this.parent.event.schedule, this.parent.event.ruleIndex).show();
			break;
		case R.id.share:
			String shareText = this.parent.titleView.getText().toString() + " "
					+ this.parent.dateView.getText().toString();
			// A bare ACTION_SEND with text/plain, and the intent is started without a chooser.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			intent.setType("text/plain");
			this.parent.owner.activity.startActivity(intent);
			break;
		case R.id.clipboard:
			String copyText = this.parent.titleView.getText().toString() + " "
					+ this.parent.dateView.getText().toString();
			// Below Honeycomb only the older text ClipboardManager exists, so it is fetched and
			// used directly; newer versions go through ClipboardWatcher.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipMan = (android.text.ClipboardManager) this.parent.owner.activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipMan.setText(copyText);
			} else {
				ClipboardWatcher.copyToClipboard(this.parent.owner.activity, copyText);
			}

			// The toast is shown after either clipboard branch.
			Toast.makeText(this.parent.owner.activity, R.string.clipboarded, Toast.LENGTH_SHORT).show();
		}

		// False is returned for every item, so no click is reported as consumed.
		return false;
	}
}
