/*
 * Forwards a click on the add button to the birthday list fragment, which opens the birthday form
 * with a preset date.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.view.View;

class AddBirthdayClickListener implements View.OnClickListener {

	final BirthdayListFragment fragment;

	AddBirthdayClickListener (BirthdayListFragment customDateListFragment) {
		fragment = customDateListFragment;
	}

	@Override
	public void onClick (View v) {
		fragment.addBirthday ();
	}

}
