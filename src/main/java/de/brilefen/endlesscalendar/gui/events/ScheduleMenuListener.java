/*
 * Handles the popup for a timeline event whose rule is found as scheduleRef.schedule.rules at
 * scheduleRef.ruleIndex, while occurrence gives the clicked date and time. Delete and share open
 * dialogs, and reschedule opens the editor on the existing rule. auxiliary_date and not_this_day
 * change the schedule in place, and only after those two are the fragment's views refreshed.
 * Unknown ids return false at once.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.core.model.layout.CalendarEvent;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.gui.dialog.share.ShareDialogLauncher;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.settings.CalendarStore;

/**
 * Popup actions for a timeline event. scheduleRef.schedule is the schedule, and
 * scheduleRef.ruleIndex is the index of its rule.
 */
class ScheduleMenuListener implements PopupMenu.OnMenuItemClickListener {

    final TimelineFragment timelineFragment;
    final CalendarEvent scheduleRef;
    final Occurrence occurrence;

    ScheduleMenuListener(TimelineFragment timelineFragment, CalendarEvent scheduleRef, Occurrence occurrence) {
        this.timelineFragment = timelineFragment;
        this.scheduleRef = scheduleRef;
        this.occurrence = occurrence;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        // Stays true only for auxiliary_date and not_this_day, the branches that change the
        // schedule here, so refreshViews runs after them.
        boolean recreateDialog = true;
        switch (menuItem.getItemId()) {
            case R.id.delete:
                timelineFragment.createDeleteDialog(scheduleRef.schedule, scheduleRef.ruleIndex).show();
                recreateDialog = false;
                break;
            case R.id.share:
                CalendarDay event = new CalendarDay(occurrence.time.getDayOfMonth(), occurrence.time.getMonth(), scheduleRef.schedule.title);
                String text = event.getWeekdayShortName(occurrence.time.getYear(), timelineFragment.activity) + ", "
                        + event.formatShortDate(occurrence.time.getYear(), timelineFragment.activity) + " "
                        + event.getLabel(occurrence.time.getYear(), false);
                String url = DeepLinks.scheduleLink(scheduleRef.schedule, occurrence);
                new ShareDialogLauncher(timelineFragment.activity, timelineFragment.getFragmentManager()).showShareDialog(text, url, scheduleRef.schedule);
                recreateDialog = false;
                break;
            case R.id.auxiliary_date:
                // Detaches this one occurrence: its time is excluded from the series rule, and a
                // OnceRule with the same date, hour, minute and duration is appended in its place.
                scheduleRef.schedule.rules.get(scheduleRef.ruleIndex).excludedDates.add(occurrence.time);
                scheduleRef.schedule.invalidateIf(true, new CalendarDate());
                final OnceRule onceRule = new OnceRule(occurrence.time.getYear(), occurrence.time.getMonth(), occurrence.time.getDayOfMonth(), scheduleRef.schedule.rules.get(scheduleRef.ruleIndex).hour, scheduleRef.schedule.rules.get(scheduleRef.ruleIndex).minute);
                onceRule.durationMinutes = scheduleRef.schedule.rules.get(scheduleRef.ruleIndex).durationMinutes;
                scheduleRef.schedule.rules.add(onceRule);
                // The schedule goes into the store's selectedSchedule, and only a rule index goes
                // into the intent.
                CalendarStore.getInstance(timelineFragment.activity).selectedSchedule = scheduleRef.schedule;
                Intent intent = new Intent(timelineFragment.activity, SchedulingEditorActivity.class);
                // The new OnceRule was appended last, so its index is size() - 1; with two rules
                // before it, planIndex becomes 2.
                intent.putExtra("planIndex", scheduleRef.schedule.rules.size() - 1);
                timelineFragment.startActivity(intent);
                break;
            case R.id.not_this_day:
                scheduleRef.schedule.rules.get(scheduleRef.ruleIndex).excludedDates.add(occurrence.time);
                scheduleRef.schedule.invalidateIf(true, new CalendarDate());
                // The changed schedule is saved through the store without opening the editor.
                CalendarStore.getInstance(timelineFragment.activity).addAndSaveDate(timelineFragment.activity, scheduleRef.schedule);
                break;
            case R.id.reschedule:
                recreateDialog = false;
                CalendarStore.getInstance(timelineFragment.activity).selectedSchedule = scheduleRef.schedule;
                intent = new Intent(timelineFragment.activity, SchedulingEditorActivity.class);
                // Opens the editor on the rule this occurrence belongs to, not on a new one.
                intent.putExtra("planIndex", scheduleRef.ruleIndex);
                timelineFragment.startActivity(intent);
                break;
            default:
                // Unknown item ids leave the schedule and the views untouched.
                return false;
        }
        if (recreateDialog) {
            timelineFragment.refreshViews();
        }
        return false;
    }
}
