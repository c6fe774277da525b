/*
 * Click handler for a custom-date row in the search results: it opens CustomDateAddActivity with
 * the entry's one-based position in the stored custom dates, its day, month and year, and whether
 * it spans a range.
 */
package de.brilefen.endlesscalendar.gui.eventlist;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.range.RangeEvent;

class CustomDateEditClickListener implements View.OnClickListener {
    final SearchFragment owner;
    final CalendarDay item;

    CustomDateEditClickListener(SearchFragment owner, CalendarDay item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(owner.activity, CustomDateAddActivity.class);
        // An entry missing from the list gives indexOf -1 and so "edit" 0.
        intent.putExtra("edit",
                CalendarStore.getInstance(owner.activity).getCustomDates().indexOf(item.holiday) + 1);
        intent.putExtra("day", item.holiday.birthDay);
        intent.putExtra("month", item.holiday.birthMonth);
        intent.putExtra("year", item.holiday.birthYear);
        // The cast holds because addResultView attaches this listener only to rows whose holiday
        // is exactly a RangeEvent.
        intent.putExtra("endDate", ((RangeEvent) item.holiday).isRange);
        owner.startActivity(intent);
    }
}
