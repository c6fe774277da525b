/*
 * Ties the visibility of diedLayout and diedAndBirthCheckBox in BirthdayAddActivity to a checkbox.
 * Both are shown when it is checked and set to GONE, taking no layout space, when it is unchecked.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.view.View;
import android.widget.CompoundButton;

class BirthdayCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final BirthdayAddActivity activity;

    BirthdayCheckedListener(BirthdayAddActivity paramBirthdayAddActivity) {
        this.activity = paramBirthdayAddActivity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.diedLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        this.activity.diedAndBirthCheckBox.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }
}
