/*
 * Robolectric tests of the daily notification run and of arming its daily alarm. Events are put
 * straight into the store's live lists, dated relative to the current day through day and at, so
 * the expected notifications hold on any run date. runDailyAlarm hands the alarm intent to
 * DailyBroadcastReceiver and then calls the service's onHandleWork itself. posted reads back every
 * posted notification keyed by title, so two notifications with the same title would count as one
 * in the map.
 */
package de.brilefen.endlesscalendar.service.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset store, because the counts asserted below would otherwise
        // include entries left by another test.
        TestSupport.resetStore();
        app = RuntimeEnvironment.getApplication();
    }

    /** Calendar of today plus days. */
    private static Calendar day(int days) {
        // Calendar.add carries over month and year ends, so day(3) on the 30th of a 31-day month
        // lands on the 2nd of the next month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /**
     * Calendar.MONTH is 0-based and the event fields are 1-based, hence the +1. The same object is
     * returned so creation and setup fit in one expression.
     */
    private static <T extends Event> T at(T e, String title, Calendar c, int year) {
        e.title = title;
        e.birthYear = year;
        e.birthMonth = c.get(Calendar.MONTH) + 1;
        e.birthDay = c.get(Calendar.DAY_OF_MONTH);
        return e;
    }

    /** Posted notifications: title -> {text, channel}. */
    private Map<String, String[]> posted() {
        Map<String, String[]> m = new HashMap<>();
        // Each notification becomes title -> {text, channel id}; a later notification with an
        // equal title replaces the earlier entry.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            m.put(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)),
                    new String[]{String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)), n.getChannelId()});
        return m;
    }

    /** The daily alarm's broadcast goes to DailyBroadcastReceiver, which enqueues the job; the job's work runs through the service controller. */
    private void runDailyAlarm() {
        Intent alarm = new Intent(app, DailyBroadcastReceiver.class);
        new DailyBroadcastReceiver().onReceive(app, alarm);
        // onHandleWork is called directly on the built service, so the job's work runs
        // synchronously here instead of through the job scheduler.
        DailyNotificationService service = Robolectric.buildService(DailyNotificationService.class, alarm).create().get();
        service.onHandleWork(alarm);
    }

    @Test
    public void dailyAlarmPostsTodaysNotifications() throws Exception {
        CalendarStore store = CalendarStore.getInstance(app);
        int year = day(0).get(Calendar.YEAR);
        List<RangeEvent> dates = store.getCustomDates();
        RangeEvent today = at(new RangeEvent(), "Anniversary", day(0), 2001);
        // daysBefore 0 with the date today: expected as "Today: Anniversary" with the text
        // "Special days".
        today.daysBefore = 0;
        dates.add(today);
        RangeEvent soon = at(new RangeEvent(), "Exam", day(3), 2001);
        // Due in 3 days with a lead of 3 days, so it falls in today's window and is expected with
        // the text "in 3 days".
        soon.daysBefore = 3;
        dates.add(soon);
        RangeEvent hidden = at(new RangeEvent(), "Hidden", day(0), 2001);
        hidden.daysBefore = 0;
        // Not visible: expected to post nothing even though it is due today.
        hidden.visible = false;
        dates.add(hidden);
        RangeEvent oldRange = at(new RangeEvent(), "Old trip", day(0), year - 1);
        oldRange.daysBefore = 0;
        // A range dated in last year is expected to be skipped, while the same range in the
        // current year (Trip) posts "Vacation".
        oldRange.isRange = true;
        dates.add(oldRange);
        RangeEvent trip = at(new RangeEvent(), "Trip", day(0), year);
        trip.daysBefore = 0;
        trip.isRange = true;
        dates.add(trip);

        List<Event> people = store.getBirthdays();
        Event anna = at(new Event(), "Anna", day(2), 1980);
        anna.daysBefore = 2;
        people.add(anna);
        Event bob = at(new Event(), "Bob", day(0), 1990);
        bob.daysBefore = 0;
        people.add(bob);
        Event carl = at(new Event(), "Carl", day(40), 1930);
        carl.daysBefore = 0;
        // Carl's birthday is 40 days away, but his death day falls today two years ago, so the
        // expected notification is the one titled by formatTitle(year, true) with the text
        // "today".
        carl.deathYear = year - 2;
        carl.deathMonth = day(0).get(Calendar.MONTH) + 1;
        carl.deathDay = day(0).get(Calendar.DAY_OF_MONTH);
        people.add(carl);

        // An expired one-time schedule is cleaned out when deleteOld >= 0.
        AppSettings.setDeleteOld(app, 2);
        Schedule old = new Schedule(app);
        old.title = "Dentist";
        Calendar past = day(-10);
        old.addRule(new OnceRule(past.get(Calendar.YEAR), past.get(Calendar.MONTH) + 1, past.get(Calendar.DAY_OF_MONTH), 9, 0));
        // addAndSaveDate stores the schedule so the run sees it; deleteOld 2 and a date 10 days
        // back make it expected to be removed.
        store.addAndSaveDate(app, old);
        // The daily flag must be false before the run so the later true is caused by it.
        assertFalse(AppSettings.isDailyNotifiedToday(app));

        runDailyAlarm();

        Map<String, String[]> p = posted();
        assertArrayEquals(new String[]{"Special days", NotificationChannels.CUSTOMDAYS_CHANNEL_ID}, p.get("Today: Anniversary"));
        assertArrayEquals(new String[]{"in 3 days", NotificationChannels.CUSTOMDAYS_CHANNEL_ID}, p.get("Exam"));
        assertArrayEquals(new String[]{"Vacation", NotificationChannels.CUSTOMDAYS_CHANNEL_ID}, p.get("Today: Trip"));
        assertNull(p.get("Today: Hidden"));
        assertNull(p.get("Today: Old trip"));
        assertArrayEquals(new String[]{"in 2 days", NotificationChannels.BIRTHDAYS_CHANNEL_ID}, p.get("Birthday of Anna"));
        assertArrayEquals(new String[]{"Bob has a birthday today", NotificationChannels.BIRTHDAYS_CHANNEL_ID}, p.get("Birthday of Bob"));
        assertArrayEquals(new String[]{"today", NotificationChannels.BIRTHDAYS_CHANNEL_ID}, p.get(carl.formatTitle(year, true)));
        // Important holidays of today and tomorrow, if the run date has any.
        int holidays = 0;
        Calendar tomorrow = day(1);
        // Important holidays are counted for today and tomorrow from the current year's list; each
        // is expected as one notification on the holidays channel.
        for (CalendarEntry h : Holidays.getHolidays(year, app, false))
            if (h.important && (h.month == day(0).get(Calendar.MONTH) + 1 && h.day == day(0).get(Calendar.DAY_OF_MONTH)
                    || h.month == tomorrow.get(Calendar.MONTH) + 1 && h.day == tomorrow.get(Calendar.DAY_OF_MONTH)))
                holidays++;
        int onHolidayChannel = 0;
        for (String[] v : p.values()) if (NotificationChannels.HOLIDAYS_CHANNEL_ID.equals(v[1])) onHolidayChannel++;
        assertEquals(holidays, onHolidayChannel);
        // 6 = Anniversary, Exam, Trip, Anna, Bob and Carl; Hidden and Old trip add nothing.
        assertEquals(6 + holidays, p.size());

        assertTrue(AppSettings.isDailyNotifiedToday(app));
        // The expired one-time Dentist schedule was the only dated entry, so the list is empty
        // after the run.
        assertTrue(store.getDates().isEmpty());
        // Reloading after the reset still shows no dates, so the removal was saved and not only
        // made in memory.
        TestSupport.resetStore();
        assertTrue(CalendarStore.getInstance(app).getDates().isEmpty());
    }

    @Test
    public void initServiceSetsDailyAlarmAtSix() {
        DailyNotificationService.initService(app);
        // initService runs twice but one alarm is expected, so a second call replaces the alarm
        // instead of adding another.
        DailyNotificationService.initService(app);
        ShadowAlarmManager am = shadowOf((android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, am.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm a = am.getNextScheduledAlarm();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(a.triggerAtTime);
        // The first trigger is at 06:00 local time and repeats every INTERVAL_DAY.
        assertEquals(6, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, c.get(Calendar.MINUTE));
        assertEquals(android.app.AlarmManager.INTERVAL_DAY, a.interval);
        // The pending intent's saved broadcast targets DailyBroadcastReceiver, the same entry
        // point runDailyAlarm uses.
        assertEquals(DailyBroadcastReceiver.class.getName(), shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
    }
}
