/*
 * Yes-button handler for the event delete dialog. It removes the item from the list, saves the
 * store's birthdays, closes the dialog and then notifies the callback.
 */
package de.brilefen.endlesscalendar.gui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.List;

final class ListItemDeleteListener implements DialogInterface.OnClickListener {
    final List items;
    final Event item;
    final Activity activity;
    final DeleteCallback callback;

    ListItemDeleteListener(
            final List items,
            final Event item,
            final Activity activity,
            final DeleteCallback callback
    ) {
        this.items = items;
        this.item = item;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Only the first element equal to item is removed. If no element matches, the save and
        // callback still run.
        items.remove(item);
        // Saving after the removal keeps the deleted item out of storage when items is the list
        // the store persists.
        CalendarStore.getInstance(activity).saveBirthdays(activity);
        dialog.cancel();
        if (callback != null) {
            callback.onDeleted();
        }
    }
}
