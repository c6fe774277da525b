/*
 * Opens CustomDateAddActivity to edit an item's end date, after telling the adapter's listener,
 * when set, that the item was selected.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.settings.CalendarStore;

/**
 * Click listener that opens the editor for an item's end date
 */
class EndDateEditClickListener implements View.OnClickListener {
    final BirthdayListAdapter holder;
    final CalendarDay item;

    EndDateEditClickListener(BirthdayListAdapter holder, CalendarDay item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (holder.listener != null) {
            holder.listener.onBirthdaySelected(item);
        }
        Intent intent = new Intent(holder.activity, CustomDateAddActivity.class);
        // The edit extra is the event's 0-based index in the store's custom dates plus one. For
        // example, index 2 sends 3, and an event not in the list sends 0.
        intent.putExtra("edit",
                CalendarStore.getInstance(holder.activity)
                        .getCustomDates().indexOf(item.holiday) + 1);
        intent.putExtra("day", item.holiday.birthDay);
        intent.putExtra("month", item.holiday.birthMonth);
        intent.putExtra("year", item.holiday.birthYear);
        // true marks this launch as editing the end date. This is the only extra that differs from
        // EventItemClickListener's intent.
        intent.putExtra("endDate", true);
        holder.activity.startActivity(intent);
    }
}
