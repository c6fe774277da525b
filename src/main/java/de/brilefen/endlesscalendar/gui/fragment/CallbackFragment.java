/*
 * Base fragment that holds a FragmentCallback listener, set through setListener, and the host
 * activity, which onAttach stores cast to FragmentActivity before calling the superclass.
 */
package de.brilefen.endlesscalendar.gui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class CallbackFragment extends Fragment {
	public FragmentCallback listener;
	public FragmentActivity activity;

	public void setListener(FragmentCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = (FragmentActivity) activity;
		super.onAttach(activity);
	}

}
