/*
 * Shows a bundled HTML privacy policy in a WebView, picking the asset's language from the device
 * country, then sets up the toolbar with its title and up navigation.
 */
package de.brilefen.endlesscalendar.gui.activity.misc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;

public class WebViewActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		WebView w = ((WebView) findViewById(R.id.webview));

		String language = "en";
		if (LocaleUtils.isGermanCountry() || LocaleUtils.isSwissCountry()
				|| LocaleUtils.isAustrianCountry()) {
			language = "de";
		} else if (LocaleUtils.isUsCountry() || LocaleUtils.isBritishCountry()
				|| LocaleUtils.isEnglishCountry()) {
			language = "en";
		} else if (LocaleUtils.isFrenchCountry()) {
			language = "fr";
		} else if (LocaleUtils.isItalianCountry()) {
			language = "it";
		} else if (LocaleUtils.isPortugueseCountry()) {
			language = "pt";
		} else if (LocaleUtils.isSpanishCountry()) {
			language = "sp";
		}
		w.loadUrl("file:///android_asset/pp_ec_" + language + ".htm");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// A toolbar that cannot become the action bar is hidden, and the title and home setup
		// below are then skipped.
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable e) {
			toolbar.setVisibility(View.GONE);
		}
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle(R.string.privacy_policy);
		if (getSupportActionBar() != null)
			getSupportActionBar().setHomeButtonEnabled(true);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
