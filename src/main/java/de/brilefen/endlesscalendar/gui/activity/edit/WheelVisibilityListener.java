/*
 * Shows the four year-digit wheels of BirthdayAddActivity when the age checkbox is checked and
 * removes them when it is unchecked.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.widget.CompoundButton;

class WheelVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    final BirthdayAddActivity activity;

    WheelVisibilityListener(BirthdayAddActivity birthdayAddActivity) {
        this.activity = birthdayAddActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 0 and 8 are the values of View.VISIBLE and View.GONE; GONE also frees the wheels' layout
        // space.
        this.activity.yearOnesWheel.setVisibility(isChecked ? 0 : 8);
        this.activity.yearTensWheel.setVisibility(isChecked ? 0 : 8);
        this.activity.yearHundredsWheel.setVisibility(isChecked ? 0 : 8);
        this.activity.yearThousandsWheel.setVisibility(isChecked ? 0 : 8);
    }
}
