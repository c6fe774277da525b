/*
 * Wheel change handler that refreshes the editor's time label and then its ending-time labels on
 * every change, whichever wheel moved and whatever its values.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

class YearWheelChangeListener implements OnWheelChangedListener {
    final SchedulingEditorActivity activity;

    YearWheelChangeListener(SchedulingEditorActivity paramSchedulingEditorActivity) {
        this.activity = paramSchedulingEditorActivity;
    }

    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        this.activity.updateTimeLabel();
        this.activity.updateEndingTimeLabels();
    }
}
