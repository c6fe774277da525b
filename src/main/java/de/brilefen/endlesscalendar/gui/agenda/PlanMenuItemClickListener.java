/*
 * Runs the action chosen in a schedule row's popup: share, delete, copy or commute. All state
 * comes from the PlanPopupClickListener that opened the menu.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.dialog.DeleteDialogs;
import de.brilefen.endlesscalendar.gui.dialog.share.ShareDialogLauncher;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.settings.CalendarStore;

class PlanMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final PlanPopupClickListener parent;

    PlanMenuItemClickListener(PlanPopupClickListener parent) {
        this.parent = parent;
    }

    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share: {
                // The shared text is the row's date text and its name text, joined by a space. The
                // link also takes the occurrence, which may be null or built from a one-time rule.
                String content = parent.summary.getText().toString() + " " + parent.title.getText().toString();
                String link = DeepLinks.scheduleLink(parent.plan, parent.occurrence);
                new ShareDialogLauncher(parent.adapter.activity, parent.adapter.fragment.getFragmentManager()).showShareDialog(content, link, parent.plan);
                break;
            }
            case R.id.delete: {
                DeleteDialogs.createReminderDeleteDialog(parent.adapter.activity, parent.adapter, parent.plan, -1).show();

                break;
            }
            case R.id.copy: {
                // A copy built from rule 0 replaces selectedSchedule, and the editor is then
                // started with no extras.
                CalendarStore.getInstance(parent.adapter.activity).selectedSchedule = parent.plan.copyForRule(parent.adapter.activity, 0);
                parent.adapter.activity.startActivity(new Intent(parent.adapter.activity, SchedulingEditorActivity.class));

                break;
            }
            case R.id.commute: {
                // Commute handling is left to the listener; nothing happens without one.
                if (parent.adapter.listener != null) {
                    parent.adapter.listener.onPlanCommute(parent.plan);
                }
                break;
            }
        }
        return false;
    }
}
