/*
 * Robolectric tests that fill the CalendarStore singleton, write it with saveAll, then call
 * TestSupport.resetStore so the next getInstance must build a new store from what was written.
 * They compare the reloaded items mostly through CalendarCodec's format methods. They cover a full
 * round trip of birthdays, custom dates, schedules and holiday flags, separator characters inside
 * free text, and how holiday flags override the locale's defaults.
 */
package de.brilefen.endlesscalendar.settings;

import android.app.Application;
import android.net.Uri;

import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.recurrence.DailyRule;
import de.brilefen.endlesscalendar.recurrence.MonthlyRule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.recurrence.YearlyScheduling;
import de.brilefen.endlesscalendar.schedule.model.Attendee;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import static org.junit.Assert.*;

/** The four data files saved through CalendarStore/CalendarCodec come back as they were. */
@RunWith(RobolectricTestRunner.class)
public class CalendarStoreTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        // Reset first so that getInstance below does not hand out a store built by an earlier
        // test.
        TestSupport.resetStore();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void saveAndReloadKeepsAllFourFiles() throws Exception {
        CalendarStore store = CalendarStore.getInstance(app);
        Event died = new Event();
        // A leap-day birth, a death date and non-default contactId, visible and daysBefore values,
        // so a field lost on reload changes the formatted text compared below.
        died.title = "Grandpa"; died.birthYear = 1920; died.birthMonth = 2; died.birthDay = 29;
        died.deathYear = 2001; died.deathMonth = 11; died.deathDay = 3; died.alsoShowBirthday = true;
        died.contactId = 42L; died.visible = false; died.daysBefore = 5;
        Event plain = new Event();
        plain.title = "Anna"; plain.birthYear = 1980; plain.birthMonth = 5; plain.birthDay = 12;
        store.getBirthdays().add(died);
        store.getBirthdays().add(plain);

        RangeEvent once = new RangeEvent();
        once.title = "Wedding day"; once.birthYear = 2010; once.birthMonth = 6; once.birthDay = 19; once.colorIndex = 3;
        RangeEvent range = new RangeEvent();
        range.title = "Holiday trip"; range.birthYear = 2030; range.birthMonth = 7; range.birthDay = 1;
        range.isRange = true; range.endYear = 2030; range.endMonth = 7; range.endDay = 14; range.daysBefore = 2; range.visible = false;
        store.getCustomDates().add(once);
        store.getCustomDates().add(range);

        Schedule s = new Schedule(app);
        s.title = "Club";
        s.note = "bring shoes\nand water";
        s.addReminderOffset(15);
        s.addReminderOffset(60);
        OnceRule o = new OnceRule(2031, 3, 4, 18, 30);
        o.durationMinutes = 45;
        DailyRule d = new DailyRule();
        d.setDayStep(3);
        d.setStartDate(2030, 1, 1);
        d.setEndDate(2030, 12, 31);
        d.excludedDates.add(new CalendarDate(2030, 1, 4));
        d.excludedDates.add(new CalendarDate(2030, 1, 7));
        WeeklyRule w = new WeeklyRule();
        w.setWeekInterval(2);
        w.setDayActive(1, true);
        w.setDayActive(4, true);
        w.setTime(7, 15);
        MonthlyRule m = new MonthlyRule();
        m.setModeWeekday();
        m.setWeekday(3);
        m.setOrdinal(2);
        m.setMonthActive(5, false);
        YearlyScheduling y = new YearlyScheduling();
        y.setInterval(4);
        y.durationMinutes = -1;
        // The rules are added in the order Once, Daily, Weekly, Monthly, Yearly; the index checks
        // after reloading (0 is Once, 1 is Daily, 4 is Yearly) depend on that order being kept.
        for (de.brilefen.endlesscalendar.recurrence.Rule r : new de.brilefen.endlesscalendar.recurrence.Rule[] {o, d, w, m, y}) s.addRule(r);
        s.attendees.add(new Attendee(7, "Bob", "bob@example.org"));
        // A null id and an empty email cover empty attendee fields.
        s.attendees.add(new Attendee(null, "Carl", ""));
        s.soundUri = Uri.parse("content://images/1");
        s.ringtoneUri = Uri.parse("content://ringtones/2");
        s.iconIndex = 2; s.colorIndex = 3; s.enabled = true; s.skipHolidays = true; s.offsetMinutes = 10; s.visible = false;
        store.addDate(app, s);
        store.putHolidayEnabled("de", "niko", true);
        store.putHolidayEnabled("", "newyear", false);
        store.saveAll(app);
        // Formatted before the reset, so it reflects the in-memory schedule rather than anything
        // read back.
        String saved = CalendarCodec.formatCalendar(s);

        TestSupport.resetStore();
        CalendarStore again = CalendarStore.getInstance(app);
        // A different instance shows that the data below came from loading, not from the cached
        // store.
        assertNotSame(store, again);
        assertEquals(2, again.getBirthdays().size());
        assertEquals(CalendarCodec.formatBase(died), CalendarCodec.formatBase(again.getBirthdays().get(0)));
        assertEquals(CalendarCodec.formatBase(plain), CalendarCodec.formatBase(again.getBirthdays().get(1)));
        // The death date is packed as year*10000 + month*100 + day: 2001*10000 + 1103 = 20011103,
        // whereas swapped month and day would give 20010311.
        assertEquals(2001 * 10000 + 1103, again.getBirthdays().get(0).deathYear * 10000 + again.getBirthdays().get(0).deathMonth * 100 + again.getBirthdays().get(0).deathDay);
        assertEquals(2, again.getCustomDates().size());
        assertEquals(CalendarCodec.formatEvent(once), CalendarCodec.formatEvent(again.getCustomDates().get(0)));
        assertEquals(CalendarCodec.formatEvent(range), CalendarCodec.formatEvent(again.getCustomDates().get(1)));

        assertEquals(1, again.getDates().size());
        Schedule t = again.getDates().get(0);
        assertEquals(saved, CalendarCodec.formatCalendar(t));
        // the formatted record holds every field: rule types, exclusions, attendees, reminders, note
        assertEquals("bring shoes\nand water", t.note);
        assertTrue(t.rules.get(0) instanceof OnceRule && t.rules.get(4) instanceof YearlyScheduling);
        // CalendarDate is compared by equals; index 1 is the daily rule, and its second exclusion
        // is 2030-01-07.
        assertEquals(new CalendarDate(2030, 1, 7), t.rules.get(1).excludedDates.get(1));
        assertEquals("bob@example.org", t.attendees.get(0).email);

        assertTrue(again.isHolidayEnabled("de", "niko"));
        // The flag stored under an empty country reads back as false.
        assertFalse(again.isHolidayEnabled("", "newyear"));
    }

    @Test
    public void separatorsInATitleANoteOrAnAttendeeNameDoNotShiftTheFields() throws Exception {
        Schedule s = new Schedule(app);
        s.title = "Club; gym";
        s.note = "shoes; water";
        s.addRule(new OnceRule(2031, 3, 4, 18, 30));
        s.attendees.add(new Attendee(7, "Doe, Jane", "jane@example.org"));
        s.offsetMinutes = 10;
        CalendarStore.getInstance(app).addDate(app, s);
        RangeEvent trip = new RangeEvent();
        trip.title = "Trip; Rome"; trip.birthYear = 2031; trip.birthMonth = 5; trip.birthDay = 1; trip.colorIndex = 2;
        CalendarStore.getInstance(app).getCustomDates().add(trip);
        CalendarStore.getInstance(app).saveAll(app);

        TestSupport.resetStore();
        // On reload the semicolon comes back as a comma, and colorIndex 2, which follows the
        // title, is still read correctly, so the field split did not move.
        assertEquals("Trip, Rome", CalendarStore.getInstance(app).getCustomDates().get(0).title);
        assertEquals(2, CalendarStore.getInstance(app).getCustomDates().get(0).colorIndex);
        Schedule t = CalendarStore.getInstance(app).getDates().get(0);
        assertEquals("Club, gym", t.title);
        assertEquals("shoes, water", t.note);
        assertEquals(10, t.offsetMinutes);
        // The comma in "Doe, Jane" did not split the record into two attendees, and the email
        // after the name stays in its place.
        assertEquals(1, t.attendees.size());
        assertEquals("jane@example.org", t.attendees.get(0).email);
    }

    @Test
    public void holidayFlagsWinOverTheLocaleAndBadRecordsAreSkipped() throws Exception {
        CalendarStore store = CalendarStore.getInstance(app);
        // no flag: holidays without a country and those of the locale's country (en-US here)
        assertTrue(store.isHolidayEnabled("", "christmas"));
        assertTrue(store.isHolidayEnabled("us", "thanksgiving"));
        // "de" is not the locale's country, so without a flag this holiday is off.
        assertFalse(store.isHolidayEnabled("de", "einheit"));
        // Mode 0 is Context.MODE_PRIVATE, which replaces the file; it is written before the reset
        // so that the new store reads it.
        try (FileOutputStream out = app.openFileOutput("holiday.dat", 0)) {
            // Records are country_key;flag joined by "|". "broken" has no flag part and is
            // expected to be ignored, while "_christmas;x" is expected to switch christmas off, so
            // a flag other than 1 counts as off.
            out.write("us_thanksgiving;0|broken|de_einheit;1|_christmas;x|".getBytes());
        }
        TestSupport.resetStore();
        store = CalendarStore.getInstance(app);
        assertFalse(store.isHolidayEnabled("us", "thanksgiving"));
        assertTrue(store.isHolidayEnabled("de", "einheit"));
        assertFalse(store.isHolidayEnabled("", "christmas"));
        // labor has no record, so it falls back to the locale rule, which turns it on for us.
        assertTrue(store.isHolidayEnabled("us", "labor"));
    }
}
