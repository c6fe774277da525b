/*
 * Handles the popup menu for one occurrence of a schedule in the timeline. Each item acts on the
 * rule at selection.index in plans and on the day held in owner's year, month and day. The items
 * edit the rule, skip this day, move this day to a one-off date, delete, or share. Items that
 * change plans in place end with break and so reach owner.refreshViews(); items that open an
 * editor, dialog or share dialog return at once.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.content.Intent;
import android.support.v7.widget.PopupMenu.OnMenuItemClickListener;
import android.view.MenuItem;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.dialog.share.ShareDialogLauncher;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class PlanMenuListener implements OnMenuItemClickListener {
   final TimelineFragment owner;
   final Schedule plans;
   final Occurrence selection;
   PlanMenuListener(TimelineFragment owner, Schedule plans, Occurrence selection) {
      this.owner = owner;
      this.plans = plans;
      this.selection = selection;
   }

   @Override
   public boolean onMenuItemClick(MenuItem item) {
      switch (item.getItemId()) {
         case R.id.reschedule:
            // The editor gets the schedule through the store's selectedSchedule, so this must be set
            // before the activity starts. planIndex picks the rule to edit.
            CalendarStore.getInstance(owner.activity).selectedSchedule = plans;
            Intent intent = new Intent(owner.activity, SchedulingEditorActivity.class).putExtra("planIndex", selection.index);
            owner.startActivity(intent);
            return false;
         case R.id.not_this_day:
            // Adding this day to the rule's excluded dates removes just this occurrence, and the
            // change is stored at once below.
            plans.rules.get(selection.index).excludedDates.add(new CalendarDate(owner.year, owner.month, owner.day));
            plans.invalidateIf(true, new CalendarDate());
            // Saved at once, as ScheduleMenuListener and SchedulePopupMenuListener do.
            CalendarStore.getInstance(owner.activity).addAndSaveDate(owner.activity, plans);
            break;
         case R.id.auxiliary_date:
            // Moving a day is an exclusion plus a new OnceRule on the same day, at the rule's hour
            // and minute, appended as the last rule.
            plans.rules.get(selection.index).excludedDates.add(new CalendarDate(owner.year, owner.month, owner.day));
            plans.invalidateIf(true, new CalendarDate());
            OnceRule once = new OnceRule(owner.year, owner.month, owner.day, plans.rules.get(selection.index).hour, plans.rules.get(selection.index).minute);
            // Take the duration over into the new auxiliary date
            once.durationMinutes = plans.rules.get(selection.index).durationMinutes;
            plans.rules.add(once);
            CalendarStore.getInstance(owner.activity).selectedSchedule = plans;
            // size() - 1 is the index of the OnceRule just appended, so the editor opens on it.
            // For example, with two rules before, the new rule has index 2.
            Intent auxIntent = new Intent(owner.activity, SchedulingEditorActivity.class).putExtra("planIndex", plans.rules.size() - 1);
            owner.startActivity(auxIntent);
            break;
         case R.id.delete:
            // Returning here skips the refreshViews call at the end of the method.
            owner.createDeleteDialog(plans, selection.index).show();
            return false;
         case R.id.share:
            // The share text is the weekday short name, a comma, the short date and the day's
            // label for owner.year. The link comes from DeepLinks for this schedule and
            // occurrence.
            CalendarDay day = new CalendarDay(owner.day, owner.month, plans.title);
            String description = day.getWeekdayShortName(owner.year, owner.activity) + ", " + day.formatShortDate(owner.year, owner.activity)
               + " "
               + day.getLabel(owner.year, false);
            String shareUrl = DeepLinks.scheduleLink(plans, selection);
            new ShareDialogLauncher(owner.activity, owner.getFragmentManager()).showShareDialog(description, shareUrl, plans);
            return false;
         default:
            return false;
      }
      // Reached only by not_this_day and auxiliary_date, the two cases that end in break.
      owner.refreshViews();
      return false;
   }
}
