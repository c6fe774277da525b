/*
 * Click handler that switches the shared year-view mode between schedules and normal. It then
 * redraws the year from the wheels without rolling them.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.view.View;

class ScheduleToggleListener implements View.OnClickListener {
   final YearCalendarFragment owner;
   ScheduleToggleListener(YearCalendarFragment owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      YearCalendarFragment.mode = YearCalendarFragment.mode != YearViewMode.yvSchedules ? YearViewMode.yvSchedules : YearViewMode.yvNormal;
      owner.refreshYear(false);
   }
}
