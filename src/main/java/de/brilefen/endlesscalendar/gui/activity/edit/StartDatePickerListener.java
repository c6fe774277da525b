/*
 * Opens a themed date picker preset to the start date of the selected schedule's current rule. The
 * editor registers as its listener and receives the picked date.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.ContextThemeWrapper;
import android.view.View;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.gui.dialog.datepicker.DatePickerLauncher;

class StartDatePickerListener implements View.OnClickListener {
    final SchedulingEditorActivity editor;

    StartDatePickerListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.editor = schedulingEditorActivity;
    }

    @Override
    public void onClick(View arg0) {
        Schedule selectedSchedule = CalendarStore.getInstance(this.editor).selectedSchedule;
        // The dark or default style is chosen from the black-theme setting before the picker is
        // built, so the dialog follows the app theme.
        DatePickerLauncher datePicker = new DatePickerLauncher(new ContextThemeWrapper(this.editor, AppSettings.isBlackTheme(this.editor) ? R.style.AppTheme_Dark : R.style.AppTheme), this.editor.getSupportFragmentManager());
        datePicker.setListener(this.editor);
        // selectedSchedule must be set and planIndex must be a valid rule index, or this throws.
        datePicker.setDate(selectedSchedule.rules.get(this.editor.planIndex).getStartDate());
        // Shown with the start-date title and the string startdate, which sets it apart from the
        // end-date picker's enddate.
        datePicker.showDatePicker(this.editor.getString(R.string.schedule_startdate), "startdate");
    }
}
