/*
 * Handles a view click by setting the shared static section index on HomeActivity to 3, then
 * asking the held activity to show the selected fragment.
 */
package de.brilefen.endlesscalendar.gui.activity;

import android.view.View;

class ModeThreeClickListener implements View.OnClickListener {
    final HomeActivity activity;

    ModeThreeClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        HomeActivity.selectedSection = 3;
        activity.showSelectedFragment();
    }
}
