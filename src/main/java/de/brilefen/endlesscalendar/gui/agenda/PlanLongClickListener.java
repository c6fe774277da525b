/*
 * Opens the reminder delete dialog for the row's schedule on a long press, passing -1 and the
 * adapter as the popup's delete item does. Returning true consumes the press.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.view.View;

import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;

class PlanLongClickListener implements View.OnLongClickListener {
    final PlanListAdapter adapter;
    final Schedule plan;

    PlanLongClickListener(PlanListAdapter adapter, Schedule plan) {
        this.adapter = adapter;
        this.plan = plan;
    }

    public boolean onLongClick(View v) {
        DeleteDialogs.createReminderDeleteDialog(adapter.activity, adapter, plan, -1).show();
        return true;
    }
}
