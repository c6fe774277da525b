package de.brilefen.endlesscalendar.gui.eventlist;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;

class SchedulingEditClickListener implements View.OnClickListener {
    final SearchFragment owner;
    final CalendarDay item;

    SchedulingEditClickListener(SearchFragment owner, CalendarDay item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The schedule is handed over through the store's selectedSchedule rather than the intent,
        // so it must be set before the editor starts. planIndex selects the rule the row was built
        // from.
        CalendarStore.getInstance(owner.activity).selectedSchedule = item.schedule;
        final Intent intent = new Intent(owner.activity, SchedulingEditorActivity.class);
        intent.putExtra("planIndex", item.ruleIndex);
        owner.startActivity(intent);
    }
}
