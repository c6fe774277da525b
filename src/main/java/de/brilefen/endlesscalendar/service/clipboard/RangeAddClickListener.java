/*
 * Add-button handler for a range popup: it detaches the overlay first, then opens the date-range
 * editor with the popup's date list and the original clipboard text.
 */
package de.brilefen.endlesscalendar.service.clipboard;

import android.view.View;
import android.view.WindowManager;

class RangeAddClickListener implements View.OnClickListener {
    final RangePopup popup;
    final WindowManager wm;
    final View view;

    RangeAddClickListener(RangePopup popup, WindowManager wm, View view) {
        this.popup = popup;
        this.wm = wm;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        wm.removeView(view);
        DateTextParser.openDateRangeEditor(popup.context, popup.list, popup.text);
    }
}
