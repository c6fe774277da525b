/*
 * Shows section 1 of HomeActivity: directly when the hosting activity already is one, otherwise by
 * storing 1 in HomeActivity's static selectedSection and then starting a new HomeActivity.
 */
package de.brilefen.endlesscalendar.gui.eventlist;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.gui.activity.HomeActivity;

class HomeClickListener implements View.OnClickListener {

	final EventListFragment fragment;

	HomeClickListener(EventListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if(fragment.activity instanceof HomeActivity) {
			((HomeActivity)fragment.activity).selectSection(1);
		} else {
			HomeActivity.selectedSection = 1;
			fragment.activity.startActivity(new Intent(fragment.activity,HomeActivity.class));
		}
	}
}
