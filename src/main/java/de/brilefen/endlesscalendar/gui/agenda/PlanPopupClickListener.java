/*
 * Opens the popup menu for a schedule row. It hands itself to PlanMenuItemClickListener, which
 * reads the adapter, schedule, occurrence and row views stored here.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;

class PlanPopupClickListener implements View.OnClickListener {
    final PlanListAdapter adapter;
    final Schedule plan;
    final TextView title;
    final TextView summary;
    final Occurrence occurrence;

    /**
     * summary is the row's date view and title is its name view; occurrence is the one shown in
     * the row and may be null.
     */
    PlanPopupClickListener(PlanListAdapter adapter, Schedule plan, TextView summary, TextView title, Occurrence occurrence) {
        this.adapter = adapter;
        this.plan = plan;
        this.title = title;
        this.summary = summary;
        this.occurrence = occurrence;
    }

    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(adapter.activity, v);

        MenuInflater inflater = popup.getMenuInflater();
        // Schedules with more than one rule get the multi variant of the menu.
        inflater.inflate(plan.rules.size() > 1?R.menu.popup_schedule_edit_multi:R.menu.popup_schedule_edit, popup.getMenu());

        popup.show();
        popup.setOnMenuItemClickListener(new PlanMenuItemClickListener(this));
    }
}
