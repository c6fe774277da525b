/*
 * Handles a view click by resetting the year list's scroll state, setting the shared static
 * section index on HomeActivity to 4, and asking the held activity to show the selected fragment.
 */
package de.brilefen.endlesscalendar.gui.activity;

import android.view.View;

import de.brilefen.endlesscalendar.gui.events.YearListFragment;

class ModeFourClickListener implements View.OnClickListener {
    final HomeActivity activity;

    ModeFourClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        YearListFragment.resetScrollState();
        HomeActivity.selectedSection = 4;
        activity.showSelectedFragment();
    }
}
