package de.brilefen.endlesscalendar.gui.activity;

import android.content.DialogInterface;

/**
 * Any exception from the import is caught and dropped, so the click gives no feedback.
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
        }
    }
}
