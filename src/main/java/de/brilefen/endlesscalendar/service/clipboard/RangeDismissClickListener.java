/*
 * Handles a tap on the range overlay outside its buttons by detaching the view. Any exception
 * removeView throws, for example when the view is no longer attached, is swallowed.
 */
package de.brilefen.endlesscalendar.service.clipboard;

import android.view.View;
import android.view.WindowManager;

class RangeDismissClickListener implements View.OnClickListener {
    final RangePopup popup;
    final WindowManager wm;
    final View view;

    RangeDismissClickListener(RangePopup popup, WindowManager wm, View view) {
        this.popup = popup;
        this.wm = wm;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        try {
            // Remove the view.
            wm.removeView(view);
        }
        catch (Exception e) {
        }
    }
}
