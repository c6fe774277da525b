/*
 * No-button handler for the custom event delete dialog; it only cancels the dialog and deletes
 * nothing.
 */
package de.brilefen.endlesscalendar.gui.dialog;

import android.content.DialogInterface;

final class ListDeleteCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }
}
