package de.brilefen.endlesscalendar.gui.eventlist;

import android.view.View;

import de.brilefen.endlesscalendar.settings.CalendarStore;

class HolidayClickListener implements View.OnClickListener {
    final SearchFragment owner;

    HolidayClickListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Holidays open no editor. The click sets editIndex to the holiday section (1) and asks
        // the listener, if one is registered, to dismiss the search so the home screen opens it.
        CalendarStore.getInstance(owner.activity).editIndex = 1;
        if (owner.listener != null) {
            owner.listener.onDismiss();
        }
    }
}
