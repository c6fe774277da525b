/*
 * Forwards a click on the add button to the custom date list fragment, which opens the custom date
 * form.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.view.View;

class AddCustomDateClickListener implements View.OnClickListener {

	final CustomDateListFragment fragment;

	AddCustomDateClickListener (CustomDateListFragment customDateListFragment) {
		fragment = customDateListFragment;
	}

	@Override
	public void onClick (View v) {
		fragment.addCustomDate ();
	}

}
