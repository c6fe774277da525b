package de.brilefen.endlesscalendar.gui.eventlist;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;

/**
 * The event's schedule is passed through the shared store's selectedSchedule before the editor starts.
 * Only ruleIndex travels in the intent, as the plan index.
 */
class EditSchedulingClickListener implements View.OnClickListener {

	final EventListFragment fragment;
	final CalendarDay event;

	EditSchedulingClickListener(EventListFragment fragment, CalendarDay event) {
		this.fragment = fragment;
		this.event = event;
	}

	@Override
	public void onClick(View v) {
		// Launch the scheduling editor with the plan index
		CalendarStore.getInstance(fragment.activity).selectedSchedule = event.schedule;
		Intent intent = new Intent(fragment.activity,SchedulingEditorActivity.class);
		intent.putExtra("planIndex", event.ruleIndex);
		fragment.startActivity(intent);
	}
}
