/*
 * On long press, opens the custom-event delete dialog for the item's RangeEvent over the store's
 * custom-date list. It uses the BirthdayListAdapter's activity, and the adapter itself as
 * callback.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.view.View;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

/**
 * Long click listener that shows the delete dialog for a RangeEvent item
 */
class HolderItemLongClickListener implements View.OnLongClickListener {

    final BirthdayListAdapter holder;
    final CalendarDay item;

    HolderItemLongClickListener(BirthdayListAdapter holder, CalendarDay item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View v) {
        // The item's holiday must be a RangeEvent, otherwise this cast throws ClassCastException.
        RangeEvent event = (RangeEvent) item.holiday;
        List customDates = CalendarStore.getInstance(holder.activity).getCustomDates();
        DeleteDialogs.createCustomEventDeleteDialog(
                holder.activity, holder, customDates, event).show();
        // true consumes the long press, so the view's click listener is not also triggered.
        return true;
    }
}
