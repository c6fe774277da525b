/*
 * Closes the dialog whose button was clicked; the held activity reference is stored but not used
 * by the click handler.
 */
package de.brilefen.endlesscalendar.gui.activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    DismissDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
