/*
 * No-button handler for the reminder delete dialog; it only cancels, so nothing is removed.
 */
package de.brilefen.endlesscalendar.gui.dialog;

import android.content.DialogInterface;

final class SingleDeleteCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }
}
