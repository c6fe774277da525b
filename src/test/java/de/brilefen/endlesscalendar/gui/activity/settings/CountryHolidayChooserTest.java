/*
 * Checks the country holiday chooser. A master list of countries drives a detail list of that
 * country's holidays, and each row has a name, a sample date and a check box. The store's year is
 * fixed at 2026, so the rows and the list from Holidays.getHolidays use the same year. Choices are
 * checked after the activity is paused and stopped and the store is reset, so the assertions read
 * what was saved and loaded again.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Countries, their holidays with a sample date and a check box, check/uncheck all, saved to holiday.dat. */
@RunWith(RobolectricTestRunner.class)
public class CountryHolidayChooserTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        Holidays.reset();
        app = RuntimeEnvironment.getApplication();
        // Fixed at 2026 so that sample dates in the rows and enabledTitles below refer to the same
        // year.
        CalendarStore.getInstance(app).year = 2026;
    }

    /**
     * Drains the looper first, because the detail list is filled after the country tap, then takes
     * the list inside the detail pane.
     */
    static ListView holidayList(CountryHolidayChooserActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) a.findViewById(R.id.detail).findViewById(R.id.list);
    }

    /** The row the list shows for a position, built by the app's adapter. */
    static View row(ListView lv, int pos) {
        // Passing no recycled view makes the adapter build a fresh row from its current data.
        // After check-all or uncheck-all, the boxes therefore reflect the adapter state without a
        // layout pass.
        return lv.getAdapter().getView(pos, null, lv);
    }

    /**
     * Collects the titles Holidays.getHolidays returns for 2026, with false passed as given. The
     * tests use these titles to see which holidays are switched on.
     */
    static List<String> enabledTitles() {
        List<String> r = new ArrayList<>();
        for (CalendarEntry e : Holidays.getHolidays(2026, RuntimeEnvironment.getApplication(), false)) r.add(e.title);
        return r;
    }

    @Test
    public void chooseGermanHolidaysAndSaveThem() throws Exception {
        ActivityController<CountryHolidayChooserActivity> c = Robolectric.buildActivity(CountryHolidayChooserActivity.class).setup();
        CountryHolidayChooserActivity a = c.get();
        LinearLayout countries = a.findViewById(R.id.master).findViewById(R.id.list);
        // There are fourteen countries. Until one is chosen, the toolbar shows the international
        // title.
        assertEquals(14, countries.getChildCount());
        assertEquals(app.getString(R.string.country_international), ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());

        countries.getChildAt(1).performClick();   // Germany
        ListView lv = holidayList(a);
        assertEquals(app.getString(R.string.country_de), ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        ListAdapter ad = lv.getAdapter();
        // Germany lists 8 holidays. Row 2, the unity day, is off by default, so it is not among
        // the titles yet.
        assertEquals(8, ad.getCount());
        View einheit = row(lv, 2);
        assertEquals("Tag dt Einheit", ((TextView) einheit.findViewById(R.id.text)).getText().toString());
        assertEquals("10/3", ((TextView) einheit.findViewById(R.id.date)).getText().toString());
        CheckBox box = einheit.findViewById(R.id.choosen);
        assertFalse(box.isChecked());
        assertFalse(enabledTitles().contains("Tag dt Einheit"));
        // This tick is cleared right away by uncheck-all and then set again by check-all.
        box.performClick();

        shadowOf(a).clickMenuItem(R.id.uncheckall);
        for (int i = 0; i < ad.getCount(); i++) assertFalse(((CheckBox) row(lv, i).findViewById(R.id.choosen)).isChecked());
        shadowOf(a).clickMenuItem(R.id.checkall);
        for (int i = 0; i < ad.getCount(); i++) assertTrue(((CheckBox) row(lv, i).findViewById(R.id.choosen)).isChecked());
        ((CheckBox) row(lv, 5).findViewById(R.id.choosen)).performClick();   // Nikolaus off again

        // Pausing and stopping is where the choices get saved. Resetting the store then makes
        // isHolidayEnabled read them back, keyed by country and holiday key.
        c.pause().stop();
        TestSupport.resetStore();
        assertTrue(CalendarStore.getInstance(app).isHolidayEnabled("de", "einheit"));
        assertFalse(CalendarStore.getInstance(app).isHolidayEnabled("de", "niko"));
        List<String> shown = enabledTitles();
        assertTrue(shown.contains("Tag dt Einheit"));
        assertFalse(shown.contains("Nikolaus"));
    }

    @Test
    public void keyExtraPreselectsTheCountry() throws Exception {
        // The "key" extra opens the US list directly, with no tap on the master list.
        Intent i = new Intent(app, CountryHolidayChooserActivity.class).putExtra("key", "us");
        CountryHolidayChooserActivity a = Robolectric.buildActivity(CountryHolidayChooserActivity.class, i).setup().get();
        ListView lv = holidayList(a);
        assertEquals(app.getString(R.string.country_us), ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(13, lv.getAdapter().getCount());
        assertEquals("Thanksgiving Day", ((TextView) row(lv, 8).findViewById(R.id.text)).getText().toString());
        // Thanksgiving, row 8, is ticked although nothing was chosen, so it is on by default.
        assertTrue(((CheckBox) row(lv, 8).findViewById(R.id.choosen)).isChecked());
    }
}
