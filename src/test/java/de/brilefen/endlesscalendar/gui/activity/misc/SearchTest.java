/*
 * Drives SearchActivity under Robolectric against a store seeded in setUp. The seed holds a
 * birthday, a range event and a one-time schedule, each with the search word in its title or note,
 * plus one birthday that does not match. Each test starts the activity with an ACTION_SEARCH
 * intent and drains the main looper so the result rows are built. It then reads the rows, the help
 * view or the dialogs opened by the menu actions. For delete, rename and colour/icon changes, the
 * test resets the store and reloads it from its files, so the checks cover what was saved and not
 * only the lists in memory.
 */
package de.brilefen.endlesscalendar.gui.activity.misc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Search, bulk actions on the matches, and the query rules. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Obtained after the resets in setUp; the tests add to its lists directly and read them back.
     */
    private CalendarStore store;
    /**
     * party, trip and meeting are the three entries that hold "zebra", in a title or, for the
     * meeting, only in its note.
     */
    private Event party;
    private RangeEvent trip;
    private Schedule meeting;
    /**
     * Computed from the current year, so the trip and the meeting always lie ahead of today,
     * whenever the test runs.
     */
    private final int nextYear = new CalendarDate().getYear() + 1;

    @Before
    public void setUp() throws Exception {
        // Both resets run before getInstance, so the store used below is the one obtained after
        // the reset.
        TestSupport.resetStore();
        Holidays.reset();
        store = CalendarStore.getInstance(RuntimeEnvironment.getApplication());
        party = new Event();
        party.title = "Zebra party";
        // The birth* fields carry the date for every entry type; on the range event they are the
        // start, and end* gives the last day.
        party.birthYear = 1990; party.birthMonth = 3; party.birthDay = 4;
        trip = new RangeEvent();
        trip.title = "Zebra trip";
        // isRange together with the end fields is what later makes the custom date editor receive
        // endDate = true.
        trip.isRange = true;
        trip.birthYear = nextYear; trip.birthMonth = 8; trip.birthDay = 1;
        trip.endYear = nextYear; trip.endMonth = 8; trip.endDay = 9;
        meeting = new Schedule(RuntimeEnvironment.getApplication());
        meeting.title = "Team meeting";
        meeting.note = "bring the zebra slides";
        // Read as year, month, day, hour and minute: 6 May of next year at 10:00. This places the
        // meeting between the birthday and the August trip in the sorted results.
        meeting.addRule(new OnceRule(nextYear, 5, 6, 10, 0));
        Event other = new Event();
        other.title = "Other";
        other.birthYear = 1980; other.birthMonth = 1; other.birthDay = 2;
        store.getBirthdays().add(party);
        store.getBirthdays().add(other);
        store.getCustomDates().add(trip);
        // Unlike the two events, the schedule is not appended to a list; it goes through addDate
        // with a context.
        store.addDate(RuntimeEnvironment.getApplication(), meeting);
    }

    /**
     * Starts the activity the way a search hands it over, with the text in the "query" extra, and
     * runs it through create, start and resume. Draining the main looper lets any posted work
     * finish before the caller reads the rows.
     */
    private SearchActivity search(String query) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        i.setAction(Intent.ACTION_SEARCH);
        i.putExtra("query", query);
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * The container R.id.holiday serves as the result list. This collects each child's title text
     * in display order.
     */
    private static List<String> rowTitles(SearchActivity a) {
        LinearLayout rows = a.findViewById(R.id.holiday);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /**
     * Feeds a query to the activity's search fragment without a new intent and returns its match
     * count. The rows are not read, so only the query rules are checked.
     */
    private int count(SearchActivity a, String query) {
        a.searchFragment.setQuery(query);
        return a.searchFragment.getResultCount();
    }

    @Test
    public void searchListsMatchesByDateAndOpensTheirEditors() {
        // The word hits both "Zebra" titles and the meeting's note. "Other" does not match, so
        // exactly three rows are expected.
        SearchActivity a = search("zebra");
        List<String> titles = rowTitles(a);
        assertEquals(3, titles.size());
        // birthday (no year: first), then the schedule in May, then the range in August
        assertTrue(titles.get(0), titles.get(0).contains("Zebra party"));
        assertTrue(titles.get(1), titles.get(1).contains("Team meeting"));
        assertTrue(titles.get(2), titles.get(2).contains("Zebra trip"));
        // When there are results, the help text is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.help).getVisibility());

        LinearLayout rows = a.findViewById(R.id.holiday);
        // getNextStartedActivity removes the intent it returns, so each check sees only the editor
        // started by the tap just before it.
        rows.getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BirthdayAddActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("edit", -1));
        rows.getChildAt(1).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(SchedulingEditorActivity.class.getName(), next.getComponent().getClassName());
        // A schedule is not put into the intent. The editor gets it through
        // store.selectedSchedule, and it must be the very same object that was seeded.
        assertSame(meeting, store.selectedSchedule);
        rows.getChildAt(2).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomDateAddActivity.class.getName(), next.getComponent().getClassName());
        // endDate = true opens the custom date editor in range mode.
        assertTrue(next.getBooleanExtra("endDate", false));
        assertEquals(1, next.getIntExtra("edit", -1));

        // the year's holidays are found too; a holiday row closes the search for the holiday section
        a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "+year's +eve"));
        assertEquals("[New Year's Eve]", rowTitles(a).toString());
        rows.getChildAt(0).performClick();
        // The holiday row starts no editor. Before the activity finishes, it leaves 1 in
        // store.editIndex.
        assertEquals(1, store.editIndex);
        assertTrue(a.isFinishing());

        // nothing found: the help shows again
        a.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", "unicorn"));
        assertEquals(0, rowTitles(a).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.help).getVisibility());
    }

    @Test
    public void queryRules() {
        SearchActivity a = search("zebra");
        assertEquals(2, count(a, "party trip"));          // plain terms: any of them
        // Worked through: "zebra" hits party, trip and meeting. "-trip" drops the trip and "-team"
        // drops the meeting by its title, which leaves 1.
        assertEquals(1, count(a, "zebra -trip -team"));   // "-": excluded (note counts for schedules)
        assertEquals(1, count(a, "zebra +party"));        // "+": required
        assertEquals(1, count(a, "zebra&trip"));          // a&b = +a +b
        assertEquals(0, count(a, "zebra&unicorn"));
        // With a wildcard the pattern must cover the whole text. Only the two titles that begin
        // with Zebra qualify; the note has the word in the middle, so the count is 2.
        assertEquals(2, count(a, "zebra*"));              // wildcard: whole text
        assertEquals(1, count(a, "z?bra?tri~"));
        assertEquals(2, count(a, "other"));               // "Other" and the holiday "Mother's Day"
        assertEquals(1, count(a, "oth$$"));               // $ a letter: "Other"
        assertEquals(0, count(a, "zebra["));    // invalid pattern matches nothing
    }

    @Test
    public void emptyQueryShowsHelpAndNoRows() {
        SearchActivity a = search("");
        assertEquals(0, rowTitles(a).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.help).getVisibility());
    }

    @Test
    public void deleteMatchesAfterConfirmation() throws Exception {
        SearchActivity a = search("zebra");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The question counts the three current matches.
        assertEquals("Delete 3 entries now?", shadowOf(d).getMessage().toString());
        // Cancelling deletes nothing; both birthdays are still there.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, store.getBirthdays().size());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.remove));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drained so any work posted by the confirm click has run before the rows are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, rowTitles(a).size());
        // saved: a fresh store reads the files without the matches
        TestSupport.resetStore();
        CalendarStore fresh = CalendarStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(1, fresh.getBirthdays().size());
        assertEquals("Other", fresh.getBirthdays().get(0).title);
        assertTrue(fresh.getCustomDates().isEmpty());
        assertTrue(fresh.getDates().isEmpty());
    }

    @Test
    public void renameAllWithPreviewAndConfirmation() throws Exception {
        SearchActivity a = search("zebra");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.rename));
        Dialog input = ShadowDialog.getLatestDialog();
        EditText oldText = input.findViewById(R.id.name);
        // The input dialog's old-text field is prefilled with text holding a matching title. The
        // test narrows it to "Zebra", so only that part of each title is replaced.
        assertTrue(oldText.getText().toString().contains("Zebra party"));
        oldText.setText("Zebra");
        ((EditText) input.findViewById(R.id.rename)).setText("Okapi");
        input.findViewById(R.id.dialogButtonOK).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        String preview = shadowOf(confirm).getMessage().toString();
        // The confirmation shows the new titles before anything is changed.
        assertTrue(preview, preview.contains("Okapi party"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        TestSupport.resetStore();
        CalendarStore fresh = CalendarStore.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("Okapi party", fresh.getBirthdays().get(0).title);
        assertEquals("Okapi trip", fresh.getCustomDates().get(0).title);
        // literal and case-sensitive: the lower-case "zebra" in the note stays
        assertEquals("bring the zebra slides", fresh.getDates().get(0).note);
    }

    @Test
    public void colourAndIconGoToTheMatches() throws Exception {
        SearchActivity a = search("zebra");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.change));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The colour and icon dialog is a DialogFragment looked up by its tag. The looper has to
        // run first so that the fragment transaction is committed.
        Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("color_icon_dialog")).getDialog();
        d.findViewById(R.id.color3).performClick();
        d.findViewById(R.id.icon7).performClick();
        d.findViewById(R.id.btnOK).performClick();

        TestSupport.resetStore();
        CalendarStore fresh = CalendarStore.getInstance(RuntimeEnvironment.getApplication());
        // The schedule keeps the picked colour and icon indices unchanged, 3 and 7.
        assertEquals(3, fresh.getDates().get(0).colorIndex);
        assertEquals(7, fresh.getDates().get(0).iconIndex);
        assertEquals(13, fresh.getCustomDates().get(0).colorIndex); // schedule colour 3 = custom date colour 13
    }
}
