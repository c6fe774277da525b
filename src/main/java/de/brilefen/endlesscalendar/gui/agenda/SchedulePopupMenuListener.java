/*
 * Handles the items of a schedule popup menu. Delete removes a rule, not_this_day excludes the
 * row's date from its rule and saves the schedule, reschedule opens the editor on that rule,
 * auxiliary_date moves this one date into a new single-date rule and opens the editor on it, and
 * share opens a share dialog with a deep link. The editor reads its schedule from the store's
 * selectedSchedule, so every editor start sets it first.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;
import de.brilefen.endlesscalendar.gui.dialog.share.ShareDialogLauncher;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class SchedulePopupMenuListener implements PopupMenu.OnMenuItemClickListener {
	final SchedulePopupClickListener parent;

	SchedulePopupMenuListener(SchedulePopupClickListener parent) {
		this.parent = parent;
	}

	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete:
			DeleteDialogs.createReminderDeleteDialog(this.parent.owner.activity,
					this.parent.owner, this.parent.event.schedule, this.parent.event.ruleIndex).show();
			break;
		case R.id.not_this_day:
			// The excluded date is built from the owner's mode and the row's month and day, and is
			// added to the rule at ruleIndex.
			this.parent.event.schedule.rules.get(this.parent.event.ruleIndex)
					.excludedDates.add(new CalendarDate(this.parent.owner.mode, this.parent.event.month,
							this.parent.event.day));
			// invalidateIf is called after the rule is changed and before the schedule is saved.
			this.parent.event.schedule.invalidateIf(true, new CalendarDate());
			CalendarStore.getInstance(this.parent.owner.activity).addAndSaveDate(this.parent.owner.activity,
					this.parent.event.schedule);
			// The listener may be unset, in which case nothing is refreshed.
			if (this.parent.owner.listener != null) {
				this.parent.owner.listener.refresh();
			}
			break;
		case R.id.reschedule:
			// Same as opening the editor directly: selectedSchedule must be set before the editor
			// starts.
			CalendarStore.getInstance(this.parent.owner.activity).selectedSchedule = this.parent.event.schedule;
			Intent i = new Intent(this.parent.owner.activity, SchedulingEditorActivity.class);
			i.putExtra("planIndex", this.parent.event.ruleIndex);
			this.parent.owner.activity.startActivity(i);
			break;
		case R.id.auxiliary_date:
			// This date is first excluded from the existing rule, the same way not_this_day does
			// it, so the date is not shown twice.
			this.parent.event.schedule.rules.get(this.parent.event.ruleIndex)
					.excludedDates.add(new CalendarDate(this.parent.owner.mode, this.parent.event.month,
							this.parent.event.day));
			this.parent.event.schedule.invalidateIf(true, new CalendarDate());
			// The new single-date rule copies the hour, minute and duration of the rule it
			// replaces for this date.
			OnceRule once = new OnceRule(this.parent.owner.mode, this.parent.event.month, this.parent.event.day,
					this.parent.event.schedule.rules.get(this.parent.event.ruleIndex).hour,
					this.parent.event.schedule.rules.get(this.parent.event.ruleIndex).minute);
			once.durationMinutes = this.parent.event.schedule.rules.get(this.parent.event.ruleIndex).durationMinutes;
			// The new rule is appended, so its index is size() - 1. Example: with 2 rules before,
			// it lands at index 2 and planIndex is 2.
			this.parent.event.schedule.rules.add(once);
			// Unlike not_this_day, no save happens here; the editor receives the changed schedule
			// through selectedSchedule.
			CalendarStore.getInstance(this.parent.owner.activity).selectedSchedule = this.parent.event.schedule;
			Intent intent = new Intent(this.parent.owner.activity, SchedulingEditorActivity.class);
			intent.putExtra("planIndex", this.parent.event.schedule.rules.size() - 1);
			this.parent.owner.activity.startActivity(intent);
			if (this.parent.owner.listener != null) {
				this.parent.owner.listener.refresh();
			}
			break;
		case R.id.share:
			String title = this.parent.titleView.getText().toString() + " "
					+ this.parent.dateView.getText().toString();
			// Unlike the other popups, the schedule is passed as the third argument of
			// showShareDialog.
			String uri = DeepLinks.scheduleLink(this.parent.event.schedule, this.parent.series);
			new ShareDialogLauncher(this.parent.owner.activity, this.parent.owner.clickHandler.getFragmentManager())
					.showShareDialog(title, uri, this.parent.event.schedule);
		}

		// False is returned for every item, so no click is reported as consumed.
		return false;
	}
}
