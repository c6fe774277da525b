/*
 * Provides a master-detail screen where a country list fragment and a holiday list fragment report
 * back through the FragmentCallback methods. Picking a country swaps in that country's holiday
 * list, a title id updates the toolbar, and dismissal closes the screen. Each start rebuilds both
 * panes and resets Holidays, and each stop saves the holiday flags through CalendarStore and
 * resets Holidays again.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.fragment.FragmentCallback;
import de.brilefen.endlesscalendar.gui.bluetooth.CountryChooserFragment;
import de.brilefen.endlesscalendar.gui.bluetooth.HolidayChooserFragment;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.day.Holidays;

public class CountryHolidayChooserActivity extends AppCompatActivity implements FragmentCallback {

	Toolbar toolbar;
	CountryChooserFragment masterFragment;
	HolidayChooserFragment detailFragment;

	@Override
	public void onStringSelected(String name, String value) {
		// Only the "itemSelected" event is handled. Its value is the country given to a fresh
		// detail fragment, which replaces the current one.
		if ("itemSelected".equals(name)) {
			detailFragment = new HolidayChooserFragment();
			detailFragment.setCountry(value);
			detailFragment.setListener(this);

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.detail, detailFragment);
			transaction.commit();
		}
	}

	@Override
	public void onDismiss() {
		finish();
	}

	@Override
	public void onIntegerSelected(String target, Integer value) {
		// The value is used as a string resource id for the toolbar title.
		if ("title".equals(target)) {
			toolbar.setTitle(value.intValue());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (AppSettings.isBlackTheme(this))
			setTheme(R.style.AppTheme_Dark);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_detail);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable e) {
			toolbar.setVisibility(View.GONE);
		}
		if (getSupportActionBar() != null)
			getSupportActionBar().setHomeButtonEnabled(true);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onStart() {
		super.onStart();

		masterFragment = new CountryChooserFragment();
		masterFragment.setListener(this);

		detailFragment = new HolidayChooserFragment();
		// The detail pane starts with an empty country until one is picked or preselected below.
		detailFragment.setCountry("");
		detailFragment.setListener(this);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.master, masterFragment);
		transaction.replace(R.id.detail, detailFragment);
		transaction.commit();

		Holidays.reset();

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			String key = extras.getString("key");
			// A "key" extra preselects that country in the master list after both panes are set
			// up.
			if (key != null) {
				masterFragment.selectCountry(key);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The flags are saved before the reset, so the holiday selections are written out on every
		// stop.
		CalendarStore.getInstance(this).saveHolidayFlags(this);

		Holidays.reset();
	}

}
