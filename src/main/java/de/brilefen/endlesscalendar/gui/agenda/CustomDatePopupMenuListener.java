/*
 * Handles the items of a custom date popup menu. Delete opens the custom event delete dialog over
 * the stored custom date list, and share opens a share dialog with the row's shown title and date
 * and a deep link. Each branch treats the day entry as a RangeEvent.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;
import de.brilefen.endlesscalendar.gui.dialog.share.ShareDialogLauncher;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

class CustomDatePopupMenuListener implements PopupMenu.OnMenuItemClickListener {
	final CustomDatePopupClickListener parent;

	CustomDatePopupMenuListener(CustomDatePopupClickListener parent) {
		this.parent = parent;
	}

	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete:
			// The cast throws ClassCastException if the entry is not a RangeEvent.
			RangeEvent event = (RangeEvent) this.parent.event.holiday;
			List customEvents = CalendarStore.getInstance(this.parent.owner.activity).getCustomDates();
			DeleteDialogs.createCustomEventDeleteDialog(
					this.parent.owner.activity, this.parent.owner, customEvents, event).show();
			break;
		case R.id.share:
			// Unlike the birthday share text, no extra string is appended after the date.
			String title = this.parent.titleView.getText().toString() + " "
					+ this.parent.dateView.getText().toString();
			// A range gets a range link and a single day gets a date link, chosen by isRange.
			String uri = (((RangeEvent) this.parent.event.holiday).isRange) ? DeepLinks
					.rangeLink((RangeEvent) this.parent.event.holiday) : DeepLinks
					.dateLink((RangeEvent) this.parent.event.holiday);
			new ShareDialogLauncher(this.parent.owner.activity, this.parent.owner.clickHandler.getFragmentManager())
					.showShareDialog(title, uri, null);
		}

		// False is returned for every item, so no click is reported as consumed.
		return false;
	}
}
