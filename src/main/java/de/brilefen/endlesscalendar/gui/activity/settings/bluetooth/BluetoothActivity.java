/*
 * Shows a BluetoothFragment on a screen whose toolbar is used as the action bar when possible, and
 * acts as that fragment's callback. The fragment is created and added only on a fresh start, not
 * when the activity is recreated from saved state. On dismiss, the activity removes the fragment
 * and finishes. Integer and string selections from the fragment are ignored.
 */
package de.brilefen.endlesscalendar.gui.activity.settings.bluetooth;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.fragment.FragmentCallback;
import de.brilefen.endlesscalendar.gui.bluetooth.BluetoothFragment;
import de.brilefen.endlesscalendar.settings.AppSettings;

public class BluetoothActivity extends AppCompatActivity implements FragmentCallback {

	/**
	 * Assigned only when onCreate runs without saved state. After recreation, this field stays
	 * null.
	 */
	BluetoothFragment fragment;

	@Override
	public void onDismiss() {
		// Any exception from the removal is ignored, so finish() is always reached.
		try {
			getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		} catch (Exception ex) {
		}
		finish();
	}

	@Override
	public void onIntegerSelected(String reference, Integer value) {
	}

	@Override
	public void onStringSelected(String reference, String value) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate and setContentView, so the dark style applies to
		// the views that are inflated.
		if (AppSettings.isBlackTheme(this)) {
			setTheme(R.style.AppTheme_Dark);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_activity);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// If the toolbar cannot become the action bar, getSupportActionBar may return null, which
		// is why both calls below check for it.
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable bad) {
			// the toolbar can't be used as action bar, so hide it
			toolbar.setVisibility(View.GONE);
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Create fragment
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			fragment = new BluetoothFragment();
			fragment.setListener(this);
			ft.replace(R.id.sample_content_fragment, fragment);
			ft.commit();
		}
	}
}
