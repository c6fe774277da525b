package de.brilefen.endlesscalendar.gui.activity.misc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import de.brilefen.endlesscalendar.R;

/**
 * Closes the rename input dialog and asks for confirmation, previewing the search text before and
 * after the replacement.
 */
class SearchRenameListener implements View.OnClickListener {
	final SearchActivity searchActivity;
	final Dialog dialog;
	final EditText oldText;
	final EditText newText;

	SearchRenameListener(SearchActivity searchActivity, Dialog dialog, EditText oldText,
			EditText newText) {
		this.searchActivity = searchActivity;
		this.dialog = dialog;
		this.oldText = oldText;
		this.newText = newText;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(searchActivity);
		builder.setTitle(searchActivity.getResources().getString(R.string.renameall));
		// %1 is the first result's title (the example the rename dialog was prefilled with) and %2
		// is that title with every occurrence of the old text replaced. For example, "team
		// meeting" with "team" to "staff" previews "staff meeting".
		builder.setMessage(searchActivity.getResources().getString(R.string.rename_preview)
				.replace("%1", searchActivity.searchFragment.getFirstResultTitle())
				.replace("%2", searchActivity.searchFragment.getFirstResultTitle().replace(oldText.getText().toString(), newText.getText().toString())))
				.setCancelable(false)
				.setPositiveButton(searchActivity.getResources().getString(R.string.ok), new RenameConfirmListener(this))
				.setNegativeButton(searchActivity.getResources().getString(R.string.cancel), new RenameCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
}
