/*
 * Builds a checklist of one country's holidays, each row shown with a sample date from the current
 * calendar year. loadHolidays fills five index-aligned lists (country code, key, display name,
 * enabled flag, seasonal flag) from a hard-coded table chosen by the static country value, and
 * reports a title resource to the listener. onStart runs that load, pairs each row with the
 * holiday entry whose source and title match, formats that entry's date, and hands every row to a
 * HolidayChooserAdapter bound to the list view made in onCreateView. The two options menu items
 * pass true or false to the adapter. The country is read only in loadHolidays, so setCountry has
 * to be called before onStart for a change to show.
 */
package de.brilefen.endlesscalendar.gui.bluetooth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HolidayChooserFragment extends CallbackFragment {

    /**
     * Replaced with a new instance on every onStart; the menu handlers act on whichever instance
     * was built last.
     */
    private HolidayChooserAdapter adapter;
    /**
     * These five lists are parallel: index i in each describes the same row. Every add goes
     * through addHoliday, which keeps their sizes equal so onStart can index all five with the
     * same i.
     */
    private List countryCodes = new ArrayList();
    private List holidayKeys = new ArrayList();
    private List holidayNames = new ArrayList();
    private List enabledFlags = new ArrayList();
    private List seasonalFlags = new ArrayList();
    /**
     * Assigned in onCreateView and given its adapter in onStart, which relies on the fragment
     * lifecycle calling onCreateView first.
     */
    ListView listView;

    /**
     * Static, so the chosen country is shared by every instance of this fragment in the process
     * and outlives any one instance. The empty string selects the international list.
     */
    private static String country = "";

    /**
     * Clearing first makes a repeated onStart rebuild the rows rather than append duplicates. Each
     * branch adds all but its last holiday directly and leaves the last one in the four locals
     * below, which the single addHoliday after the chain appends. A recognized country therefore
     * always yields at least one row; for example, Spain gives Reyes Magos plus Fiesta Nacional,
     * two rows.
     */
    private void loadHolidays() {
        countryCodes.clear();
        holidayKeys.clear();
        holidayNames.clear();
        // The two flag lists run in parallel with the three above, so they are cleared too.
        enabledFlags.clear();
        seasonalFlags.clear();

        // Stays empty for the international branch. onStart compares this value with entry.source,
        // so international rows only match entries whose source is also empty.
        String countryCode = "";

        String holidayKey;
        String holidayName;

        // Boxed Boolean because the raw lists hold objects and onStart casts them back to Boolean.
        Boolean enabledFlag;
        Boolean seasonalFlag;

        if ("".equals(country)) {

            // Each branch first reports its country name resource under the "title" key. The null
            // check lets the rows still load when no listener is attached.
            if (listener != null) listener.onIntegerSelected("title", R.string.country_international);

            // Arguments are country code, key, display name, enabled and seasonal. Names from
            // getString follow the app's resources, while literals such as "Fronleichnam" and
            // "1.Advent" are fixed text. A row only gets a sample date when Holidays yields an
            // entry with exactly that title.
            addHoliday("", "newyear", getResources().getString(R.string.newyear), true, false);
            addHoliday("", "heilige3koenige", getResources().getString(R.string.heiligedreikoenige), true, false);
            addHoliday("", "woman", getResources().getString(R.string.womansday), false, true);
            addHoliday("", "mother", getResources().getString(R.string.mothersday), false, true);
            addHoliday("", "valentine", getResources().getString(R.string.valentine), false, true);
            addHoliday("", "easter0", getResources().getString(R.string.kar), true, false);
            addHoliday("", "easter1", getResources().getString(R.string.ostern1), true, false);
            addHoliday("", "easter2", getResources().getString(R.string.ostern2), true, false);
            addHoliday("", "mai", getResources().getString(R.string.maifeier), true, false);
            addHoliday("", "pfingsten1", getResources().getString(R.string.pfingsten1), true, false);
            addHoliday("", "pfingsten2", getResources().getString(R.string.pfingsten2), true, false);
            addHoliday("", "fronleichnam", "Fronleichnam", true, false);
            addHoliday("", "himmelfahrt", getResources().getString(R.string.himmelfahrt), true, false);
            addHoliday("", "mariahimmel", getResources().getString(R.string.mariahimmel), true, false);
            addHoliday("", "reformation", getResources().getString(R.string.reformation), true, false);
            addHoliday("", "allerheiligen", getResources().getString(R.string.allerheiligen), true, false);
            addHoliday("", "empfaengnis", getResources().getString(R.string.empfaengnis), false, false);
            addHoliday("", "advent1", "1.Advent", false, false);
            addHoliday("", "advent2", "2.Advent", false, false);
            addHoliday("", "advent3", "3.Advent", false, false);
            addHoliday("", "advent4", "4.Advent", false, false);
            addHoliday("", "christmas0", getResources().getString(R.string.christmas0), true, false);
            addHoliday("", "christmas", getResources().getString(R.string.christmas), true, false);
            addHoliday("", "christmas2", getResources().getString(R.string.christmas2), true, false);
            // The last international row is held in the locals and appended after the branch
            // chain, like every branch's final holiday.
            holidayKey = "silvester";
            holidayName = getResources().getString(R.string.silvester);
            enabledFlag = false;
            seasonalFlag = false;
        } else if ("de".equals(country)) {

            countryCode = "de";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_de);

            // German rows carry source "de". The international holidays are not repeated here, so
            // this branch yields exactly eight rows.
            addHoliday(countryCode, "rosenmo", "Rosenmontag", true, false);
            addHoliday(countryCode, "aschermit", "Aschermittwoch", true, false);
            addHoliday(countryCode, "einheit", "Tag dt Einheit", true, false);
            addHoliday(countryCode, "bu\u00dfbet", "Bu\u00df- und Bettag", true, false);
            addHoliday(countryCode, "totso", "Totensonntag", true, false);
            addHoliday(countryCode, "niko", "Nikolaus", false, false);
            // The summer and winter time pair is added with enabled false and seasonal true. The
            // US branch uses the same pair of keys.
            addHoliday(countryCode, "summerbegin", getResources().getString(R.string.summertime), false, true);
            holidayKey = "summerend";
            holidayName = getResources().getString(R.string.wintertime);
            enabledFlag = false;
            seasonalFlag = true;
        } else if ("us".equals(country)) {

            countryCode = "us";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_us);

            addHoliday(countryCode, "luther", "Martin Luther King Day", true, false);
            addHoliday(countryCode, "president", "Presidents` Day", true, false);
            addHoliday(countryCode, "memorial", "Memorial Day", true, false);
            addHoliday(countryCode, "independence", "Independence Day", true, false);
            addHoliday(countryCode, "labor", "Labor Day", true, false);
            addHoliday(countryCode, "columbus", "Columbus Day", true, false);
            addHoliday(countryCode, "father", getResources().getString(R.string.fathersday), false, true);
            addHoliday(countryCode, "veteran", "Veterans Day", true, false);
            addHoliday(countryCode, "thanksgiving", "Thanksgiving Day", true, false);
            addHoliday(countryCode, "sweetestday", "Sweetest Day", false, true);
            addHoliday(countryCode, "halloween", "Halloween", false, false);
            addHoliday(countryCode, "summerbegin", getResources().getString(R.string.summertime), false, true);
            holidayKey = "summerend";
            holidayName = getResources().getString(R.string.wintertime);
            enabledFlag = false;
            seasonalFlag = true;
        } else if ("at".equals(country)) {

            countryCode = "at";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_at);

            addHoliday(countryCode, "josef", "Josefstag", true, false);
            addHoliday(countryCode, "florian", "Florian", true, false);
            addHoliday(countryCode, "rupert", "Rupert", true, false);
            addHoliday(countryCode, "volksabstimmung", "Tag der Volksabstimmung", false, false);
            // Keys repeat across countries, for example national, josef, christtag, stefanitag and
            // thanksgiving. A key alone does not single out a row; only the country code together
            // with it does.
            addHoliday(countryCode, "national", "Nationalfeiertag", true, false);
            addHoliday(countryCode, "martin", "Martin", true, false);
            addHoliday(countryCode, "leopold", "Leopold", true, false);
            addHoliday(countryCode, "christtag", "Christtag", true, false);
            holidayKey = "stefanitag";
            holidayName = "Stefanitag";
            enabledFlag = true;
            seasonalFlag = false;
        } else if ("gb".equals(country)) {

            countryCode = "gb";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_gb);

            addHoliday(countryCode, "patrick", "Saint Patrick's Day", true, false);
            addHoliday(countryCode, "maybank", "Early May Bank Holiday", true, false);
            addHoliday(countryCode, "liberation", "Liberation Day", true, false);
            holidayKey = "springbank";
            holidayName = "Spring Bank Holiday";
            enabledFlag = true;
            seasonalFlag = false;
        } else if ("ca".equals(country)) {

            countryCode = "ca";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_ca);

            addHoliday(countryCode, "victoria", "Victoria Day", true, false);
            addHoliday(countryCode, "canada", "Canada Day", true, false);
            addHoliday(countryCode, "civic", "Civic Holiday", true, false);
            addHoliday(countryCode, "labour", "Labour Day", true, false);
            holidayKey = "thanksgiving";
            holidayName = "Thanksgiving Day";
            enabledFlag = true;
            seasonalFlag = false;
        } else if ("ch".equals(country)) {

            countryCode = "ch";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_ch);

            addHoliday(countryCode, "berchtold", "Berchtoldstag", true, false);
            addHoliday(countryCode, "josef", "Josefstag", true, false);
            addHoliday(countryCode, "auffahrt", "Auffahrt", true, false);
            addHoliday(countryCode, "bund", "Bundesfeier", true, false);
            addHoliday(countryCode, "christtag", "Weihnachtstag", true, false);
            holidayKey = "stefanitag";
            holidayName = "Stephanstag";
            enabledFlag = true;
            seasonalFlag = false;
        } else if ("fr".equals(country)) {

            countryCode = "fr";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_fr);

            addHoliday(countryCode, "victory", "F\u00eate de la Victoire", true, false);
            addHoliday(countryCode, "national", "F\u00eate Nationale de la France", true, false);
            holidayKey = "armistice";
            holidayName = "Armistice 1918";
            enabledFlag = true;
            seasonalFlag = false;
        } else if ("es".equals(country)) {

            countryCode = "es";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_es);

            addHoliday(countryCode, "epifania", "Reyes Magos", true, false);
            holidayKey = "national";
            holidayName = "Fiesta Nacional de Espa\u00f1a";
            enabledFlag = true;
            seasonalFlag = false;
        } else if ("it".equals(country)) {

            countryCode = "it";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_it);

            addHoliday(countryCode, "national", "Festa Nazionale", true, false);
            addHoliday(countryCode, "liberia", "Liberazione Italia", true, false);
            holidayKey = "republic";
            holidayName = "Festa della Repubblica";
            enabledFlag = true;
            seasonalFlag = false;
        } else if ("pt".equals(country)) {

            countryCode = "pt";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_pt);

            addHoliday(countryCode, "lib", "Dia da Liberdade", true, false);
            addHoliday(countryCode, "portugal", "Dia de Portugal", true, false);
            addHoliday(countryCode, "rep", "Dia da Rep\u00fablica", true, false);
            holidayKey = "indep";
            holidayName = "Restaura\u00e7\u00e3o da Independ\u00eancia";
            enabledFlag = true;
            seasonalFlag = false;
        } else if ("au".equals(country)) {

            countryCode = "au";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_au);

            addHoliday(countryCode, "australia", "Australia Day", true, false);
            addHoliday(countryCode, "anzac", "ANZAC Day", true, false);
            holidayKey = "queen";
            holidayName = "Queens Birthday";
            enabledFlag = true;
            seasonalFlag = false;
        } else if ("in".equals(country)) {

            countryCode = "in";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_in);

            addHoliday(countryCode, "republic", "Republic Day (India)", true, false);
            addHoliday(countryCode, "independence", "Independence Day (India)", true, false);
            holidayKey = "gandhi";
            holidayName = "Gandhi Jayanti";
            enabledFlag = true;
            seasonalFlag = false;
        } else if ("jw".equals(country)) {

            countryCode = "jw";

            if (listener != null) listener.onIntegerSelected("title", R.string.country_jw);

            addHoliday(countryCode, "roshhaschana", "Rosh Hashana", true, false);
            addHoliday(countryCode, "yomkippur", "Yom Kippur", true, false);
            addHoliday(countryCode, "sukkot", "Sukkot", true, false);
            addHoliday(countryCode, "hoschanarabba", "Hoshana Rabbah", true, false);
            addHoliday(countryCode, "schminiazeret", "Shemini Atzeret", true, false);
            addHoliday(countryCode, "simchattorah", "Simchat Torah", true, false);
            addHoliday(countryCode, "chanukka", "Chanukka", true, false);
            addHoliday(countryCode, "tubischevat", "Tu Bishvat", true, false);
            addHoliday(countryCode, "purim", "Purim", true, false);
            addHoliday(countryCode, "passover", "Passover", true, false);
            addHoliday(countryCode, "lagbaomer", "Lag ba\u2019Omer", true, false);
            addHoliday(countryCode, "shavuot", "Shavuot", true, false);
            addHoliday(countryCode, "tischabeav", "Tisha b\u2019Av", true, false);
            holidayKey = "tubav";
            holidayName = "Tu B\u2019Av";
            enabledFlag = true;
            seasonalFlag = false;
        } else return;

        // Appends the final holiday that the chosen branch left in the locals.
        addHoliday(countryCode, holidayKey, holidayName,
                enabledFlag, seasonalFlag);
    }

    /**
     * Adds one value to each of the five lists in the same call, which is what keeps index i
     * aligned across them.
     */
    private void addHoliday(String countryCode, String holidayKey, String holidayName,
                            Boolean enabled, Boolean seasonal) {

        countryCodes.add(countryCode);
        holidayKeys.add(holidayKey);
        holidayNames.add(holidayName);
        enabledFlags.add(enabled);
        seasonalFlags.add(seasonal);
    }

    /**
     * Only stores the value. The rows change on the next loadHolidays, which runs from onStart.
     */
    public void setCountry(final String country) {

        HolidayChooserFragment.country = country;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, the framework would not call onCreateOptionsMenu or onOptionsItemSelected
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.holiday_chooser_menu, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        View v;
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        v = inflater.inflate(R.layout.holiday_chooser, container, false);
        listView = v.findViewById(R.id.list);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Both menu items forward a single true or false to adapter.saveSelection. Every branch,
        // including unknown items, returns false, so the selection is reported as not consumed.
        switch (item.getItemId()) {
            case R.id.checkall:
                adapter.saveSelection(true);
                return false;
            case R.id.uncheckall:
                adapter.saveSelection(false);
                return false;
            default:
                return false;
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Must run before the loop, because the loop's bound and every row's values come from the
        // lists it fills.
        loadHolidays();
        // The same year is passed here and to formatShortDate below, so the sample
        // date is both looked up and formatted for the same store position.
        List entries = Holidays.getHolidays(CalendarStore.getInstance(activity).year, activity, true);
        // Rows come only from the five lists. The holiday entries supply nothing but the sample
        // date text.
        adapter = new HolidayChooserAdapter(activity);
        for (int i = 0; i < countryCodes.size(); i++) {
            // Stays empty when no entry matches, so the row is still added, just without a date.
            String sampleDay = "";
            for (Iterator it = entries.iterator(); it.hasNext(); ) {
                CalendarEntry entry = (CalendarEntry) it.next();
                // A row matches only when the entry's source equals the row's country code and its
                // title equals the display name exactly. The break keeps the first match. For
                // example, the US row "Thanksgiving Day" needs an entry with source "us"; the
                // Canadian row with the same title needs source "ca".
                if (entry.source.equals(countryCodes.get(i)) && entry.title.equals(holidayNames.get(i))) {
                    // Built from the entry's day, month and title only to reach formatShortDate.
                    CalendarDay cDay = new CalendarDay(entry.day, entry.month, entry.title, entry);
                    sampleDay = cDay.formatShortDate(CalendarStore.getInstance(activity).year, activity);
                    break;
                }
            }
            // The casts restore the types that addHoliday stored, and the row is passed with its
            // sample date as the last argument.
            adapter.addItem((String) countryCodes.get(i),
                    (String) holidayKeys.get(i),
                    (String) holidayNames.get(i),
                    (Boolean) enabledFlags.get(i),
                    (Boolean) seasonalFlags.get(i),
                    sampleDay);
        }
        // Bound only after the loop, once the adapter holds every row.
        listView.setAdapter(adapter);

    }
}
