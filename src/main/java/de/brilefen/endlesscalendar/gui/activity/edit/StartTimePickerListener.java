/*
 * Opens a themed time picker preset to the time shown on the editor's hour and minute wheels, and
 * registers the editor as the callback for the picked time; for example, hour item 14 and minute
 * item 9 preset 14:45.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.ContextThemeWrapper;
import android.view.View;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.gui.dialog.timepicker.TimePicker;

class StartTimePickerListener implements View.OnClickListener {
    final SchedulingEditorActivity editor;

    StartTimePickerListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.editor = schedulingEditorActivity;
    }

    @Override
    public void onClick(View arg0) {
        // The dark or default app style follows the black-theme setting so the dialog matches the
        // activity.
        TimePicker timePicker = new TimePicker(new ContextThemeWrapper(this.editor, AppSettings.isBlackTheme(this.editor) ? R.style.AppTheme_Dark : R.style.AppTheme), this.editor.getSupportFragmentManager());
        timePicker.setCallback(this.editor);
        // the minute wheel steps in five-minute increments
        timePicker.setTime(this.editor.hourWheel.getCurrentItem(), this.editor.minuteWheel.getCurrentItem() * 5);
        timePicker.showDialog("starttime");
    }
}
