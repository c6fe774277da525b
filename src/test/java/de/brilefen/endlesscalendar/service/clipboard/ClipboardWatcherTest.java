/*
 * Boots the app's receiver under Robolectric and checks what follows. Two alarms are scheduled,
 * and the clipboard watcher reacts to copied text with a popup added through the window manager. A
 * date or date-time opens the schedule editor from the popup, a range opens the custom date editor
 * with both ends, and text without a date shows nothing. The popup closes on add, cancel, a tap or
 * after ten seconds, and text copied by the app itself shows no popup.
 */
package de.brilefen.endlesscalendar.service.clipboard;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.service.MyBroadcastReceiver;
import de.brilefen.endlesscalendar.service.notification.DailyBroadcastReceiver;
import de.brilefen.endlesscalendar.service.notification.ScheduleBroadcastReceiver;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Boot receiver and the clipboard popups it starts. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardWatcherTest {

    private Application app;
    /**
     * Shadow of the application's window manager; its getViews lists the popups currently
     * attached.
     */
    private ShadowWindowManagerImpl wm;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        // ClipboardWatcher keeps static registered and instance fields that outlive a single test,
        // so reflection sets registered back to false and instance to null before each boot.
        for (String name : new String[]{"registered", "instance"}) {
            Field f = ClipboardWatcher.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("registered") ? (Object) false : null);
        }
        app = RuntimeEnvironment.getApplication();
        wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Boot: the receiver sets both alarms and starts the clipboard watcher.
        Schedule s = new Schedule(app);
        s.title = "Gym";
        Calendar t = Calendar.getInstance();
        t.add(Calendar.DAY_OF_MONTH, 1);
        // A stored schedule with an occurrence tomorrow at 10:00 and a reminder offset of 30 is in
        // place before the boot receiver runs.
        s.addRule(new OnceRule(t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH), 10, 0));
        s.addReminderOffset(30);
        CalendarStore.getInstance(app).addDate(app, s);
        new MyBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
        // Idling the main looper runs the work posted by the clipboard change before the test
        // inspects the window manager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String popupText() {
        // Exactly one popup must be attached; its date TextView holds the formatted text.
        assertEquals(1, wm.getViews().size());
        return ((TextView) wm.getViews().get(0).findViewById(R.id.date)).getText().toString();
    }

    @Test
    public void bootSetsBothAlarms() {
        List<String> targets = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            targets.add(shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(targets.contains(DailyBroadcastReceiver.class.getName()));
        assertTrue(targets.contains(ScheduleBroadcastReceiver.class.getName()));
        // The count of two rules out a duplicate alarm for either receiver.
        assertEquals(2, targets.size());
    }

    @Test
    public void copiedDateShowsPopupAndAddOpensEditor() {
        copy("Meeting 24.12.2049 10:00");
        String text = popupText();
        // The popup uses a short US format: 24.12.2049 becomes Fri, 12/24/49, and 10:00 becomes
        // 10:00 AM.
        assertEquals("Fri, 12/24/49 10:00 AM", text);
        wm.getViews().get(0).findViewById(R.id.add).performClick();
        // Pressing add both removes the popup and starts the schedule editor.
        assertTrue(wm.getViews().isEmpty());
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(SchedulingEditorActivity.class.getName(), editor.getComponent().getClassName());

        // Without a time in the text the popup shows only the date; cancel removes it.
        copy("Party 12/24/2049");
        assertEquals("Fri, 12/24/49", popupText());
        wm.getViews().get(0).findViewById(R.id.cancel).performClick();
        assertTrue(wm.getViews().isEmpty());
        // Cancel removes the popup without starting any activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Text without a date shows nothing.
        copy("hello world");
        assertTrue(wm.getViews().isEmpty());
    }

    @Test
    public void copiedRangeShowsRangePopup() {
        copy("Trip 12.05.2049 - 20.05.2049");
        // A range shows as month/day-month/day without a year.
        assertEquals("5/12-5/20", popupText());
        wm.getViews().get(0).findViewById(R.id.add).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomDateAddActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(20, editor.getIntExtra("day2", 0));
        // The whole copied text becomes the title, dates included.
        assertEquals("Trip 12.05.2049 - 20.05.2049", editor.getStringExtra("title"));

        // A tap on the body removes it; otherwise it goes away after 10 s.
        copy("Trip 01.06.2049 - 03.06.2049");
        wm.getViews().get(0).performClick();
        assertTrue(wm.getViews().isEmpty());
        copy("Trip 01.07.2049 - 03.07.2049");
        // After 9 seconds the popup is still there and after 11 it is gone, which brackets the
        // 10-second timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(1, wm.getViews().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(wm.getViews().isEmpty());
    }

    @Test
    public void ownCopiesAreIgnored() {
        // A copy made through copyToClipboard shows no popup, while readClipboardText still
        // returns the same text.
        ClipboardWatcher.copyToClipboard(app, "Meeting 24.12.2049 10:00");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wm.getViews().isEmpty());
        assertEquals("Meeting 24.12.2049 10:00", ClipboardWatcher.readClipboardText(app));
    }
}
