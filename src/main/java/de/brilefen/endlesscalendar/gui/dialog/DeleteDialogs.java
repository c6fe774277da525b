/*
 * Builds the confirmation dialogs shown before deleting a reminder, a custom range event or an
 * event. Each dialog has the same title and a message made from delete_text with every "%"
 * replaced by the item's title. Its yes button is bound to a listener that performs that kind of
 * delete, and its no button only cancels. The dialogs are not cancelable, so back presses and
 * outside taps do not close them; only the two buttons do. They are returned unshown, so the
 * caller must call show(). The DeleteCallback is reached only through the yes path.
 */
package de.brilefen.endlesscalendar.gui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.Schedule;

import java.util.List;

public class DeleteDialogs {
    /**
     * creates and returns an AlertDialog that asks before deleting a reminder
     *
     * @param activity the activity showing the dialog
     * @param callback the callback to execute after deleting
     * @param reminder the reminder to delete
     * @param position the position of the reminder
     *
     * @return the AlertDialog
     */
    public static AlertDialog createReminderDeleteDialog(
            final Activity activity,
            final DeleteCallback callback,
            final Schedule reminder,
            final int position
    ) {
        // Yes goes to ItemDeleteConfirmListener, which removes the reminder by position through
        // the store and reschedules notifications. The title is read here, so the reminder must be
        // non-null even though that listener checks for null.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.delete));
        // String.replace substitutes every literal "%", so "Delete %?" with the title "Trip"
        // becomes "Delete Trip?". A null title makes replace throw NullPointerException.
        builder.setMessage(activity.getResources()
                .getString(R.string.delete_text)
                .replace("%", reminder.title))
                .setCancelable(false)
                .setPositiveButton(
                        activity.getResources().getString(R.string.yes),
                        new ItemDeleteConfirmListener(reminder, activity, position, callback)
                )
                .setNegativeButton(
                        activity.getResources().getString(R.string.no),
                        new SingleDeleteCancelListener()
                );
        return builder.create();
    }

    /**
     * Yes goes to ListEntryDeleteListener, which removes item from list and then saves the store's
     * custom dates. Pass the list that actually holds item, or the removal changes nothing.
     */
    public static AlertDialog createCustomEventDeleteDialog(
            final Activity activity,
            final DeleteCallback callback,
            final List list,
            final RangeEvent item
    ) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.delete));
        builder.setMessage(activity.getResources()
                .getString(R.string.delete_text)
                .replace("%", item.title))
                .setCancelable(false)
                .setPositiveButton(
                        activity.getResources().getString(R.string.yes),
                        new ListEntryDeleteListener(list, item, activity, callback)
                )
                .setNegativeButton(
                        activity.getResources().getString(R.string.no),
                        new ListDeleteCancelListener()
                );
        return builder.create();
    }

    /**
     * Yes goes to ListItemDeleteListener, which removes item from list and then saves the store's
     * birthdays. The no button here uses ItemDeleteCancelListener.
     */
    public static AlertDialog createEventDeleteDialog(
            final Activity activity,
            final DeleteCallback callback,
            final List list,
            final Event item
    ) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.delete));
        builder.setMessage(activity.getResources()
                .getString(R.string.delete_text)
                .replace("%", item.title))
                .setCancelable(false)
                .setPositiveButton(
                        activity.getResources().getString(R.string.yes),
                        new ListItemDeleteListener(list, item, activity, callback)
                )
                .setNegativeButton(
                        activity.getResources().getString(R.string.no),
                        new ItemDeleteCancelListener()
                );
        return builder.create();
    }
}
