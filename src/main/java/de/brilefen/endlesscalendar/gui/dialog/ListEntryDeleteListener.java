/*
 * Yes-button handler for the custom range event dialog. It removes the event from the given list,
 * saves the store's custom dates, closes the dialog and then notifies the callback.
 */
package de.brilefen.endlesscalendar.gui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

final class ListEntryDeleteListener implements DialogInterface.OnClickListener {
    final List items;
    final RangeEvent event;
    final Activity activity;
    final DeleteCallback callback;

    ListEntryDeleteListener(
            final List items,
            final RangeEvent event,
            final Activity activity,
            final DeleteCallback callback
    ) {
        this.items = items;
        this.event = event;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // List.remove(Object) drops the first equal element. If the event is absent, the list is
        // unchanged, but the save and the callback still happen.
        items.remove(event);
        // The removal happens before the save, so that when items is the store's own list, the
        // deleted entry is not written back.
        CalendarStore.getInstance(activity).saveCustomDates(activity);
        dialog.cancel();
        if (callback != null) {
            callback.onDeleted();
        }
    }
}
