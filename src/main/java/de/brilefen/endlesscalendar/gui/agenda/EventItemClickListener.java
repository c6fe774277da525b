/*
 * Opens CustomDateAddActivity to edit the clicked item's event, passing its position in the
 * store's custom dates and its day, month and year.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.settings.CalendarStore;

/**
 * Click listener for the event item's content
 */
class EventItemClickListener implements View.OnClickListener {
    final CustomDateListAdapter holder;
    final CalendarDay item;

    EventItemClickListener(CustomDateListAdapter holder, CalendarDay item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Selection is reported before the activity starts, and is skipped when the presenter is
        // null.
        if (holder.presenter != null) {
            holder.presenter.onBirthdaySelected(item);
        }

        Intent intent = new Intent(holder.context, CustomDateAddActivity.class);
        // Adding 1 to the 0-based position gives the edit value, so the first custom date sends 1
        // and an event not in the list sends 0.
        intent.putExtra("edit",
                CalendarStore.getInstance(holder.context).getCustomDates().indexOf(item.holiday) + 1);

        intent.putExtra("day", item.holiday.birthDay);
        intent.putExtra("month", item.holiday.birthMonth);
        intent.putExtra("year", item.holiday.birthYear);
        // false requests the start date, unlike EndDateEditClickListener, which sends true.
        intent.putExtra("endDate", false);
        holder.context.startActivity(intent);
    }
}
