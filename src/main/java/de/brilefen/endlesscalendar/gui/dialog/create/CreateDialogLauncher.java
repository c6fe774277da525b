package de.brilefen.endlesscalendar.gui.dialog.create;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * 
 * Launcher/Controller for the create dialog
 *
 */
public class CreateDialogLauncher {
	
	/**
	 * Set this before any item is clicked, because the item listeners call it without a null
	 * check.
	 */
	public ColorPickListener listener; // listener to the create dialog
	Context context; // emitting context
	FragmentManager fragmentManager; // dialog manager
	
	/**
	 * Constructor
	 * 
	 * @param context to work with
	 * @param fragmentManager dialog manager to work with
	 */
	public CreateDialogLauncher(Context context, FragmentManager fragmentManager) {
		this.context = context;
		this.fragmentManager = fragmentManager;
	}
	
	/**
	 * Open the dialog
	 */
	public void showDialog() {
		CreateDialog diag = new CreateDialog();
		diag.configure(context, this);
		// configure stores this launcher statically, so the most recently shown dialog decides
		// which listener is called.
		diag.show(fragmentManager, "create_dialog");
	}
	
	/**
	 * Set the dialog listener
	 * 
	 * @param listener to be notified in actions
	 */
	public void setListener(ColorPickListener listener) {
		this.listener = listener;
	}
}
