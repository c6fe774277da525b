/*
 * Lets the user type, dictate, paste or pick an example sentence, then hands the text to
 * DateTextParser, which opens either a date-range editor or a single-event editor. Voice input
 * starts a speech recognizer for a result that returns in onActivityResult. The voice path, the
 * clipboard path and the on-screen button all end in enter. The launch extras "voice" or
 * "clipboard" start one of these in onStart, and the autoStarted flag then closes the screen the
 * next time it starts.
 */
package de.brilefen.endlesscalendar.gui.activity.misc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.service.clipboard.ClipboardWatcher;
import de.brilefen.endlesscalendar.service.clipboard.DateTextParser;
import de.brilefen.endlesscalendar.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class TextInputActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/**
	 * Set once an extra has started voice or clipboard input, so the next onStart, such as after
	 * the recognizer screen closes, finishes the activity instead of starting it again.
	 */
	boolean autoStarted = false;

	EditText inputField;
	String[] exampleTexts;
	ListView exampleList;

	private void startVoiceRecognition() {
		try {
			// Uses the free-form model with the app name as the prompt. Request code 1 is the code
			// onActivityResult checks, and if no recognizer is installed the exception is
			// swallowed and nothing happens.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.app_name));
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
		}
	}

	@SuppressWarnings("deprecation")
	private void pasteFromClipboard() {
		// Before Honeycomb only the older text clipboard API exists, so later versions read
		// through ClipboardWatcher instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			inputField.setText(clipboard.getText().toString());
		} else {
			inputField.setText(ClipboardWatcher.readClipboardText(TextInputActivity.this));
		}
		// Parses at once, so a clipboard launch goes straight to an editor without a button press.
		enter(null);
	}

	public void enter(View v) {
		// Newlines are turned into spaces before parsing, so pasted "Lunch\nFriday" becomes "Lunch
		// Friday".
		String text = inputField.getText().toString().replace("\n", " ");
		List dateRanges = DateTextParser.parseDateRanges(TextInputActivity.this, text);
		// A null (or anything but exactly two dates) means no date range was found. The text is
		// then treated as a single event with whatever date parseAnyDate extracts.
		if (dateRanges != null && dateRanges.size() == 2) {
			DateTextParser.openDateRangeEditor(TextInputActivity.this, dateRanges, text);
		} else {
			DateTextParser.openEventEditor(TextInputActivity.this,
					DateTextParser.parseAnyDate(TextInputActivity.this, text), text);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the result of the recognizer started in startVoiceRecognition is handled, and a
		// cancelled recognition leaves the field as it was.
		if (requestCode == 1 && resultCode == RESULT_OK) {

			ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// The first recognized phrase is used and parsed right away, and an empty result list
			// does nothing.
			if (thingsYouSaid.size() > 0) {
				inputField.setText(thingsYouSaid.get(0));
				enter(null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate inflates the layout, or it has no effect.
		if (AppSettings.isBlackTheme(this))
			setTheme(R.style.AppTheme_Dark);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_input);

		inputField = (EditText) findViewById(R.id.textinput);
		exampleList = (ListView) findViewById(R.id.examples);

		// Holds thirteen example sentences. The list adapter shows this same array, so the
		// position passed to onItemClick indexes it directly.
		exampleTexts = new String[13];
		exampleTexts[0] = getString(R.string.inputexample1);
		exampleTexts[1] = getString(R.string.inputexample2);
		exampleTexts[2] = getString(R.string.inputexample3);
		exampleTexts[3] = getString(R.string.inputexample4);
		exampleTexts[4] = getString(R.string.inputexample5);
		exampleTexts[5] = getString(R.string.inputexample6);
		exampleTexts[6] = getString(R.string.inputexample7);
		exampleTexts[7] = getString(R.string.inputexample8);
		exampleTexts[8] = getString(R.string.inputexample9);
		exampleTexts[9] = getString(R.string.inputexample10);
		exampleTexts[10] = getString(R.string.inputexample11);
		exampleTexts[11] = getString(R.string.inputexample12);
		exampleTexts[12] = getString(R.string.inputexample13);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				exampleTexts);
		exampleList.setAdapter(adapter);

		exampleList.setOnItemClickListener(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// If the toolbar cannot become the action bar it is hidden, and the null checks below then
		// skip the home-button setup.
		try {
			setSupportActionBar(toolbar);
		} catch (Throwable e) {
			toolbar.setVisibility(View.GONE);
		}
		if (getSupportActionBar() != null)
			getSupportActionBar().setHomeButtonEnabled(true);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// hide the speak button when no speech recognizer is installed
		if (getPackageManager().queryIntentActivities(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).size() == 0) {
			((LinearLayout) findViewById(R.id.speakButton)).setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An example only fills the field and focuses it; nothing is parsed until enter runs.
		inputField.setText(exampleTexts[position]);
		inputField.requestFocus();
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (autoStarted) {
			finish();
		} else {
			Bundle extras = this.getIntent().getExtras();
			// The two extras are checked separately, so a launch with both starts voice
			// recognition and then also pastes from the clipboard.
			if (extras != null && extras.getBoolean("voice")) {
				autoStarted = true;
				voice(null);
			}
			if (extras != null && extras.getBoolean("clipboard")) {
				autoStarted = true;
				pasteFromClipboard();
			}
		}
	}

	public void voice(View v) {
		startVoiceRecognition();
	}
}
