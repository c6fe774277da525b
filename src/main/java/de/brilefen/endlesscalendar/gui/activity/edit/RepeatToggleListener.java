/*
 * Switches the editor between its short and long duration layouts whenever the compound button
 * changes its checked state.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.widget.CompoundButton;
import android.widget.LinearLayout;

import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.recurrence.OnceRule;

class RepeatToggleListener implements CompoundButton.OnCheckedChangeListener {
    final SchedulingEditorActivity editor;

    RepeatToggleListener(SchedulingEditorActivity schedulingEditorActivity) {
        this.editor = schedulingEditorActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The long layout shows only when checked and the current rule's class is exactly
        // OnceRule, so subclasses do not match; checked with any other rule hides both layouts.
        // When unchecked, the store lookup is skipped by short-circuit.
        this.editor.longDurationLayout.setVisibility((!isChecked || CalendarStore.getInstance(this.editor).selectedSchedule.rules.get(this.editor.planIndex).getClass() != OnceRule.class) ? LinearLayout.GONE : LinearLayout.VISIBLE);
        this.editor.shortDurationLayout.setVisibility(isChecked ? LinearLayout.GONE : LinearLayout.VISIBLE);
    }
}
