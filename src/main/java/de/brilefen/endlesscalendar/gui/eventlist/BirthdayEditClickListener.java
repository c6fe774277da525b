/*
 * Click handler for a birthday row in the search results: it opens BirthdayAddActivity for that
 * birthday and passes its day, month and year as extras, together with its one-based position in
 * the stored list under "edit".
 */
package de.brilefen.endlesscalendar.gui.eventlist;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;

class BirthdayEditClickListener implements View.OnClickListener {
    final SearchFragment owner;
    final CalendarDay item;

    BirthdayEditClickListener(SearchFragment owner, CalendarDay item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent(owner.activity, BirthdayAddActivity.class);
        // indexOf returns -1 when the birthday is not in the stored list, so "edit" is then 0;
        // otherwise position 2 becomes 3.
        intent.putExtra("edit",
                CalendarStore.getInstance(owner.activity).getBirthdays().indexOf(item.holiday) + 1);
        intent.putExtra("day", item.holiday.birthDay);
        intent.putExtra("month", item.holiday.birthMonth);
        intent.putExtra("year", item.holiday.birthYear);
        owner.startActivity(intent);
    }
}
