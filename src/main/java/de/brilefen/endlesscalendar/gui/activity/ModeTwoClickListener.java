/*
 * Handles a view click by resetting the custom date list's scroll position, setting the shared
 * static section index on HomeActivity to 2, and asking the held activity to show the selected
 * fragment.
 */
package de.brilefen.endlesscalendar.gui.activity;

import android.view.View;

import de.brilefen.endlesscalendar.gui.events.CustomDateListFragment;

class ModeTwoClickListener implements View.OnClickListener {
    final HomeActivity activity;

    ModeTwoClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CustomDateListFragment.resetScrollPosition();
        HomeActivity.selectedSection = 2;
        activity.showSelectedFragment();
    }
}
