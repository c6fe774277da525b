/*
 * Round-trips the link builders through handleUrl. A link built from a schedule, birthday, date or
 * range is handed back to handleUrl, which must start exactly one editor activity carrying the
 * same values, either as intent extras or as the store's selected schedule. Malformed links must
 * return false and start nothing, and a link embedded in surrounding text is still found. Each
 * test starts from a reset store and a plain activity.
 */
package de.brilefen.endlesscalendar.service;

import android.app.Activity;
import android.content.Intent;

import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {

    // Links are opened from HomeActivity, so an activity context starts the editors.
    Activity app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        // Activities started from this activity can be read back from its shadow.
        app = Robolectric.buildActivity(Activity.class).create().get();
    }

    /**
     * Asserts that handleUrl accepts the url and that exactly one activity was started, namely the
     * expected editor, then returns that intent so the caller can check its extras.
     */
    Intent opened(String url, Class<?> editor) {
        assertTrue(url, DeepLinks.handleUrl(app, url));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(editor.getName(), i.getComponent().getClassName());
        // A second started activity would mean the link opened more than one screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        return i;
    }

    // Each built link opens its editor with the same values again; titles keep spaces, umlauts, '&', '+' and '%'.
    @Test
    public void builtLinksOpenTheirEditorsWithTheSameValues() {
        // The accented letter together with '&', '+' and '%' checks that the title survives URL
        // encoding and decoding.
        String title = "Caf\u00e9 & C++ 100%";
        Schedule s = new Schedule(app);
        s.title = title;
        Rule rule = new OnceRule(2031, 3, 7);
        rule.setTime(9, 5);
        rule.durationMinutes = 45;
        s.addRule(rule);
        String link = DeepLinks.scheduleLink(s, new Occurrence(new CalendarDate(2031, 3, 7), 0));
        // The date is written as eight digits yyyyMMdd, the start time as four digits HHmm and the
        // duration in minutes, so 2031-03-07, 09:05 and 45 give d=20310307, s=0905 and e=45.
        assertTrue(link, link.startsWith("http://app.example/schedule?") && link.endsWith("&d=20310307&s=0905&e=45"));
        opened(link, SchedulingEditorActivity.class);
        Schedule got = CalendarStore.getInstance(app).selectedSchedule;
        // The schedule is rebuilt from the link, so the store holds a new object with equal values
        // rather than the original.
        assertNotSame(s, got);
        assertEquals(title, got.title);
        OnceRule r = (OnceRule) got.rules.get(0);
        assertEquals(2031, r.getDate().getYear());
        assertEquals(3, r.getDate().getMonth());
        assertEquals(7, r.getDate().getDayOfMonth());
        assertEquals(9, r.hour);
        assertEquals(5, r.minute);
        assertEquals(45, r.durationMinutes);

        Event e = new Event();
        e.title = title;
        e.birthYear = 1990; e.birthMonth = 4; e.birthDay = 3;
        // The birthday editor receives int extras year, month and day, with the month passed on as
        // given (4 stays 4).
        Intent b = opened(DeepLinks.birthdayLink(e), BirthdayAddActivity.class);
        assertEquals(title, b.getStringExtra("title"));
        assertEquals(1990, b.getIntExtra("year", 0));
        assertEquals(4, b.getIntExtra("month", 0));
        assertEquals(3, b.getIntExtra("day", 0));

        Intent d = opened(DeepLinks.dateLink(e), CustomDateAddActivity.class);
        // A single date opens the same editor as a range but with endDate false; the default of
        // true makes a missing extra fail the check.
        assertFalse(d.getBooleanExtra("endDate", true));
        assertEquals(title, d.getStringExtra("title"));
        assertEquals(1990, d.getIntExtra("year", 0));

        RangeEvent v = new RangeEvent();
        v.title = "Summer";
        v.birthYear = 2031; v.birthMonth = 7; v.birthDay = 2;
        v.endYear = 2031; v.endMonth = 8; v.endDay = 9;
        Intent g = opened(DeepLinks.rangeLink(v), CustomDateAddActivity.class);
        // Here the default of false makes a missing endDate extra fail the check; the end fields
        // arrive as day2, month2 and year2.
        assertTrue(g.getBooleanExtra("endDate", false));
        assertEquals(2, g.getIntExtra("day", 0));
        assertEquals(7, g.getIntExtra("month", 0));
        assertEquals(9, g.getIntExtra("day2", 0));
        assertEquals(8, g.getIntExtra("month2", 0));
        assertEquals(2031, g.getIntExtra("year2", 0));
    }

    // A schedule link without a usable date, a short or non-numeric field, or another address opens nothing.
    @Test
    public void malformedLinksOpenNothing() {
        // Each entry breaks one rule: no date, a date too short, a non-numeric time, a short
        // birthday date, a non-numeric range end, an unknown path and a foreign host.
        String[] bad = {
                "http://app.example/schedule?t=Lunch",
                "http://app.example/schedule?t=Lunch&d=2031",
                "http://app.example/schedule?t=Lunch&d=20310512&s=12x0",
                "http://app.example/birthday?n=Anna&d=1990",
                "http://app.example/range?t=Trip&s=20310702&e=2031AB09",
                "http://app.example/other?t=Lunch&d=20310512",
                "http://elsewhere.example/schedule?t=Lunch&d=20310512"};
        for (String url : bad) {
            assertFalse(url, DeepLinks.handleUrl(app, url));
        }
        // No activity was started and no schedule was selected, so a rejected link leaves no
        // partial state behind.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(CalendarStore.getInstance(app).selectedSchedule);
    }

    // A zero duration reaches the editor as -1 (no end); a link inside a sentence is parsed alone.
    @Test
    public void scheduleLinkDurationAndEmbeddedLink() {
        // The link is cut out of the surrounding words; s=1230 gives 12:30 and e=0 gives a
        // duration of -1.
        opened("Lunch: http://app.example/schedule?t=Lunch&d=20310512&s=1230&e=0 at noon", SchedulingEditorActivity.class);
        Rule r = CalendarStore.getInstance(app).selectedSchedule.rules.get(0);
        assertEquals(-1, r.durationMinutes);
        assertEquals(12, r.hour);
        assertEquals(30, r.minute);
        // Text after a space or a newline is not taken into the last field, as the day and day2
        // values show.
        assertEquals(3, opened("Anna: http://app.example/birthday?n=Anna&d=19900403 !", BirthdayAddActivity.class).getIntExtra("day", 0));
        assertEquals(9, opened("Trip: http://app.example/range?t=Trip&s=20310702&e=20310709\nok", CustomDateAddActivity.class).getIntExtra("day2", 0));
        assertEquals("Exam", opened("Note: http://app.example/date?t=Exam&d=20310512 ok", CustomDateAddActivity.class).getStringExtra("title"));
    }
}
