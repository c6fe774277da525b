/*
 * On long press, shows the delete dialog for the item's RangeEvent over the store's custom-date
 * list, with the adapter as the delete callback.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.view.View;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

/**
 * Long click listener for the event item
 */
class EventItemLongClickListener implements View.OnLongClickListener {

    final CustomDateListAdapter holder;
    final CalendarDay item;

    EventItemLongClickListener(CustomDateListAdapter holder, CalendarDay item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        // Precondition: item.holiday must be a RangeEvent, or this cast throws ClassCastException.
        RangeEvent event = (RangeEvent) item.holiday;
        List customDates = CalendarStore.getInstance(holder.context).getCustomDates();
        DeleteDialogs.createCustomEventDeleteDialog(
                holder.context, holder, customDates, event).show();
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
