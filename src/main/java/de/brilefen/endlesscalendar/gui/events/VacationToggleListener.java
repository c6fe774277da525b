/*
 * Click handler that switches the shared year-view mode between custom ranges and normal. It then
 * redraws the year from the wheels without rolling them.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.view.View;

class VacationToggleListener implements View.OnClickListener {
   final YearCalendarFragment owner;
   VacationToggleListener(YearCalendarFragment owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      YearCalendarFragment.mode = YearCalendarFragment.mode != YearViewMode.yvCustomRanges ? YearViewMode.yvCustomRanges : YearViewMode.yvNormal;
      owner.refreshYear(false);
   }
}
