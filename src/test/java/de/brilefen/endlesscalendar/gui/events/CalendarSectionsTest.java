/*
 * Robolectric tests that drive HomeActivity through the month, timeline and year sections using
 * synthetic taps, swipes and pinches, then check the fields of the shared CalendarStore singleton.
 * setUp resets the store and the static section and year-mode fields before each test. It then
 * seeds a birthday, a plain custom date and a "Course" series that runs daily from 1 to 5 March
 * 2025 at 18:00, and saves them. The gesture helpers and the helpers imported from
 * ListSectionsTest idle the main looper after acting, so the views have updated before a test
 * asserts. Some tests call TestSupport.resetStore again partway through and reopen the store, to
 * check what the actions saved.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.content.*;
import android.graphics.*;
import android.os.SystemClock;
import android.view.*;
import android.widget.ListView;
import de.brilefen.endlesscalendar.*;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.*;
import de.brilefen.endlesscalendar.gui.view.calendar.*;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.recurrence.*;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.*;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static de.brilefen.endlesscalendar.gui.events.ListSectionsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sections 6-8 (month with agenda, timeline, year) and the agenda rows' actions. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSectionsTest {

    Context ctx;
    CalendarStore store;
    /**
     * Kept so tests can inspect its rules after agenda actions change this same object, for
     * example the excludedDates list on its first rule.
     */
    Schedule course;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        // Static fields outlive a single test in the same JVM, so they are reset here; section 6
        // is the month section.
        HomeActivity.selectedSection = 6;
        YearCalendarFragment.mode = YearViewMode.yvNormal;
        ctx = RuntimeEnvironment.getApplication();
        store = CalendarStore.getInstance(ctx);
        // Anna is born on 15 March 1980 and is alive (death 0); Zoo opening on 3 March 1990 is a
        // plain date, not a range.
        store.getBirthdays().add(ListSectionsTest.person("Anna", 15, 3, 1980, 0));
        store.getCustomDates().add(ListSectionsTest.date("Zoo opening", 3, 3, 1990, false, 0, 0, 0));
        // Five occurrences, 1 to 5 March 2025 at 18:00 for 60 minutes, give one agenda row per day
        // in March.
        DailyRule daily = new DailyRule();
        daily.setStartDate(2025, 3, 1);
        daily.setEndDate(2025, 3, 5);
        daily.setTime(18, 0);
        daily.durationMinutes = 60;
        course = new Schedule(ctx);
        course.title = "Course";
        course.addRule(daily);
        store.addDate(ctx, course);
        // Persists the seeded data before any test builds the activity.
        store.saveAll(ctx);
    }

    /**
     * Kept as a field so a test can drive the activity's lifecycle after openMonth returns.
     */
    ActivityController<HomeActivity> controller;

    /** Opens the month section on March 2025 with no day picked. */
    HomeActivity openMonth() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity a = controller.get();
        // The store fields are set after setup but before the navigation click, so the month
        // section reads March 2025; day -1 is the unpicked state.
        store.year = 2025;
        store.month = 3;
        store.day = -1;
        a.findViewById(R.id.navMonthly).performClick();
        settle();
        return a;
    }

    /**
     * Copies the agenda adapter's items in display order; every item is expected to be a
     * CalendarDay.
     */
    public static List<CalendarDay> agenda(HomeActivity a) {
        ListView lv = a.findViewById(R.id.agenda);
        List<CalendarDay> r = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) r.add((CalendarDay) lv.getAdapter().getItem(i));
        return r;
    }

    /**
     * Returns the first row whose title contains the text and whose day matches; fail throws, so
     * the final return is only there to satisfy the compiler.
     */
    public static int rowOf(HomeActivity a, String title, int day) {
        List<CalendarDay> l = agenda(a);
        for (int i = 0; i < l.size(); i++) if (l.get(i).title.contains(title) && l.get(i).day == day) return i;
        fail(title + " not on " + day);
        return -1;
    }

    /**
     * Sends down, a move halfway, and up within 100 ms. Equal start and end points give a tap,
     * different ones a swipe. The extra 200 ms idle after settle lets delayed work finish.
     */
    public static void touch(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        settle();
        // InterruptedException is wrapped because this helper and its callers declare no checked
        // exceptions.
        try { TestSupport.idle(200); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** Taps the cell of a day: row 0 is the weekday header, a week-number column may lead, day 1 sits in the column of its weekday. */
    public static void tapDay(MonthCalendarView cv, int day) {
        LocalDate first = LocalDate.of(cv.year, cv.month, 1);
        boolean sunday = cv.firstDayOfWeek == java.util.Calendar.SUNDAY;
        // Leading empty cells before day 1. March 2025 starts on a Saturday (value 6), so lead is
        // 5 when weeks start on Monday and 6 % 7 = 6 when they start on Sunday.
        int lead = sunday ? first.getDayOfWeek().getValue() % 7 : first.getDayOfWeek().getValue() - 1;
        // Week rows plus the header row; with lead 5, (5 + 31 + 6) / 7 + 1 = 7.
        int rows = (lead + first.lengthOfMonth() + 6) / 7 + 1;
        int cols = AppSettings.isWeekNumbers(cv.getContext()) ? 8 : 7;
        float cw = cv.getWidth() / (float) cols, ch = cv.getHeight() / (float) rows;
        // Day 3 with lead 5 gives pos 7, that is column 0 of week row 1. The +1.5 places y in the
        // middle of grid row 2, below the header. The cols - 7 offset skips the week-number column
        // when there is one.
        int pos = lead + day - 1;
        float x = (pos % 7 + cols - 7 + 0.5f) * cw, y = (pos / 7 + 1.5f) * ch;
        touch(cv, x, y, x, y);
    }

    @Test
    public void monthSectionWheelsDaySelectionSwipesAndToday() {
        HomeActivity a = openMonth();
        MonthCalendarView cv = a.findViewById(R.id.calendarview);
        assertEquals(3, cv.month);
        assertEquals(2025, cv.year);
        // With no day picked, the agenda holds all March items; this full count is compared with
        // the filtered agenda below.
        List<CalendarDay> all = agenda(a);
        rowOf(a, "Anna", 15);
        rowOf(a, "Zoo opening", 3);
        for (int d = 1; d <= 5; d++) rowOf(a, "Course", d);

        // Picking day 3 narrows the agenda to that day, which holds at least Zoo opening and
        // Course. Tapping the same day again unpicks it and restores the full list.
        tapDay(cv, 3);
        assertEquals(3, store.day);
        assertEquals(3, cv.day);
        for (CalendarDay c : agenda(a)) assertEquals(3, c.day);
        assertTrue(agenda(a).size() >= 2 && agenda(a).size() < all.size());
        tapDay(cv, 3);
        assertEquals(all.size(), agenda(a).size());

        // A right-to-left drag moves to the next month (April), and the view and store stay in
        // step. Two left-to-right drags then go back to February.
        touch(cv, 300, 100, 100, 100);
        assertEquals(4, cv.month);
        assertEquals(4, store.month);
        touch(cv, 100, 100, 300, 100);
        touch(cv, 100, 100, 300, 100);
        assertEquals(2, cv.month);

        // The today action returns to the current month and year and shows a toast.
        menu(a, R.id.today);
        CalendarDate now = new CalendarDate();
        assertEquals(now.getMonth(), cv.month);
        assertEquals(now.getYear(), store.year);
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDayClearedByATapOutsideTheMonthStaysClearedOnReturn() {
        HomeActivity a = openMonth();
        MonthCalendarView cv = a.findViewById(R.id.calendarview);
        tapDay(cv, 3);
        // Row 0 is the weekday header, so this tap lies outside every day cell and clears the
        // picked day.
        touch(cv, 10, 5, 10, 5);   // the weekday header row
        assertEquals(-1, store.day);
        // Running the activity through stop and restart checks that neither the store nor the
        // redrawn view brings back the cleared day.
        controller.pause().stop().restart().resume();
        settle();
        assertEquals(-1, store.day);
        assertEquals(-1, ((MonthCalendarView) a.findViewById(R.id.calendarview)).day);
    }

    /**
     * Opens the overflow button of an agenda row, then picks the given item from the popup that
     * appears.
     */
    public static void agendaPopup(HomeActivity a, int row, int item) {
        ListView lv = a.findViewById(R.id.agenda);
        row(lv, row).findViewById(R.id.popup_menu).performClick();
        popup(item);
    }

    @Test
    public void agendaRowsOpenEditorsSkipMoveRescheduleAndCopyHoliday() throws Exception {
        HomeActivity a = openMonth();
        ListView lv = a.findViewById(R.id.agenda);
        // Anna is the only stored birthday, and the editor is opened with edit extra 1.
        row(lv, rowOf(a, "Anna", 15)).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(BirthdayAddActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("edit", 0));

        // skip one day: saved at once, the agenda loses that day
        agendaPopup(a, rowOf(a, "Course", 2), R.id.not_this_day);
        // The skip action writes the exclusion into the schedule's first rule right away; no
        // editor is opened.
        assertEquals(new CalendarDate(2025, 3, 2), course.rules.get(0).excludedDates.get(0));
        for (CalendarDay c : agenda(a)) assertFalse(c.title.contains("Course") && c.day == 2);

        // move one day: excluded too, a once rule on that day opens in the editor
        agendaPopup(a, rowOf(a, "Course", 3), R.id.auxiliary_date);
        Intent moved = shadowOf(a).getNextStartedActivity();
        assertEquals(SchedulingEditorActivity.class.getName(), moved.getComponent().getClassName());
        assertEquals(1, moved.getIntExtra("planIndex", -1));
        // The move action adds a OnceRule as rule 1 of the selected schedule. That rule keeps the
        // series time (18:00) and duration (60 minutes) on the moved day, and the editor is opened
        // at planIndex 1. The exclusion count of rule 0 rises to 2.
        Rule once = store.selectedSchedule.rules.get(1);
        assertTrue(once instanceof OnceRule);
        assertEquals(new CalendarDate(2025, 3, 3, 18, 0, 0), ((OnceRule) once).getDate());
        assertEquals(18, once.hour);
        assertEquals(60, once.durationMinutes);
        assertEquals(2, course.rules.get(0).excludedDates.size());

        // Reschedule opens the editor on rule 0 and selects the very same Schedule object as the
        // stored course.
        agendaPopup(a, rowOf(a, "Course", 4), R.id.reschedule);
        assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("planIndex", -1));
        assertSame(course, store.selectedSchedule);

        // Reloading the store shows that the day 2 exclusion was saved, although the test never
        // called a save method after setUp.
        TestSupport.resetStore();
        Rule saved = CalendarStore.getInstance(ctx).getDates().get(0).rules.get(0);
        assertTrue(saved.excludedDates.contains(new CalendarDate(2025, 3, 2)));

        store = CalendarStore.getInstance(ctx);
        int h = -1;
        List<CalendarDay> l = agenda(a);
        // h ends as the index of the last row whose holiday and schedule are both null.
        for (int i = 0; i < l.size(); i++) if (l.get(i).holiday == null && l.get(i).schedule == null) h = i;
        assertTrue("a holiday in March", h >= 0);
        agendaPopup(a, h, R.id.clipboard);
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts text containing the row's title on the system clipboard and confirms with
        // the clipboarded toast.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains(l.get(h).title));
        assertEquals(ctx.getString(R.string.clipboarded), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Simulates a two-finger pinch centred on (150, 300). The second pointer goes down at step 0,
     * its index encoded with ACTION_POINTER_INDEX_SHIFT. Over 11 steps both pointers spread
     * vertically from span from to span to; for example, with 100 to 300, step 5 has span 200 and
     * pointers at y 200 and 400. Pointer 1 lifts after the last step, then the primary pointer
     * lifts.
     */
    static void pinch(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[0].id = 0; pp[1].id = 1;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 300, 0));
        for (int i = 0; i <= 10; i++) {
            float span = from + (to - from) * i / 10f;
            MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            pc[0].x = 150; pc[0].y = 300 - span / 2; pc[1].x = 150; pc[1].y = 300 + span / 2;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i + 10, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
            if (i == 10)
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 150, 300, 0));
        settle();
    }

    @Test
    public void timelineSwipeZoomSlotTapEventTapAndStrip() throws Exception {
        // a coming series: the timeline leaves out cards of schedules with nothing left to come
        CalendarDate soon = new CalendarDate();
        // A daily series starting five days ahead with no end date, so it always has occurrences
        // still to come.
        soon.addDays(5);
        DailyRule r = new DailyRule();
        r.setStartDate(soon.getYear(), soon.getMonth(), soon.getDayOfMonth());
        r.setTime(18, 0);
        r.durationMinutes = 60;
        Schedule lesson = new Schedule(ctx);
        lesson.title = "Lesson";
        lesson.addRule(r);
        store.addDate(ctx, lesson);
        // Harbour day falls on the same day and month, in year 2000, so it appears in that day's
        // whole-day strip.
        store.getCustomDates().add(ListSectionsTest.date("Harbour day", soon.getDayOfMonth(), soon.getMonth(), 2000, false, 0, 0, 0));
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        store.year = soon.getYear();
        store.month = soon.getMonth();
        store.day = soon.getDayOfMonth();
        a.findViewById(R.id.navDaily).performClick();
        settle();
        TestSupport.idle(300);
        // The daily navigation opens section 7, the timeline.
        assertEquals(7, HomeActivity.selectedSection);
        View tl = a.findViewById(R.id.timeline);
        View strip = a.findViewById(R.id.wholeday);

        // the screen shows it: drawing places the cards
        tl.draw(new Canvas(Bitmap.createBitmap(tl.getWidth(), tl.getHeight(), Bitmap.Config.ARGB_8888)));
        // Lesson 18:00-19:00, hour rows from 6 on, one hour = 40 px at zoom 1
        touch(tl, 150, (18 - 6) * 40 + 20, 150, (18 - 6) * 40 + 20);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(SchedulingEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertSame(lesson, store.selectedSchedule);
        assertEquals(0, edit.getIntExtra("planIndex", -1));

        // the 18 px corner at the card's bottom right opens its popup: skip this day, saved at once
        touch(tl, tl.getWidth() - 6, (19 - 6) * 40 - 6, tl.getWidth() - 6, (19 - 6) * 40 - 6);
        popup(R.id.not_this_day);
        assertEquals(soon.getDayOfMonth(), lesson.rules.get(0).excludedDates.get(0).getDayOfMonth());

        // An empty slot at y = 4 * 40 + 20 = 180 lies in the 10:00 row. It stores that hour and
        // day and opens the create dialog.
        touch(tl, 150, (10 - 6) * 40 + 20, 150, (10 - 6) * 40 + 20);
        assertEquals(10, store.hour);
        assertEquals(0, store.minute);
        assertEquals(soon.getDayOfMonth(), store.day);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("create_dialog"));

        // strip: the custom date in its first row
        touch(strip, 150, 30, 150, 30);
        Intent custom = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomDateAddActivity.class.getName(), custom.getComponent().getClassName());
        // Harbour day is the second stored custom date, and its editor is opened with edit extra
        // 2.
        assertEquals(2, custom.getIntExtra("edit", 0));

        // A leftward drag goes one day forward; two rightward drags then land one day before soon.
        // Month is checked too, since the step can cross a month boundary.
        touch(tl, 250, 100, 80, 100);
        CalendarDate next = new CalendarDate(soon);
        next.addDays(1);
        assertEquals(next.getDayOfMonth(), store.day);
        touch(tl, 80, 100, 250, 100);
        touch(tl, 80, 100, 250, 100);
        next.addDays(-2);
        assertEquals(next.getDayOfMonth(), store.day);
        assertEquals(next.getMonth(), store.month);

        // Spreading the fingers from 100 to 300 px raises the saved zoom. The test expects a value
        // above 1.3 and at most 3.
        pinch(tl, 100, 300);
        float zoom = AppSettings.getTimelineZoom(ctx);
        assertTrue("zoom " + zoom, zoom > 1.3f && zoom <= 3f);
        TestSupport.resetStore();
        // After reload, Course is schedule 0 and Lesson is schedule 1, whose single exclusion was
        // saved by the popup action.
        assertEquals(1, CalendarStore.getInstance(ctx).getDates().get(1).rules.get(0).excludedDates.size());
    }

    @Test
    public void yearSectionModesFiltersYearsAndMonthTap() {
        // No store date is set here, so the year view opens on the current year in the once-a-year
        // mode.
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        a.findViewById(R.id.navYearly).performClick();
        settle();
        assertEquals(8, HomeActivity.selectedSection);
        YearCalendarView yv = a.findViewById(R.id.calendarview);
        int now = new CalendarDate().getYear();
        assertEquals(now, yv.year);
        assertEquals(DayType.onceAYear, yv.displayMode);
        menu(a, R.id.next);
        assertEquals(now + 1, yv.year);
        menu(a, R.id.prev);
        menu(a, R.id.prev);
        assertEquals(now - 1, yv.year);

        // toSchedule switches to schedule mode and shows the filter row without changing the year.
        // Tapping icon3 twice sets filter 3 and then clears it to -1.
        a.findViewById(R.id.toSchedule).performClick();
        assertEquals(DayType.schedule, yv.displayMode);
        assertEquals(View.VISIBLE, a.findViewById(R.id.schedulefilter).getVisibility());
        assertEquals(now - 1, yv.year);
        a.findViewById(R.id.icon3).performClick();
        assertEquals(3, yv.scheduleFilter);
        a.findViewById(R.id.icon3).performClick();
        assertEquals(-1, yv.scheduleFilter);
        // toVacation, pressed from schedule mode, switches to event mode and hides the filter row;
        // pressed again, it returns to once-a-year mode. The chosen color button shows "X" while
        // its filter is set.
        a.findViewById(R.id.toVacation).performClick();
        assertEquals(DayType.event, yv.displayMode);
        assertEquals(View.GONE, a.findViewById(R.id.schedulefilter).getVisibility());
        a.findViewById(R.id.color2).performClick();
        assertEquals(2, yv.eventFilter);
        assertEquals("X", ((android.widget.Button) a.findViewById(R.id.color2)).getText().toString());
        a.findViewById(R.id.toVacation).performClick();
        assertEquals(DayType.onceAYear, yv.displayMode);

        // portrait: 3 columns x 4 rows, row 1 column 1 is May
        touch(yv, yv.getWidth() / 2f, yv.getHeight() * 3 / 8f, yv.getWidth() / 2f, yv.getHeight() * 3 / 8f);
        assertEquals(6, HomeActivity.selectedSection);
        assertEquals(5, store.month);
        assertEquals(now - 1, store.year);
    }
}
