/*
 * Robolectric tests of schedule reminders and alarms: how ScheduleNotificationService.initService
 * arms the AlarmManager, what a fired alarm posts, shows and re-arms, how reminder offsets pick
 * the due minute, and how expired recurring schedules become one-time ones. schedule adds an entry
 * to the shared store and returns the same object, so tests can change fields such as enabled
 * before calling initService again. fireAlarm follows the armed alarm's saved broadcast through
 * ScheduleBroadcastReceiver and onHandleWork, then idles the main looper so work posted there
 * runs. Alarm times are compared after dropping milliseconds (/1000*1000).
 */
package de.brilefen.endlesscalendar.service.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.activity.misc.NotificationActivity;
import de.brilefen.endlesscalendar.recurrence.DailyRule;
import de.brilefen.endlesscalendar.recurrence.MonthlyRule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleNotificationTest {

    private Application app;
    /**
     * The store shared by the helpers; schedules added through it are the same objects the service
     * reads, as assertSame on alarmNotifier.event shows.
     */
    private CalendarStore store;
    private Calendar tomorrow;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        app = RuntimeEnvironment.getApplication();
        store = CalendarStore.getInstance(app);
        tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    }

    private Schedule schedule(String title, Rule rule, int... reminders) {
        Schedule s = new Schedule(app);
        s.title = title;
        s.addRule(rule);
        // Each value is a reminder offset in minutes before the occurrence; none means no
        // reminder.
        for (int r : reminders) s.addReminderOffset(r);
        store.addDate(app, s);
        return s;
    }

    private OnceRule onceTomorrow(int h, int m) {
        return new OnceRule(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH), h, m);
    }

    private long tomorrowAt(int h, int m) {
        // Cloned so the tomorrow field is not changed; seconds and milliseconds are zeroed so
        // results compare as whole minutes.
        Calendar c = (Calendar) tomorrow.clone();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The armed alarm fires: its broadcast reaches ScheduleBroadcastReceiver, which enqueues the job; the job runs through the service controller. */
    private void fireAlarm() {
        ShadowAlarmManager.ScheduledAlarm a = alarms().getNextScheduledAlarm();
        // The broadcast is taken from the armed alarm itself, so the service gets the extras
        // initService put on it, including "scheduled".
        Intent broadcast = shadowOf(a.operation).getSavedIntent();
        assertEquals(ScheduleBroadcastReceiver.class.getName(), broadcast.getComponent().getClassName());
        new ScheduleBroadcastReceiver().onReceive(app, broadcast);
        Robolectric.buildService(ScheduleNotificationService.class, broadcast).create().get().onHandleWork(broadcast);
        // Runs what the work posted to the main looper, such as the overlay banner, before the
        // test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initServiceArmsTheNextReminderOrAlarm() {
        // Gym at 10:00 tomorrow with a 30-minute reminder, so the reminder minute is 09:30.
        schedule("Gym", onceTomorrow(10, 0), 30);
        ScheduleNotificationService.initService(app, new CalendarDate());
        ShadowAlarmManager.ScheduledAlarm a = alarms().getNextScheduledAlarm();
        // More than 15 minutes ahead: woken 2 minutes early, the extra keeps the reminder minute.
        assertEquals(tomorrowAt(9, 28), a.triggerAtTime / 1000 * 1000);
        // A plain reminder is armed as RTC_WAKEUP; an enabled alarm is armed as an alarm clock,
        // checked below through getAlarmClockInfo.
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        assertEquals(tomorrowAt(9, 30), shadowOf(a.operation).getSavedIntent().getLongExtra("scheduled", 0) / 1000 * 1000);

        Schedule wake = schedule("Wake", onceTomorrow(7, 0));
        // Setting enabled on the stored object turns Wake into an alarm at 07:00, earlier than
        // Gym's 09:28 wake-up.
        wake.enabled = true;
        ScheduleNotificationService.initService(app, new CalendarDate());
        // Still one alarm: the earlier 07:00 alarm clock replaces the reminder alarm instead of
        // adding a second one.
        assertEquals(1, alarms().getScheduledAlarms().size());
        a = alarms().getNextScheduledAlarm();
        assertEquals(tomorrowAt(7, 0), a.getAlarmClockInfo().getTriggerTime() / 1000 * 1000);
        // The alarm clock's show intent opens the editor with "auxiliary" and the date-and-title
        // key, as a tap on the notification's first action would.
        Intent show = shadowOf(a.getAlarmClockInfo().getShowIntent()).getSavedIntent();
        assertEquals(SchedulingEditorActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("auxiliary", show.getStringExtra("action"));
        Calendar t = tomorrow;
        assertEquals(String.format("%d%02d%02dWake", t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH)), show.getStringExtra("schedule"));

        // Nothing left to remind of: the alarm is cancelled.
        store.removeDate(app, wake);
        // With Wake removed, Gym is the only entry left at index 0.
        store.removeDate(app, store.getDates().get(0));
        ScheduleNotificationService.initService(app, new CalendarDate());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void reminderAlarmPostsNotificationShowsOverlayAndReArms() {
        // Overlay turned on so the banner check below has something to find.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("overlay", true).commit();
        DailyRule daily = new DailyRule();
        daily.setStartDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        daily.setTime(10, 0);
        // Daily Gym from tomorrow at 10:00 with a 30-minute reminder; Lunch at 12:00 with offset 0
        // reminds at 12:00 itself.
        Schedule gym = schedule("Gym", daily, 30);
        gym.note = "Bring shoes";
        schedule("Lunch", onceTomorrow(12, 0), 0);
        ScheduleNotificationService.initService(app, new CalendarDate());

        // Fires the 09:28 alarm whose extra says 09:30; only Gym is due then, so one notification
        // is expected.
        fireAlarm();

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(NotificationChannels.SCHEDULES_CHANNEL_ID, n.getChannelId());
        String title = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        // The optional " AM" lets the check pass in both 12-hour and 24-hour time formats.
        assertTrue(title, title.matches("10:00( AM)? Gym"));
        assertEquals("Bring shoes", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Move this date", n.actions[0].title.toString());
        assertEquals("Not on this day", n.actions[1].title.toString());
        // actions[1] is "Not on this day"; its intent carries "exception" and tomorrow's day,
        // which NotificationActionsTest feeds to the editor.
        Intent exception = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        assertEquals("exception", exception.getStringExtra("action"));
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH), exception.getIntExtra("day", 0));

        // The overlay banner, on the main thread; a tap removes it and opens NotificationActivity.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The banner is the only window view, and its name field shows the notification's title.
        assertEquals(1, wm.getViews().size());
        View banner = wm.getViews().get(0);
        assertEquals(title, ((TextView) banner.findViewById(R.id.name)).getText().toString());
        banner.performClick();
        assertTrue(wm.getViews().isEmpty());
        assertEquals(NotificationActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Re-armed from the next minute on: the next reminder is Lunch's (Gym's next day is not
        // searched while its 10:00 occurrence is pending).
        assertEquals(tomorrowAt(11, 58), alarms().peekNextScheduledAlarm().triggerAtTime / 1000 * 1000);
    }

    @Test
    public void oneTimeReminderOffersRescheduleAndAlarmOpensAlarmScreen() {
        // Dentist at 08:00 with a 60-minute reminder gives 07:00, the same minute as Wake's alarm.
        schedule("Dentist", onceTomorrow(8, 0), 60);
        Schedule wake = schedule("Wake", onceTomorrow(7, 0));
        wake.enabled = true;
        // A run without the alarm's extra looks at the current minute, where nothing is due.
        Intent now = new Intent(app, ScheduleBroadcastReceiver.class);
        // Intent without "scheduled"; the service checks the current minute, finds nothing due and
        // posts nothing.
        Robolectric.buildService(ScheduleNotificationService.class, now).create().get().onHandleWork(now);
        assertTrue(notifications().isEmpty());

        ScheduleNotificationService.initService(app, new CalendarDate());
        // One fired alarm handles both, the reminder and the alarm of the same minute.
        fireAlarm();   // 07:00: the reminder of Dentist and the alarm of Wake
        Notification n = notifications().get(0);
        // A one-time schedule offers "Reschedule" and "Delete" instead of "Move this date" and
        // "Not on this day".
        assertEquals("Reschedule", n.actions[0].title.toString());
        assertEquals("Delete", n.actions[1].title.toString());
        // The alarm is handed to alarmNotifier as Wake itself, and NotificationActivity is started
        // to show it.
        assertSame(wake, store.alarmNotifier.event);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), started.getComponent().getClassName());
        // The overlay preference is off.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertTrue(wm.getViews().isEmpty());
    }

    @Test
    public void reminderOffsetsAndDueMinute() {
        Schedule s = new Schedule(app);
        s.addRule(onceTomorrow(10, 0));
        // Offsets 60, 5 and 30 give reminders at 09:00, 09:55 and 09:30; the order of adding does
        // not matter.
        s.addReminderOffset(60);
        s.addReminderOffset(5);
        s.addReminderOffset(30);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(tomorrowAt(9, 20));
        // Searched from 09:20, 09:00 is already past, so the next reminder is 09:30 rather than
        // 09:55.
        Occurrence r = s.findReminder(new CalendarDate(c.getTime()));
        assertEquals(tomorrowAt(9, 30), r.time.toDate().getTime());
        CalendarDate due = new CalendarDate(r.time);
        assertTrue(s.isReminderDue(due));
        // After setLastCheck at the due minute the same minute is no longer due, so one reminder
        // posts once.
        s.setLastCheck(due);
        assertFalse(s.isReminderDue(due));
        CalendarDate later = new CalendarDate(due);
        later.addMinutes(1);
        // One minute later, 09:31, nothing is due either.
        assertFalse(s.isReminderDue(later));
    }

    @Test
    public void nearReminderIsNotShiftedAndAlarmWinsATie() {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 20);
        soon.set(Calendar.SECOND, 0);
        soon.set(Calendar.MILLISECOND, 0);
        // Rounds the minute down to a multiple of 5, e.g. 14:03 plus 20 gives 14:23, rounded to
        // 14:20; the occurrence lies 16 to 20 minutes ahead.
        int m = soon.get(Calendar.MINUTE) - soon.get(Calendar.MINUTE) % 5;
        soon.set(Calendar.MINUTE, m);
        OnceRule rule = new OnceRule(soon.get(Calendar.YEAR), soon.get(Calendar.MONTH) + 1, soon.get(Calendar.DAY_OF_MONTH), soon.get(Calendar.HOUR_OF_DAY), m);
        // A reminder 5 minutes before lands 11 to 15 minutes ahead, inside 15 minutes, so no
        // 2-minute lead is applied.
        Schedule call = schedule("Call", rule, 5);   // reminder 11-15 minutes ahead
        ScheduleNotificationService.initService(app, new CalendarDate());
        // The trigger is the reminder minute itself, soon minus 5 minutes.
        assertEquals(soon.getTimeInMillis() - 5 * 60000L, alarms().peekNextScheduledAlarm().triggerAtTime / 1000 * 1000);

        call.enabled = true;
        // With the alarm enabled and also 5 minutes early, alarm and reminder share a minute; the
        // armed alarm is the alarm clock, so the alarm wins.
        call.offsetMinutes = 5;
        ScheduleNotificationService.initService(app, new CalendarDate());
        assertEquals(soon.getTimeInMillis() - 5 * 60000L, alarms().peekNextScheduledAlarm().getAlarmClockInfo().getTriggerTime() / 1000 * 1000);
    }

    @Test
    public void expiredOccurrenceWithoutStartDateBecomesOneTimeSchedule() throws Exception {
        // combineSameNames off so the rescued entry is added as its own schedule.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("combineSameNames", false).commit();
        MonthlyRule monthly = new MonthlyRule();
        // Monthly on the 15th at 10:00 without a start date; Gas is a copy that gets a start date.
        monthly.setDayOfMonth(15);
        monthly.setTime(10, 0);
        Schedule rent = schedule("Rent", monthly);
        MonthlyRule started = (MonthlyRule) monthly.copy();
        started.setStartDate(2024, 1, 1);
        Schedule gas = schedule("Gas", started);
        rent.findOccurrence(new CalendarDate(2024, 3, 1));
        // Searching from the 1st caches each schedule's occurrence on the 15th of that month.
        gas.findOccurrence(new CalendarDate(2024, 3, 1));

        // On the 20th that cached occurrence has passed; only Rent, the one without a start date,
        // is turned into a one-time schedule.
        ScheduleNotificationService.RescueExpiredSchedules(app, new CalendarDate(2024, 3, 20));

        List<Schedule> all = store.getDates();
        // 3 = Rent, Gas and the rescued one-time copy, appended last.
        assertEquals(3, all.size());
        Schedule rescued = all.get(2);
        assertEquals("Rent", rescued.title);
        assertEquals(OnceRule.class, rescued.rules.get(0).getClass());
        assertEquals(new CalendarDate(2024, 3, 15, 10, 0, 0), ((OnceRule) rescued.rules.get(0)).getDate());
        // Rent's cached occurrence is cleared so it looks for the next one.
        assertNull(rent.getCachedOccurrence());
        TestSupport.resetStore();
        // The reload still finds three schedules, so the rescue was saved.
        assertEquals(3, CalendarStore.getInstance(app).getDates().size());
    }
}
