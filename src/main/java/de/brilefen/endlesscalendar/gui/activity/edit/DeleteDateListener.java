/*
 * Handles the confirming button of a delete dialog: it removes one range event from the given
 * list, saves the custom dates, closes the dialog and finishes the activity.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.content.DialogInterface;

import java.util.List;

import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.event.range.RangeEvent;

class DeleteDateListener implements DialogInterface.OnClickListener {
    final CustomDateAddActivity activity;
    final List dateList;
    final RangeEvent date;

    DeleteDateListener(CustomDateAddActivity activity, List birthdayList, RangeEvent birthday) {
        this.activity = activity;
        this.dateList = birthdayList;
        this.date = birthday;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // List.remove matches by equals; if the event is not in the list nothing is removed, but
        // saving, closing and finishing still happen.
        this.dateList.remove(this.date);
        CalendarStore.getInstance(this.activity).saveCustomDates(this.activity);
        dialog.cancel();
        // Finishing comes last, after the dialog is cancelled, so the activity closes only once
        // the change is saved.
        this.activity.finish();
    }
}
