/*
 * Handles the items of a birthday popup menu. Delete opens a delete dialog over the stored
 * birthday list, and share opens a share dialog whose text comes from the row's shown title and
 * date, plus a deep link to the birthday. Other item ids do nothing.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;
import de.brilefen.endlesscalendar.gui.dialog.share.ShareDialogLauncher;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

class BirthdayPopupMenuListener implements PopupMenu.OnMenuItemClickListener {
	final BirthdayPopupClickListener parent;

	BirthdayPopupMenuListener(BirthdayPopupClickListener parent) {
		this.parent = parent;
	}

	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete:
			// The whole stored birthday list goes to the dialog together with the entry, so the
			// dialog can remove that entry from it.
			List birthdays = CalendarStore.getInstance(this.parent.owner.activity).getBirthdays();
			DeleteDialogs.createEventDeleteDialog(
					this.parent.owner.activity, this.parent.owner, birthdays, this.parent.event.holiday).show();
			break;
		case R.id.share:
			// The text is title, date and the regex_birthday string, joined by single spaces.
			String title = this.parent.titleView.getText().toString() + " " + this.parent.dateView.getText().toString()
					+ " " + this.parent.owner.activity.getResources().getString(R.string.regex_birthday);
			String uri = DeepLinks.birthdayLink(this.parent.event.holiday);
			new ShareDialogLauncher(this.parent.owner.activity, this.parent.owner.clickHandler.getFragmentManager())
					.showShareDialog(title, uri, null);
		}

		// False is returned for every item, handled or not, so the click is never reported as
		// consumed.
		return false;
	}
}
