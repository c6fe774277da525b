package de.brilefen.endlesscalendar.gui.dialog.coloricon;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * 
 * Launcher for the dialog to choose a color and an icon
 * 
 * 
 */
public class ColorIconLauncher {

	/**
	 * Passed on through configure; the dialog builds its window on this context.
	 */
	Context context; // context to open the dialog in
	FragmentManager fragmentManager; // dialog fragment manager
	/**
	 * May stay null, in which case the OK button only closes the dialog.
	 */
	public ColorSelectionListener listener; // callback

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param fragmentManager
	 */
	public ColorIconLauncher(Context context, FragmentManager fragmentManager) {
		this.context = context;
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Show the dialog
	 * 
	 * @param currColor
	 *            current selected color
	 * @param currIcon
	 *            current selected icon
	 */
	public void showDialog(int currColor, int currIcon) {

		ColorIconDialog dialog = new ColorIconDialog();
		dialog.configure(context, this, currColor, currIcon);
		// The tag names this fragment in the fragment manager.
		dialog.show(fragmentManager, "color_icon_dialog");

	}

	/**
	 * Set a callback for a selection
	 * 
	 * @param listener
	 *            callback
	 */
	public void setListener(ColorSelectionListener listener) {
		this.listener = listener;
	}
}
