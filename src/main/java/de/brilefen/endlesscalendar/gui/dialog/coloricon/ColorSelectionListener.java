package de.brilefen.endlesscalendar.gui.dialog.coloricon;

/**
 * 
 * Listener for the color and icon selection
 *
 */
public interface ColorSelectionListener {
	
	/**
	 * color and icon are the dialog's zero-based button indices.
	 */
	public void onColorSelected(int color, int icon);
}
