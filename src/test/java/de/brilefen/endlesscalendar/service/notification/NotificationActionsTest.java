/*
 * Robolectric tests of how SchedulingEditorActivity handles the reminder notification's
 * "exception" and "auxiliary" actions for a schedule that occurs tomorrow. setUp turns tomorrow
 * into y, a 1-based m and d, which both the stored rules and the intent extras use. tap posts an
 * empty notification under the id the activity is expected to cancel, builds the intent, starts
 * the activity through setup and checks that the notification is gone. The tests then read the
 * changed Schedule and, after a store reset, the saved copy.
 */
package de.brilefen.endlesscalendar.service.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.recurrence.DailyRule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.Rule;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The reminder notification's two actions, as the editor handles them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {

    private Application app;
    private Calendar tomorrow;
    /**
     * Tomorrow's date with a 1-based month; the schedule key and the day extras are built from
     * these.
     */
    private int y, m, d;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        app = RuntimeEnvironment.getApplication();
        tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        y = tomorrow.get(Calendar.YEAR);
        m = tomorrow.get(Calendar.MONTH) + 1;
        d = tomorrow.get(Calendar.DAY_OF_MONTH);
    }

    private Schedule store(String title, Rule rule) {
        Schedule s = new Schedule(app);
        s.title = title;
        s.addRule(rule);
        // Saved with addAndSaveDate, so a reload after TestSupport.resetStore sees the changes the
        // activity made.
        CalendarStore.getInstance(app).addAndSaveDate(app, s);
        return s;
    }

    private DailyRule dailyFromTomorrow() {
        DailyRule daily = new DailyRule();
        // Starting the daily rule tomorrow at 10:00 makes tomorrow its first occurrence, the day
        // the actions refer to.
        daily.setStartDate(y, m, d);
        daily.setTime(10, 0);
        return daily;
    }

    /** The action's intent as ScheduleNotificationService builds it, with the notification still showing. */
    private SchedulingEditorActivity tap(String action, String title) {
        // The key is year, zero-padded month, zero-padded day and title; month 3, day 7 and Gym
        // give the year followed by 0307Gym.
        String key = String.format("%d%02d%02d%s", y, m, d, title);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is key.hashCode(), so the activity has to cancel that id for the
        // check at the end of tap to pass.
        nm.notify(key.hashCode(), new Notification());
        Intent i = new Intent(app, SchedulingEditorActivity.class);
        i.putExtra("action", action);
        i.putExtra("schedule", key);
        // planindex 0 points at the schedule's first and only rule.
        i.putExtra("planindex", 0);
        i.putExtra("year", y);
        i.putExtra("month", m);
        i.putExtra("day", d);
        SchedulingEditorActivity a = Robolectric.buildActivity(SchedulingEditorActivity.class, i).setup().get();
        assertEquals(0, shadowOf(nm).size());
        return a;
    }

    @Test
    public void notThisDayExcludesTheDayAndCloses() throws Exception {
        Schedule gym = store("Gym", dailyFromTomorrow());
        SchedulingEditorActivity a = tap("exception", "Gym");
        // "exception" on a recurring schedule finishes the activity at once and reports with a
        // toast.
        assertTrue(a.isFinishing());
        assertEquals("Gym: Not on this day", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gym.rules.size());
        // The day is added to the daily rule's excludedDates instead of a new rule being created.
        assertEquals(new CalendarDate(y, m, d), gym.rules.get(0).excludedDates.get(0));
        TestSupport.resetStore();
        // After reloading, the exclusion is still there, so it was saved.
        assertEquals(1, CalendarStore.getInstance(app).getDates().get(0).rules.get(0).excludedDates.size());
    }

    @Test
    public void moveThisDateAddsAOneTimeRuleOnThatDay() throws Exception {
        Schedule gym = store("Gym", dailyFromTomorrow());
        SchedulingEditorActivity a = tap("auxiliary", "Gym");
        // "auxiliary" keeps the editor open so the moved date can be edited.
        assertFalse(a.isFinishing());
        assertEquals(2, gym.rules.size());
        OnceRule moved = (OnceRule) gym.rules.get(1);
        // The new OnceRule keeps the original day and 10:00, while the daily rule excludes that
        // day, so the date is not shown twice.
        assertEquals(new CalendarDate(y, m, d, 10, 0, 0), moved.getDate());
        assertEquals(1, gym.rules.get(0).excludedDates.size());
        TestSupport.resetStore();
        assertEquals(2, CalendarStore.getInstance(app).getDates().get(0).rules.size());
    }

    @Test
    public void oneTimeScheduleAsksToDelete() {
        Schedule dentist = store("Dentist", new OnceRule(y, m, d, 8, 0));
        SchedulingEditorActivity a = tap("exception", "Dentist");
        // For a one-time schedule, "exception" asks in a dialog instead of finishing, and the rule
        // gets no exclusion.
        assertFalse(a.isFinishing());
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(dentist.rules.get(0).excludedDates.isEmpty());
    }
}
