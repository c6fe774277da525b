package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class ScheduleEditClickListener implements View.OnClickListener {
	final MonthListAdapter owner;
	final CalendarDay event;

	ScheduleEditClickListener(MonthListAdapter owner, CalendarDay event) {
		this.owner = owner;
		this.event = event;
	}

	/**
	 * The editor picks its plan from the store's selectedSchedule, so that must be set before starting.
	 * planIndex selects the rule in schedule.rules.
	 */
	public void onClick(View v) {
		CalendarStore.getInstance(this.owner.activity).selectedSchedule = this.event.schedule;
		Intent i = new Intent(this.owner.activity, SchedulingEditorActivity.class);
		i.putExtra("planIndex", this.event.ruleIndex);
		this.owner.activity.startActivity(i);
	}
}
