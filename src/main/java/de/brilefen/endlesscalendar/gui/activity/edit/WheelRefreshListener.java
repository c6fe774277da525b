/*
 * Wheel change handler that refreshes only the editor's ending-time labels on any change. The
 * wheel and its old and new values are not read.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

class WheelRefreshListener implements OnWheelChangedListener {
    final SchedulingEditorActivity activity;

    WheelRefreshListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        this.activity.updateEndingTimeLabels();
    }
}
