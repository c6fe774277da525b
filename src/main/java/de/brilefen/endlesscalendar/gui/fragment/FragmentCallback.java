package de.brilefen.endlesscalendar.gui.fragment;

/**
 * Lets a host hear when a fragment is dismissed or a tagged value is selected.
 */
public interface FragmentCallback {

	// Interface to listen for callback from a fragment
	public void onDismiss();
	public void onIntegerSelected(String tag, Integer selection);
	public void onStringSelected(String tag, String selection);
}
