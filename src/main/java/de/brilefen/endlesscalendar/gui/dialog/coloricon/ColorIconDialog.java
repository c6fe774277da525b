package de.brilefen.endlesscalendar.gui.dialog.coloricon;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.schedule.model.IconMapper;

/**
 * 
 * 
 * Dialog to choose a color and an icon
 * 
 * 
 */
public class ColorIconDialog extends DialogFragment implements
		View.OnClickListener {

	Button[] colorButtons; // color button for selection
	Button okButton; // OK button
	Button cancelButton; // cancel button
	ImageButton[] iconButtons; // icon button for selection
	/**
	 * Index into colorButtons, 0 to 14; any other value marks no color button.
	 */
	int selectedColor = 0; // current selected color index
	/**
	 * Index into iconButtons; a value outside its range highlights no icon.
	 */
	int selectedIcon = 0; // current selected icon index
	/**
	 * Static, so configure overwrites these for every instance. Call configure before show, since
	 * onCreateDialog and the OK listener read them.
	 */
	static ColorIconLauncher launcher; // launcher class
	static Context context; // context to show the dialog

	/**
	 * Configure/Initialize the dialog
	 * 
	 * @param context
	 *            to show the dialog in
	 * @param launcher
	 *            dialog launcher
	 * @param color
	 *            current selected color
	 * @param icon
	 *            current selected icon
	 */
	public void configure(Context context, ColorIconLauncher launcher,
			int color, int icon) {
		ColorIconDialog.context = context;
		ColorIconDialog.launcher = launcher;

		this.selectedColor = color;
		this.selectedIcon = icon;
	}

	/**
	 * One of the color or an icon is selected
	 * 
	 * @param view
	 *            of the selected button
	 */
	@Override
	public void onClick(View view) {
		// Get selected color
		int index = 0;
		// Buttons are matched by identity. A view that is neither a color nor an icon leaves both
		// selections unchanged; OK and Cancel have their own listeners.
		for (Button l : colorButtons) {
			if (l == view)
				selectedColor = index;
			index++;
		}
		// Get selected icon
		index = 0;
		for (ImageButton l : iconButtons) {
			if (l == view)
				selectedIcon = index;
			index++;
		}

		// Set the colors and the icons
		index = 0;
		// Both rows are redrawn on every click. The icon highlight uses the selected color, so
		// picking a new color must also recolor the marked icon.
		for (Button l : colorButtons) {
			l.setText(selectedColor == index++ ? "X" : "");
		}

		index = 0;
		for (ImageButton l : iconButtons)
			l.setBackgroundColor(selectedIcon == index++ ? ColorPalettes
					.getLightColor(selectedColor) : Color.BLACK);
	}

	/**
	 * Initialize the dialog
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set up the dialog box.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Create and set up the dialog
	 * 
	 * @param savedInstanceState
	 *            saved instance state
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Create the dialog
		Dialog dialog = new Dialog(context);

		// Set up size, layout and style of the dialog
		dialog.setCancelable(true);
		// Android needs window features requested before content is set; calling this after
		// setContentView throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.color_icon_dialog);
		Window window = dialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set up the OK button
		okButton = (Button) dialog.findViewById(R.id.btnOK);
		okButton.setText(R.string.ok);
		// The listener reads the selection fields at click time, not now.
		okButton.setOnClickListener(new OkClickListener(this));

		// Set up the cancel button
		cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));

		// Set up the color buttons
		colorButtons = new Button[15];
		// Fifteen buttons, color0 to color14. Each id must exist in the layout, or the loop below
		// dereferences null.
		colorButtons[0] = (Button) dialog.findViewById(R.id.color0);
		colorButtons[1] = (Button) dialog.findViewById(R.id.color1);
		colorButtons[2] = (Button) dialog.findViewById(R.id.color2);
		colorButtons[3] = (Button) dialog.findViewById(R.id.color3);
		colorButtons[4] = (Button) dialog.findViewById(R.id.color4);
		colorButtons[5] = (Button) dialog.findViewById(R.id.color5);
		colorButtons[6] = (Button) dialog.findViewById(R.id.color6);
		colorButtons[7] = (Button) dialog.findViewById(R.id.color7);
		colorButtons[8] = (Button) dialog.findViewById(R.id.color8);
		colorButtons[9] = (Button) dialog.findViewById(R.id.color9);
		colorButtons[10] = (Button) dialog.findViewById(R.id.color10);
		colorButtons[11] = (Button) dialog.findViewById(R.id.color11);
		colorButtons[12] = (Button) dialog.findViewById(R.id.color12);
		colorButtons[13] = (Button) dialog.findViewById(R.id.color13);
		colorButtons[14] = (Button) dialog.findViewById(R.id.color14);

		// Register listeners to the buttons and set up the colors/icons
		int index = 0;
		for (Button l : colorButtons) {
			l.setOnClickListener(this);
			// Only the initially selected color shows the mark, by the same rule as in onClick.
			l.setText(selectedColor == index++ ? "X" : "");
		}

		// Set up the icon buttons
		iconButtons = new ImageButton[IconMapper.defaultIconIndex];
		iconButtons[0] = (ImageButton) dialog.findViewById(R.id.icon0);
		iconButtons[1] = (ImageButton) dialog.findViewById(R.id.icon1);
		iconButtons[2] = (ImageButton) dialog.findViewById(R.id.icon2);
		iconButtons[3] = (ImageButton) dialog.findViewById(R.id.icon3);
		iconButtons[4] = (ImageButton) dialog.findViewById(R.id.icon4);
		iconButtons[5] = (ImageButton) dialog.findViewById(R.id.icon5);
		iconButtons[6] = (ImageButton) dialog.findViewById(R.id.icon6);
		iconButtons[7] = (ImageButton) dialog.findViewById(R.id.icon7);
		iconButtons[8] = (ImageButton) dialog.findViewById(R.id.icon8);
		iconButtons[9] = (ImageButton) dialog.findViewById(R.id.icon9);
		iconButtons[10] = (ImageButton) dialog.findViewById(R.id.icon10);
		iconButtons[11] = (ImageButton) dialog.findViewById(R.id.icon11);
		iconButtons[12] = (ImageButton) dialog.findViewById(R.id.icon12);
		iconButtons[13] = (ImageButton) dialog.findViewById(R.id.icon13);
		iconButtons[14] = (ImageButton) dialog.findViewById(R.id.icon14);
		iconButtons[15] = (ImageButton) dialog.findViewById(R.id.icon15);
		iconButtons[16] = (ImageButton) dialog.findViewById(R.id.icon16);
		iconButtons[17] = (ImageButton) dialog.findViewById(R.id.icon17);
		iconButtons[18] = (ImageButton) dialog.findViewById(R.id.icon18);
		iconButtons[19] = (ImageButton) dialog.findViewById(R.id.icon19);
		iconButtons[20] = (ImageButton) dialog.findViewById(R.id.icon20);
		iconButtons[21] = (ImageButton) dialog.findViewById(R.id.icon21);
		iconButtons[22] = (ImageButton) dialog.findViewById(R.id.icon22);
		iconButtons[23] = (ImageButton) dialog.findViewById(R.id.icon23);
		iconButtons[24] = (ImageButton) dialog.findViewById(R.id.icon24);

		// Register listeners to the icons
		index = 0;
		for (ImageButton l : iconButtons) {
			l.setOnClickListener(this);
			// The selected icon gets the light shade of the selected color, and every other icon
			// gets black.
			l.setBackgroundColor(selectedIcon == index++ ? ColorPalettes
					.getLightColor(selectedColor) : Color.BLACK);
		}

		// Show the dialog
		dialog.show();
		return dialog;
	}
}
