/*
 * Opens CalculatorActivity with the dates shown in the start and end calendar views of
 * CustomDateAddActivity, passing the year, month and day of each as intent extras.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.content.Intent;
import android.view.View;

import de.brilefen.endlesscalendar.gui.activity.misc.CalculatorActivity;

class OpenCalculatorClickListener implements View.OnClickListener {
    final CustomDateAddActivity activity;

    OpenCalculatorClickListener(CustomDateAddActivity paramCustomDateAddActivity) {
        this.activity = paramCustomDateAddActivity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(this.activity, CalculatorActivity.class);
        intent.putExtra("caluclator", 1);
        // Extras ending in 1 carry the date of calendarView and those ending in 2 carry the date
        // of endCalendarView. Each is read at click time.
        intent.putExtra("y1", this.activity.calendarView.year);
        intent.putExtra("m1", this.activity.calendarView.month);
        intent.putExtra("d1", this.activity.calendarView.day);
        intent.putExtra("y2", this.activity.endCalendarView.year);
        intent.putExtra("m2", this.activity.endCalendarView.month);
        intent.putExtra("d2", this.activity.endCalendarView.day);
        this.activity.startActivity(intent);
    }
}
