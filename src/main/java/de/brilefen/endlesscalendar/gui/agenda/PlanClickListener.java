/*
 * Handles a tap on a schedule row: notifies the adapter's listener, stores the schedule as
 * CalendarStore's selectedSchedule, and opens SchedulingEditorActivity.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class PlanClickListener implements View.OnClickListener {
    final PlanListAdapter adapter;
    final Schedule plan;

    PlanClickListener(PlanListAdapter adapter, Schedule plan) {
        this.adapter = adapter;
        this.plan = plan;
    }

    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onPlanSelected(plan);
        }

        // This is set before the activity starts, so the store already holds the schedule by the
        // time the editor is launched.
        CalendarStore.getInstance(adapter.activity).selectedSchedule = plan;

        Intent intent = new Intent(adapter.activity, SchedulingEditorActivity.class);
        Occurrence next = plan.findOccurrence(new CalendarDate());

        // planIndex is added only when findOccurrence returns an occurrence for the current date;
        // otherwise the intent carries no index extra.
        if (next != null) {
            intent.putExtra("planIndex", next.index);
        }

        adapter.activity.startActivity(intent);
    }
}
