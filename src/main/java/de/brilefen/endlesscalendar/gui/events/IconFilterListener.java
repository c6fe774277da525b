/*
 * Click handler for one icon-filter button; it passes its button index to
 * YearCalendarFragment.toggleIconFilter.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.view.View;

class IconFilterListener implements View.OnClickListener {
   final YearCalendarFragment owner;

   final int index;
   IconFilterListener(YearCalendarFragment owner, int index) {
      this.owner = owner;
      this.index = index;
   }
   @Override
   public void onClick(View v) {
      owner.toggleIconFilter(index);
   }
}
