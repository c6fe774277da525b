/*
 * Click handler that takes one attendee out of the schedule currently selected in CalendarStore,
 * bound to the attendee given at construction.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

import de.brilefen.endlesscalendar.schedule.model.Attendee;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class RemoveFromListClickListener implements View.OnClickListener {
    final SchedulingEditorActivity activity;
    final Attendee item;

    RemoveFromListClickListener(SchedulingEditorActivity paramSchedulingEditorActivity, Attendee paramAttendee) {
        this.activity = paramSchedulingEditorActivity;
        this.item = paramAttendee;
    }

    public void onClick(View v) {
        // Removes the attendee from selectedSchedule.attendees, then redraws the participant list
        // so it matches.
        CalendarStore.getInstance(this.activity).selectedSchedule.attendees.remove(this.item);
        // Runs even when remove found nothing to drop, so the list is redrawn in either case.
        this.activity.refreshParticipants();
    }
}
