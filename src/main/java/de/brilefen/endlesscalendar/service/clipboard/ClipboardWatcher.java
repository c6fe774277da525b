/*
 * Listens to the system clipboard and, when new text appears, asks DateTextParser for a date range
 * or a single date and launches the matching popup. A static flag and a lazily created single
 * instance keep one listener per process. That instance also records the last text this app
 * copied, so the app's own copies raise no prompt. readClipboardText and copyToClipboard reuse the
 * same instance's clipboard manager.
 */
package de.brilefen.endlesscalendar.service.clipboard;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import de.brilefen.endlesscalendar.util.date.CalendarDate;

import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ClipboardWatcher implements ClipboardManager.OnPrimaryClipChangedListener {

    private static boolean registered;

    private static ClipboardWatcher instance;

    private Context context = null;

    // Last text this app put on the clipboard, so copying it does not trigger a prompt.
    private String lastText = null;

    private ClipboardWatcher(Context context) {
        this.context = context;
    }

    private ClipboardManager getClipboardManager() {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static void startWatching(final Context context) {

        // Only the first call registers the listener; later calls return at once, even when they
        // pass a different context.
        if (registered) {
            return;
        }
        registered = true;

        final ClipboardWatcher watcher = getInstance(context);

        final ClipboardManager cm = watcher.getClipboardManager();
        cm.addPrimaryClipChangedListener(watcher);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardWatcher watcher = getInstance(context);
        watcher.lastText = text;
        ClipboardManager cm = watcher.getClipboardManager();
        cm.setText(text);
    }

    public static String readClipboardText(final Context context) {

        // Returns an empty string, not null, when the clipboard holds no text.
        String result = "";

        final ClipboardManager cm = getInstance(context).getClipboardManager();
        if (cm.hasText()) {
            result = cm.getText().toString();
        }

        return result;
    }

    // The instance keeps the context it was first created with.
    private static ClipboardWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardWatcher(context);
        }
        return instance;
    }

    @Override
    public void onPrimaryClipChanged() {

        final ClipboardManager cm = getClipboardManager();
        if (cm.hasText()) {
            final String text = cm.getText().toString();
            // Empty text is ignored, and so is text equal to what copyToClipboard last set.
            // lastText is never cleared, so copying that same text again later also stays silent.
            if (text.length() > 0 && (lastText == null
                    || !text.equals(lastText))) {

                // See if it's a range.
                List<CalendarDate> dates = DateTextParser.parseDateRanges(context, text);
                // A range is tried first and is used only when exactly two dates come back.
                // Otherwise the text is parsed as one date, and no popup appears if that yields
                // null.
                if (dates != null && dates.size() == 2) {
                    ClipPopupLauncher.showRangePopup(context, dates, text);
                }
                else {
                    final CalendarDate calendarDate = DateTextParser.parseAnyDate(context, text);
                    if (calendarDate != null) {
                        ClipPopupLauncher.showPopup(context, calendarDate, text);
                    }
                }
            }
        }
    }
}
