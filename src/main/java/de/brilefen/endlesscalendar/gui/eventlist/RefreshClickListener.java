package de.brilefen.endlesscalendar.gui.eventlist;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

	final EventListFragment fragment;

	RefreshClickListener(EventListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Stops the ringing alert first, so the redraw shows the list instead of the alarm panel.
		fragment.stopAlert();
		fragment.refreshContent();
	}
}
