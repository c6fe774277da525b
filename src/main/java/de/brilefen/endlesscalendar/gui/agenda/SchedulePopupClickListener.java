package de.brilefen.endlesscalendar.gui.agenda;

import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;

class SchedulePopupClickListener implements View.OnClickListener {
	final MonthListAdapter owner;
	final CalendarDay event;
	final TextView titleView;
	final TextView dateView;
	final Occurrence series;

	SchedulePopupClickListener(MonthListAdapter owner, CalendarDay event,
			TextView titleView, TextView dateView, Occurrence series) {
		this.owner = owner;
		this.event = event;
		this.titleView = titleView;
		this.dateView = dateView;
		this.series = series;
	}

	public void onClick(View v) {
		PopupMenu menu = new PopupMenu(this.owner.activity, v);
		MenuInflater inflater = menu.getMenuInflater();
		// ruleIndex is used as the index into schedule.rules. The class check is exact: only a
		// plain OnceRule gets the once menu, and every other rule class, subclasses included, gets
		// the series menu.
		int menuId = (this.event.schedule.rules.get(this.event.ruleIndex).getClass() != OnceRule.class) ? R.menu.popup_schedule_series
				: R.menu.popup_schedule_once;

		inflater.inflate(menuId, menu.getMenu());
		menu.show();
		menu.setOnMenuItemClickListener(new SchedulePopupMenuListener(this));
	}
}
