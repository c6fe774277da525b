/*
 * Forwards a click on the year list's add button to YearListFragment.addEvent, which saves the
 * scroll state and opens the add screen.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.view.View;

class YearListAddClickListener implements View.OnClickListener {
    final YearListFragment yearFragment;

    YearListAddClickListener(final YearListFragment yearFragment) {
        this.yearFragment = yearFragment;
    }

    @Override
    public void onClick(final View v) {
        yearFragment.addEvent();
    }
}
