/*
 * Imports contact birthdays into the stored birthday list. It reads contact event rows from
 * BirthdayListFragment.queryContactEvents and turns each start date into a year, month and day.
 * Each row then either updates a matching stored birthday or is added as a new Event. After the
 * loop the store is saved once, and a BirthdayImportToast is posted to the UI thread with the
 * number of new entries.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import de.brilefen.endlesscalendar.gui.TextSanitizer;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.settings.CalendarStore;

final class BirthdayImportTask implements Runnable {
   final Activity activity;

   BirthdayImportTask(Activity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      try {
         int imported = 0;
         // A null cursor ends the run with nothing saved and no toast.
         Cursor cur = BirthdayListFragment.queryContactEvents(activity);
         if (cur == null) {
            return;
         }
         int nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
         int eventIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE);
         int idIndex = cur.getColumnIndex(ContactsContract.CommonDataKinds.Event.CONTACT_ID);
         while (cur.moveToNext()) {
            try {
               String eventDateString = cur.getString(eventIndex);
               String name = TextSanitizer.sanitize(cur.getString(nameIndex));
               long contactId = Long.valueOf(cur.getString(idIndex));
               // Dates without a year come as --MM-DD
               if ((eventDateString != null) && (eventDateString.length() == 7) && (eventDateString).substring(0, 2).equals("--")) {
                  // A year-less value such as --05-17 becomes 0000-05-17, so the ten-character
                  // check below accepts it with year 0.
                  eventDateString = "0000-" + eventDateString.substring(2, 7);
               }
               // Only strings shaped like yyyy-MM-dd are parsed. Other rows, and rows whose fields
               // fail to parse, fall to the inner catch, so one bad row does not stop the rest of
               // the import.
               if ((eventDateString != null) && (eventDateString.length() == 10)
                  && eventDateString.substring(4, 5).equals("-")
                  && eventDateString.substring(7, 8).equals("-")) {
                  int year = Integer.valueOf(eventDateString.substring(0, 4));
                  int month = Integer.valueOf(eventDateString.substring(5, 7));
                  int day = Integer.valueOf(eventDateString.substring(8, 10));
                  boolean match = false;
                  for (Event event : CalendarStore.getInstance(activity).getBirthdays()) {
                     // A stored birthday matches on the same contact id, on titles where either
                     // one contains the other, or, for names holding an @, on the same day and
                     // month. Only the first match in list order is updated.
                     if (((event.contactId != null) && (event.contactId.longValue() == contactId))
                        || (!name.isEmpty() && !event.title.isEmpty() && (event.title.equals(name) || event.title.contains(name) || name.contains(event.title))) || ((name.contains("@")) && (event.birthDay == day) && (event.birthMonth == month))) {
                        if ((event.birthYear != year) || (event.birthMonth != month) || (event.birthDay != day)) {
                           // Years 0 to 99, such as the 0 given to a year-less date, keep the
                           // stored year while month and day are still replaced.
                           if (year > 99) {
                              event.birthYear = year;
                           }
                           event.birthMonth = month;
                           event.birthDay = day;
                        }
                        match = true;
                        break;
                     }
                  }
                  if (!match) {
                     // Only newly added events are counted; updated ones are not.
                     imported++;
                     Event e = new Event();
                     e.birthYear = year;
                     e.birthMonth = month;
                     e.birthDay = day;
                     // The contact id is kept in contactId, so later imports match this event by id.
                     e.contactId = contactId;
                     e.title = name;
                     CalendarStore.getInstance(activity).getBirthdays().add(e);
                  }
               }
            } catch (Exception e) {
            }
         }
         cur.close();
         // Additions and updates reach storage in this single save, and runOnUiThread puts the
         // toast on the UI thread whichever thread runs this task.
         CalendarStore.getInstance(activity).saveAll(activity);
         activity.runOnUiThread(new BirthdayImportToast(this, imported));
      } catch (Exception e) {
      }
   }
}
