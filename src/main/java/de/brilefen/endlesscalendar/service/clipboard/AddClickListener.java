/*
 * Add-button handler for a single-date popup: it detaches the overlay view from the window manager
 * first, then opens the event editor with the popup's date and the original clipboard text.
 */
package de.brilefen.endlesscalendar.service.clipboard;

import android.view.View;
import android.view.WindowManager;

class AddClickListener implements View.OnClickListener {
    final SingleDatePopup popup;
    final WindowManager wm;
    final View view;

    AddClickListener(SingleDatePopup popup, WindowManager wm, View view) {
        this.popup = popup;
        this.wm = wm;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        wm.removeView(view);
        DateTextParser.openEventEditor(popup.context, popup.date, popup.text);
    }
}
