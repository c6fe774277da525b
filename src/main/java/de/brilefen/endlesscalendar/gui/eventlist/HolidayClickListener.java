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
        // Holidays open no editor. The click only sets the entry type and notifies a listener if
        // one is registered.
        CalendarStore.getInstance(owner.activity).entryType = 1;
        if (owner.listener != null) {
            owner.listener.onChanged();
        }
    }
}
