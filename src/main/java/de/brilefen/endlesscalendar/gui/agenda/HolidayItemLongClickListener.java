/*
 * On long press, opens CountryHolidayChooserActivity with the item's reminder source as the key
 * extra.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.gui.activity.settings.CountryHolidayChooserActivity;

/**
 * Long click listener for the holiday item
 */
class HolidayItemLongClickListener implements View.OnLongClickListener {
    final HolidayListAdapter holder;
    final CalendarDay item;

    HolidayItemLongClickListener(HolidayListAdapter holder, CalendarDay item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        Intent intent1 = new Intent(holder.context, CountryHolidayChooserActivity.class);
        // Precondition: item.reminder is non-null, since its source is read directly.
        intent1.putExtra("key", item.reminder.source);
        holder.context.startActivity(intent1);
        // Consumes the long press so no click follows.
        return true;
    }
}
