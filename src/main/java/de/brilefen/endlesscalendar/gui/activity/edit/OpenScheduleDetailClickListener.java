/*
 * Click handler for an attendee entry. An attendee with a contactId opens that contact's details;
 * one with a null contactId starts pickContact so a contact can be chosen.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;

import de.brilefen.endlesscalendar.schedule.model.Attendee;

class OpenScheduleDetailClickListener implements View.OnClickListener {
    final SchedulingEditorActivity activity;
    final Attendee item;

    OpenScheduleDetailClickListener(SchedulingEditorActivity paramSchedulingEditorActivity, Attendee paramAttendee) {
        this.activity = paramSchedulingEditorActivity;
        this.item = paramAttendee;
    }

    public void onClick(View v) {
        // Only null is tested; any other contactId is passed on unchanged.
        if (this.item.contactId != null) {
            this.activity.openContactDetails(this.item.contactId);
        } else {
            this.activity.pickContact();
        }
    }
}
