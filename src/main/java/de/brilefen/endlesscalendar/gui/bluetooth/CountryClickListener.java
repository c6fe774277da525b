/*
 * Forwards a tap on one country row to its fragment's selectCountry, passing the code fixed when
 * the row was built.
 */
package de.brilefen.endlesscalendar.gui.bluetooth;

import android.view.View;

class CountryClickListener implements android.view.View.OnClickListener {
	final CountryChooserFragment owner;
	final String countryCode;

	CountryClickListener(CountryChooserFragment owner, String countryCode) {
		this.owner = owner;
		this.countryCode = countryCode;
	}

	@Override
	public void onClick(View v) {
		owner.selectCountry(countryCode);
	}
}
