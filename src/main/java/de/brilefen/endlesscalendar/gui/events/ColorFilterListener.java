/*
 * Click handler for one colour-filter button; it passes its button index to
 * YearCalendarFragment.toggleColorFilter.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.view.View;

class ColorFilterListener implements View.OnClickListener {
   final YearCalendarFragment owner;

   final int index;
   ColorFilterListener(YearCalendarFragment owner, int index) {
      this.owner = owner;
      this.index = index;
   }
   @Override
   public void onClick(View v) {
      owner.toggleColorFilter(index);
   }
}
