/*
 * Opens a popup menu on the tapped view of a custom date row and passes item clicks to a
 * CustomDatePopupMenuListener, keeping the row's title and date views and its day entry for that
 * listener.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;

class CustomDatePopupClickListener implements View.OnClickListener {
	final MonthListAdapter owner;
	final TextView titleView;
	final TextView dateView;
	final CalendarDay event;

	CustomDatePopupClickListener(MonthListAdapter owner, TextView titleView,
			TextView dateView, CalendarDay event) {
		this.owner = owner;
		this.titleView = titleView;
		this.dateView = dateView;
		this.event = event;
	}

	public void onClick(View v) {
		PopupMenu menu = new PopupMenu(this.owner.activity, v);
		MenuInflater inflater = menu.getMenuInflater();
		// This reuses the birthday menu, so its delete and share ids are the ones
		// CustomDatePopupMenuListener handles.
		inflater.inflate(R.menu.popup_birthday, menu.getMenu());
		menu.show();
		menu.setOnMenuItemClickListener(new CustomDatePopupMenuListener(this));
	}
}
