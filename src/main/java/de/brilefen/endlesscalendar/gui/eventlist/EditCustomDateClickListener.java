package de.brilefen.endlesscalendar.gui.eventlist;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;

class EditCustomDateClickListener implements View.OnClickListener {
	
	final EventListFragment fragment;
	final CalendarDay event;

	EditCustomDateClickListener(EventListFragment fragment, CalendarDay event) {
		this.fragment = fragment;
		this.event = event;
	}

	@Override
	public void onClick(View v) {
		// Launch the custom date editor with the correct index
		Intent intent = new Intent(fragment.activity,CustomDateAddActivity.class);
		// The index comes from getCustomDates() and is shifted by one. An event not in that list
		// makes "edit" 0; otherwise "edit" is the 1-based position.
		intent.putExtra("edit", CalendarStore.getInstance(fragment.activity).getCustomDates().indexOf(event.holiday)+1);
		intent.putExtra("day", event.holiday.birthDay);
		intent.putExtra("month", event.holiday.birthMonth);
		intent.putExtra("year", event.holiday.birthYear);
		// The cast requires event.holiday to be a RangeEvent. Any other type throws
		// ClassCastException here.
		intent.putExtra("endDate", ((RangeEvent)event.holiday).isRange);
		fragment.startActivity(intent);
	}
}
