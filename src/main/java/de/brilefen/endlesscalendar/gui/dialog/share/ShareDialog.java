/*
 * Builds the share dialog, where two radio options switch the preview between the launcher's text
 * and its link. The clipboard and send-via buttons act on that preview. The email button appears
 * only when the launcher has an event. The context and launcher are static fields filled by
 * setContextAndLauncher before the dialog is created, and the click and check listeners read them
 * through the class.
 */
package de.brilefen.endlesscalendar.gui.dialog.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;

public class ShareDialog extends DialogFragment {
	
	RadioButton textOption, linkOption;
	TextView previewView, hintView;
	Button emailButton;

	/**
	 * Static, so they hold the values from the last setContextAndLauncher call; onCreateDialog and
	 * the listeners depend on both being set.
	 */
	static Context context;
	static ShareDialogLauncher launcher;
	
	public ShareDialog() {		
	}
	
	public void setContextAndLauncher(Context context, ShareDialogLauncher launcher) {
		ShareDialog.context = context;
		ShareDialog.launcher = launcher;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.share_dialog);
		dialog.setTitle(R.string.share);

		Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		previewView = (TextView) dialog.findViewById(R.id.tvPreview);
		hintView = (TextView) dialog.findViewById(R.id.hint);
		emailButton = (Button) dialog.findViewById(R.id.btnEmail);
		
		textOption = (RadioButton) dialog.findViewById(R.id.opText);
		textOption.setOnCheckedChangeListener(new TextOptionCheckedListener(this));

		linkOption = (RadioButton) dialog.findViewById(R.id.opLink);
		linkOption.setOnCheckedChangeListener(new LinkOptionCheckedListener(this));
		
		// Checked after both listeners are attached, so TextOptionCheckedListener fills the
		// preview and hint straight away.
		textOption.setChecked(true);

		dialog.findViewById(R.id.btnClipboard).setOnClickListener(new ClipboardClickListener(this));
		dialog.findViewById(R.id.btnSendVia).setOnClickListener(new SendViaClickListener(this));
		
		// E-mail needs an event for its recipients and subject, so without one the button is
		// removed from the layout.
		if (launcher.event != null) {
			emailButton.setVisibility(View.VISIBLE);
			emailButton.setOnClickListener(new EmailClickListener(this));
		}
		else
			emailButton.setVisibility(View.GONE);
		
		dialog.show();
		
		return dialog;
	}
	
}
