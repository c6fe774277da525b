/*
 * Confirm handler for deleting a birthday: it drops the event from the list it was given and saves
 * the birthdays through the CalendarStore instance.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.content.DialogInterface;

import java.util.List;

import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class BirthdayDeleteDialogListener implements DialogInterface.OnClickListener {
    final BirthdayAddActivity activity;
    final Event event;
    final List list;

    BirthdayDeleteDialogListener(BirthdayAddActivity paramBirthdayAddActivity, List paramList, Event paramEvent) {
        this.activity = paramBirthdayAddActivity;
        this.list = paramList;
        this.event = paramEvent;
    }

    /**
     * The event is removed before saveBirthdays runs, then the dialog closes and the activity
     * finishes.
     */
    public void onClick(DialogInterface dialog, int which) {
        // List.remove uses equals and drops only the first match. If the event is absent, the list
        // is unchanged and the save still runs.
        this.list.remove(this.event);
        CalendarStore.getInstance(this.activity).saveBirthdays(this.activity);
        dialog.cancel();
        this.activity.finish();
    }
}
