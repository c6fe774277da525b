/*
 * On click, moves the shared CalendarStore to the item's month and day, then switches the home
 * activity to another section.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.view.View;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.settings.CalendarStore;

/**
 * Click Listener for the holiday item
 */
class HolidayItemClickListener implements View.OnClickListener {

    final HolidayListAdapter holder;
    final CalendarDay item;

    HolidayItemClickListener(HolidayListAdapter holder, CalendarDay item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The adapter's context must be a HomeActivity, since it is cast to one below.
        CalendarStore store = CalendarStore.getInstance(holder.context);
        // Only month and day are set. The store's year stays as it was.
        store.month = item.month;
        store.day = item.day;
        ((HomeActivity) holder.context).selectSection(6);
    }
}
