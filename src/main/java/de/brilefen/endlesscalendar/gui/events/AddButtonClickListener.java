/*
 * Forwards taps on the calendar's add button to its CalendarFragment, which opens the create
 * dialog.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.view.View;

class AddButtonClickListener implements View.OnClickListener {
    final CalendarFragment owner;

    AddButtonClickListener (CalendarFragment owner)
    {
        this.owner = owner;
    }

    public void onClick(View view) {
        owner.showAddEventDialog();
    }
}
