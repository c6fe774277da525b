/*
 * Shows a vertical list of country rows, each tied to a short code, with "" standing for the
 * international entry. Tapping a row reports its code to the listener under the key "itemSelected"
 * and records it as the selection. The list is then rebuilt so that the row whose code matches the
 * selection uses the highlighted layout.
 */
package de.brilefen.endlesscalendar.gui.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;

public class CountryChooserFragment extends CallbackFragment {
	/**
	 * Starting at "" makes the international row the selected one at first.
	 */
	String selectedCountry = "";
	LinearLayout countryList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.countrylist, container, false);

		countryList = (LinearLayout) v.findViewById(R.id.list);
		this.populateCountries();

		return v;
	}

	private void populateCountries() {
		// Removing the old rows first keeps a rebuild after a selection from adding duplicate
		// rows.
		countryList.removeAllViews();
		// The order of these calls is the order of the rows on screen.
		this.addCountry(this.getResources().getString(R.string.country_international), "");
		this.addCountry(this.getResources().getString(R.string.country_de), "de");
		this.addCountry(this.getResources().getString(R.string.country_at), "at");
		this.addCountry(this.getResources().getString(R.string.country_ch), "ch");
		this.addCountry(this.getResources().getString(R.string.country_us), "us");
		this.addCountry(this.getResources().getString(R.string.country_ca), "ca");
		this.addCountry(this.getResources().getString(R.string.country_gb), "gb");
		this.addCountry(this.getResources().getString(R.string.country_au), "au");
		this.addCountry(this.getResources().getString(R.string.country_fr), "fr");
		this.addCountry(this.getResources().getString(R.string.country_it), "it");
		this.addCountry(this.getResources().getString(R.string.country_es), "es");
		this.addCountry(this.getResources().getString(R.string.country_pt), "pt");
		this.addCountry(this.getResources().getString(R.string.country_in), "in");
		this.addCountry(this.getResources().getString(R.string.country_jw), "jw");
	}

	private void addCountry(String title, String shortTitle) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only the row whose code equals selectedCountry gets the selected layout.
		View v = inflater.inflate((this.selectedCountry.equals(shortTitle)) ? R.layout.country_selected : R.layout.country, null);

		TextView name = (TextView) v.findViewById(R.id.title);
		name.setText(title);

		// Each row gets its own listener, which holds that row's code.
		v.setOnClickListener(new CountryClickListener(this, shortTitle));
		this.countryList.addView(v);
	}

	/**
	 * title receives a country code. The listener hears about the code before selectedCountry
	 * changes. If the view is not built yet, only the field is set, and the next onCreateView uses
	 * it.
	 */
	public void selectCountry(String title) {
		if (this.listener != null) {
			listener.onStringSelected("itemSelected", title);
		}

		this.selectedCountry = title;

		if (this.countryList != null) {
			this.populateCountries();
		}
	}
}
