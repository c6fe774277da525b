/*
 * Timer callback that closes a single-date overlay by stopping the stored timer (not the callback
 * argument) and then detaching the view from the window manager.
 */
package de.brilefen.endlesscalendar.service.clipboard;

import android.view.View;
import android.view.WindowManager;

import de.brilefen.endlesscalendar.core.timer.RepeatingTimer;
import de.brilefen.endlesscalendar.core.timer.TimerListener;

class AutoDismissTimerListener implements TimerListener {
    final SingleDatePopup popup;
    final RepeatingTimer timer;
    final WindowManager wm;
    final View view;

    AutoDismissTimerListener(SingleDatePopup popup, RepeatingTimer timer, WindowManager wm, View view) {
        this.popup = popup;
        this.timer = timer;
        this.wm = wm;
        this.view = view;
    }

    @Override
    public void onTimer(RepeatingTimer timer) {
        this.timer.stop();
        // The button handlers remove the view without stopping this timer, so the view may already
        // be detached; the exception removeView then throws is swallowed.
        try {
            // Remove the view.
            wm.removeView(view);
        }
        catch (Exception e) {
        }
    }
}
