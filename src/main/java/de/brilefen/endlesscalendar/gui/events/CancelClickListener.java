/*
 * Negative-button handler for the schedule delete dialog: it only cancels the dialog and leaves
 * the schedule as it was.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final TimelineFragment timelineFragment;

    CancelClickListener(TimelineFragment timelineFragment) {
        this.timelineFragment = timelineFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
