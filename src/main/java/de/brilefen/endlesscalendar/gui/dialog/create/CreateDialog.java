package de.brilefen.endlesscalendar.gui.dialog.create;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.LocaleUtils;

/**
 *  
 * Dialog for the selection of an element to create 
 *
 */
public class CreateDialog extends DialogFragment {

	/**
	 * Static and shared by every instance. Call configure before show, since onCreateDialog and
	 * every item listener read them.
	 */
	static CreateDialogLauncher launcher; // launcher of the dialog
	static Context context; // context to work with
	
	/**
	 * Configure the dialog
	 * 
	 * @param context the dialog must run on
	 * @param launcher the dialog must start
	 */
	public void configure(Context context, CreateDialogLauncher launcher) {
		// Overwrites the static fields, so all open instances now use this launcher.
		CreateDialog.context = context;
		CreateDialog.launcher = launcher;
	}

	/**
	 * Configure the dialog
	 *
	 * @param savedInstanceState current state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Create the dialog
	 * 	 
	 * @param savedInstanceState current state
	 * @return initialized dialog
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Create a new dialog
		Dialog dialog = new Dialog(context);

		// Set up the dialog
		dialog.setCancelable(true);
		// The layout must hold new_birthday through new_voice and watcher, because their lookups
		// are used without a null check.
		dialog.setContentView(R.layout.create_dialog);
		// The title bar stays so setTitle has a place to show. The watcher row is visible only if
		// at least one of the English, German, Austrian or Swiss checks is true.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set up the title
		dialog.setTitle(R.string.create_dialog);
		
		// Register listeners to the clickable items
		((LinearLayout) dialog.findViewById(R.id.new_birthday))
				.setOnClickListener(new BirthdayClickListener(this));

		((LinearLayout) dialog.findViewById(R.id.new_custom))
				.setOnClickListener(new CustomDateClickListener(this));

		((LinearLayout) dialog.findViewById(R.id.new_range))
				.setOnClickListener(new RangeClickListener(this));

		((LinearLayout) dialog.findViewById(R.id.new_once))
				.setOnClickListener(new OnceClickListener(this));

		((LinearLayout) dialog.findViewById(R.id.new_daily))
				.setOnClickListener(new DailyClickListener(this));

		((LinearLayout) dialog.findViewById(R.id.new_weekly))
				.setOnClickListener(new WeeklyClickListener(this));

		((LinearLayout) dialog.findViewById(R.id.new_monthly))
				.setOnClickListener(new MonthlyClickListener(this));

		((LinearLayout) dialog.findViewById(R.id.new_yearly))
				.setOnClickListener(new YearlyClickListener(this));

		((LinearLayout) dialog.findViewById(R.id.new_clipboard))
				.setOnClickListener(new ClipboardClickListener(this));

		((LinearLayout) dialog.findViewById(R.id.new_text))
				.setOnClickListener(new TextClickListener(this));

		((LinearLayout) dialog.findViewById(R.id.new_voice))
				.setOnClickListener(new VoiceClickListener(this));
		
		// Show the watcher only in selected countries/languages
		((LinearLayout) dialog.findViewById(R.id.watcher))
			.setVisibility((!LocaleUtils.isEnglishCountry()
					&& !LocaleUtils.isGermanCountry()
					&& !LocaleUtils.isAustrianCountry()
					&& !LocaleUtils.isSwissCountry()) ? View.GONE
					: View.VISIBLE);

		// Show the dialog
		dialog.show();
		return dialog;
	}
}
