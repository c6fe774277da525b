/*
 * Shows a long toast with the number of imported birthdays, putting the count in place of %n in
 * the birthdays_imported string.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.widget.Toast;

import de.brilefen.endlesscalendar.R;

class BirthdayImportToast implements Runnable {
   final BirthdayImportTask task;

   final int count;
   BirthdayImportToast(BirthdayImportTask task, int count) {
      this.task = task;
      this.count = count;
   }

   @Override
   public void run() {
      Toast.makeText(task.activity, task.activity.getString(R.string.birthdays_imported).replace("%n", "" + count), Toast.LENGTH_LONG).show();
   }
}
