package de.brilefen.endlesscalendar.gui.eventlist;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

	final EventListFragment fragment;

	RefreshClickListener(EventListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Reloads first so the redraw shows the reloaded data.
		fragment.reload();
		fragment.refreshView();
	}
}
