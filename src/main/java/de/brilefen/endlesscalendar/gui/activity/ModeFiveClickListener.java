/*
 * Handles a view click by resetting the schedules list's scroll position, setting the shared
 * static section index on HomeActivity to 5, and asking the held activity to show the selected
 * fragment.
 */
package de.brilefen.endlesscalendar.gui.activity;

import android.view.View;

import de.brilefen.endlesscalendar.gui.events.SchedulesFragment;

class ModeFiveClickListener implements View.OnClickListener {
    final HomeActivity activity;

    ModeFiveClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SchedulesFragment.resetScrollPosition();
        HomeActivity.selectedSection = 5;
        activity.showSelectedFragment();
    }
}
