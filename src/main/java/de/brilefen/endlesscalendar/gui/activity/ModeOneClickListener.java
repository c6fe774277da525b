/*
 * Handles a view click by setting the shared static section index on HomeActivity to 1, then
 * asking the held activity to show the selected fragment.
 */
package de.brilefen.endlesscalendar.gui.activity;

import android.view.View;

class ModeOneClickListener implements View.OnClickListener {
    final HomeActivity activity;

    ModeOneClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        HomeActivity.selectedSection = 1;
        activity.showSelectedFragment();
    }
}
