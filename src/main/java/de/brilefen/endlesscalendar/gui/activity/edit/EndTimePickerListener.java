/*
 * Reveals the duration wheels, refreshes the editor's end-time labels and opens a themed time
 * picker preset to the start time plus the selected duration, with the editor as the callback that
 * receives the picked time.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.ContextThemeWrapper;
import android.view.View;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.gui.dialog.timepicker.TimePicker;

class EndTimePickerListener implements View.OnClickListener {
    final SchedulingEditorActivity editor;

    EndTimePickerListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.editor = schedulingEditorActivity;
    }

    @Override
    public void onClick(View arg0) {
        editor.durationHourWheel.setVisibility(View.VISIBLE);
        editor.durationDotsText.setVisibility(View.VISIBLE);
        editor.durationMinuteWheel.setVisibility(View.VISIBLE);
        editor.updateEndingTimeLabels();
        TimePicker timePicker = new TimePicker(new ContextThemeWrapper(editor, AppSettings.isBlackTheme(editor) ? R.style.AppTheme_Dark : R.style.AppTheme), editor.getSupportFragmentManager());
        timePicker.setCallback(editor);

        // end time = start time plus the selected duration
        CalendarDate endDate = new CalendarDate();
        // Minute wheel items are five-minute steps, so hour item 9 and minute item 6 give 09:30.
        endDate.setTimeOfDay(editor.hourWheel.getCurrentItem(), editor.minuteWheel.getCurrentItem() * 5, 0);
        // Duration items convert the same way: duration hour item 1 and minute item 3 add 75
        // minutes, moving 09:30 to 10:45.
        endDate.addMinutes((editor.durationHourWheel.getCurrentItem() * 60) + (editor.durationMinuteWheel.getCurrentItem() * 5));

        // Only the hour and minute of the result reach the picker; any change of day from the
        // addition is not passed on.
        timePicker.setTime(endDate.getHour(), endDate.getMinute());
        timePicker.showDialog("endtime");
    }
}
