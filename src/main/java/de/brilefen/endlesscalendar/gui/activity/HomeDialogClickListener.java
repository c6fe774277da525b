package de.brilefen.endlesscalendar.gui.activity;

import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Any exception from the import is caught and shown to the user as a short message.
 */
class HomeDialogClickListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;
    final String title;

    HomeDialogClickListener(HomeActivity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // which is passed unchanged as the chosen item or button.
            activity.importCalendarText(title, which);
        } catch (Exception e) {
            Toast.makeText(activity, "Import failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
