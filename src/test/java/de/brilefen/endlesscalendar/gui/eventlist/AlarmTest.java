/*
 * Fires an alarm by calling the schedule service's onHandleWork with the current whole minute,
 * then checks the NotificationActivity it starts. The store's AlarmNotifier holds the ringing
 * schedule, vibration and a wake lock are active, and the alarm panel replaces the content. The
 * ringing ends on the stop button, on back, or once a minute has passed since the list fragment's
 * alarmStart. setUp truncates now to the minute, so the OnceRule built by alarm() and the
 * "scheduled" extra name the same instant.
 */
package de.brilefen.endlesscalendar.gui.eventlist;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.gui.activity.misc.NotificationActivity;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.service.notification.ScheduleNotificationService;
import de.brilefen.endlesscalendar.settings.AlarmNotifier;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A due alarm schedule rings on the "current" screen until stopped, back or a minute. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Application context, shared with the service and the system-service shadows.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private CalendarStore store;
    /**
     * The current time truncated to the whole minute; the alarm rules and the fired broadcast both
     * use it.
     */
    private CalendarDate minute;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        store = CalendarStore.getInstance(app);
        minute = new CalendarDate();
        // Subtracting the current seconds and then the milliseconds truncates, for example
        // 10:15:42.317 to 10:15:00.000.
        minute.addSeconds(-minute.getSecond());
        minute.addMillis(-minute.getMillisecond());
    }

    /**
     * Builds an enabled schedule with a single rule at the truncated minute and adds it to the
     * store without saving it.
     */
    private Schedule alarm(String title) {
        Schedule s = new Schedule(app);
        s.title = title;
        s.note = title + " note";
        s.enabled = true;
        s.addRule(new OnceRule(minute.getYear(), minute.getMonth(), minute.getDayOfMonth(), minute.getHour(), minute.getMinute()));
        store.addDate(app, s);
        return s;
    }

    /** The system's alarm broadcast for this minute reaching the schedule service's job. */
    private void alarmFires() throws Exception {
        ScheduleNotificationService service = Robolectric.buildService(ScheduleNotificationService.class).create().get();
        // The handler is looked up with getDeclaredMethod and made accessible, so the test can
        // call it whatever its access level.
        Method work = ScheduleNotificationService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        // The "scheduled" extra carries the minute as epoch milliseconds.
        work.invoke(service, new Intent().putExtra("scheduled", minute.toDate().getTime()));
    }

    /**
     * Requires that exactly one activity was started, the NotificationActivity, then builds it
     * from that intent and idles the looper so its list is filled.
     */
    private ActivityController<NotificationActivity> ringingScreen() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /**
     * The event list lives in content_frame and holds the alarm timing state that the tests
     * inspect.
     */
    private static EventListFragment list(NotificationActivity a) {
        return (EventListFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void dueAlarmRingsShowsTheScheduleAndStopsOnTheButton() throws Exception {
        Schedule wake = alarm("Wake up");
        alarm("Second alarm");
        alarmFires();
        // one alarm at a time: the first due schedule is the one ringing, one screen is started
        assertSame(wake, store.alarmNotifier.event);
        NotificationActivity a = ringingScreen().get();

        AlarmNotifier n = store.alarmNotifier;
        assertTrue(n.alarmActive);
        // (Robolectric's RingtoneManager hands out no Ringtone, so the ringtone itself is not checked)
        assertTrue(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // The latest wake lock is taken as the one acquired for this alarm.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(View.VISIBLE, a.findViewById(R.id.alarm).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.content).getVisibility());
        assertEquals("Wake up", ((TextView) a.findViewById(R.id.alarm).findViewById(R.id.title)).getText().toString());
        assertEquals("Wake up note", ((TextView) a.findViewById(R.id.note)).getText().toString());

        // Stopping clears the event, releases the wake lock, ends the vibration and swaps the
        // alarm panel back for the content.
        a.findViewById(R.id.stopAlert).performClick();
        assertNull(n.event);
        assertFalse(n.alarmActive);
        assertFalse(lock.isHeld());
        assertFalse(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(View.GONE, a.findViewById(R.id.alarm).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void alarmStopsOnBack() throws Exception {
        alarm("Wake up");
        alarmFires();
        NotificationActivity a = ringingScreen().get();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Back alone must end the alarm: the event is cleared and the wake lock released.
        a.onBackPressed();
        assertNull(store.alarmNotifier.event);
        assertFalse(lock.isHeld());
    }

    @Test
    public void alarmStopsAfterAMinuteDespiteTheListRefresh() throws Exception {
        alarm("Wake up");
        alarmFires();
        NotificationActivity a = ringingScreen().get();
        EventListFragment f = list(a);
        // Identity of the start time and the bell timer is captured to show that a refresh reuses
        // them instead of restarting the minute.
        CalendarDate start = f.alarmStart;
        Object bell = f.bellTimer;
        // the list is rebuilt every 5 seconds while ringing: start time and bell stay
        f.refreshContent();
        f.refreshContent();
        assertSame(start, f.alarmStart);
        assertSame(bell, f.bellTimer);
        // After 300 ms of looper time, less than a minute after the start, the alarm is still
        // ringing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(store.alarmNotifier.alarmActive);

        // a minute has passed since the start
        f.alarmStart.addMinutes(-2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(store.alarmNotifier.alarmActive);
        assertNull(store.alarmNotifier.event);
        assertEquals(View.GONE, a.findViewById(R.id.alarm).getVisibility());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
