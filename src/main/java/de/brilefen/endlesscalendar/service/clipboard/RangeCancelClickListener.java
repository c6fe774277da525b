/*
 * Cancel-button handler for a range popup; it only detaches the overlay view, so no editor opens
 * and the detected range is dropped.
 */
package de.brilefen.endlesscalendar.service.clipboard;

import android.view.View;
import android.view.WindowManager;

class RangeCancelClickListener implements View.OnClickListener {
    final RangePopup popup;
    final WindowManager wm;
    final View view;

    RangeCancelClickListener(RangePopup popup, WindowManager wm, View view) {
        this.popup = popup;
        this.wm = wm;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        wm.removeView(view);
    }
}
