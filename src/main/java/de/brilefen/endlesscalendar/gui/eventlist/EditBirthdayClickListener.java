package de.brilefen.endlesscalendar.gui.eventlist;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;

class EditBirthdayClickListener implements View.OnClickListener {
	
	final EventListFragment fragment;
	final CalendarDay event;

	EditBirthdayClickListener(EventListFragment fragment, CalendarDay event) {
		this.fragment = fragment;
		this.event = event;
	}

	@Override
	public void onClick(View v) {
		// Launch the birthday editor with the correct index
		Intent intent = new Intent(fragment.activity,BirthdayAddActivity.class);
		// The event's index in getBirthdays() is shifted by one. indexOf gives -1 for an absent
		// event, making "edit" 0; otherwise "edit" is the 1-based position.
		intent.putExtra("edit", CalendarStore.getInstance(fragment.activity).getBirthdays().indexOf(event.holiday)+1);
		intent.putExtra("day", event.holiday.birthDay);
		intent.putExtra("month", event.holiday.birthMonth);
		intent.putExtra("year", event.holiday.birthYear);
		fragment.startActivity(intent);
	}
}
