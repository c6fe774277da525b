/*
 * Hosts a two-tab calculator screen that swaps a day-counter fragment and a weekday-finder
 * fragment in one content frame. The selected tab is kept in the static mode field, 1 or 2, which
 * is shared by all instances of the activity. The mode is set by the tab listeners through
 * setMode, by a pending edit index in the store on resume, or by the launch intent's extras. Each
 * path ends in showSelectedFragment, which builds a fresh fragment and switches the tab
 * indicators.
 */
package de.brilefen.endlesscalendar.gui.activity.misc;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.gui.fragment.daycounter.DayCounterFragment;
import de.brilefen.endlesscalendar.gui.fragment.daycounter.WeekdayFinderFragment;

public class CalculatorActivity extends AppCompatActivity {
    /**
     * Static, so a mode left by one instance is where the next one starts; for values other than 1
     * or 2 no new fragment is built and the indicators stay as they are.
     */
    public static int mode = 1;
    private TextView dayCounterLabel;
    /**
     * Launch intent extras, null when the activity was started without any; read for preset dates
     * and the starting mode.
     */
    Bundle arguments;
    CallbackFragment currentFragment;
    String[] tabTitles;
    private TextView weekdayLabel;

    /**
     * Redraws at once, so callers need no separate refresh.
     */
    public void setMode(int newMode) {
        mode = newMode;
        showSelectedFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppSettings.isBlackTheme(this)) {
            setTheme(R.style.AppTheme_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.materialtabs_compact);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // If installing the toolbar fails it is hidden, and the null checks below guard the action
        // bar calls.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable ex) {
            toolbar.setVisibility(View.GONE);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.calculator));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Titles in tab order: index 0 is the day counter, index 1 the weekday finder.
        this.tabTitles = new String[2];
        this.tabTitles[0] = getResources().getString(R.string.day_counter);
        this.tabTitles[1] = getResources().getString(R.string.weekday_finder);

        this.arguments = getIntent().getExtras();

        this.dayCounterLabel = (TextView) findViewById(R.id.selectionDayCounter);
        this.weekdayLabel = (TextView) findViewById(R.id.selectionWeekdayFinder);

        findViewById(R.id.navDayCounter).setOnClickListener(new CalculatorModeOneListener(this));
        findViewById(R.id.navWeekdayFinder).setOnClickListener(new CalculatorModeTwoListener(this));
    }

    /**
     * A new fragment is created on every call, so no fragment state carries over between tab
     * switches or resumes.
     */
    final void showSelectedFragment() {
        if (mode == 1) {
            this.currentFragment = new DayCounterFragment();
            if (this.arguments != null) {
                // Missing extras default to -1, which fails the check below.
                int y1 = this.arguments.getInt("y1", -1);
                int m1 = this.arguments.getInt("m1", -1);
                int d1 = this.arguments.getInt("d1", -1);
                int y2 = this.arguments.getInt("y2", -1);
                int m2 = this.arguments.getInt("m2", -1);
                int d2 = this.arguments.getInt("d2", -1);

                // Dates are preset only when all six values are present; years may be 0, but
                // months and days must be positive. For example, y1 0, m1 3, d1 5 passes its part
                // of the check, while a missing d2 of -1 skips presetting entirely.
                if (y1 >= 0 && y2 >= 0 && m1 > 0 && m2 > 0 && d1 > 0 && d2 > 0) {
                    ((DayCounterFragment) this.currentFragment).setSavedDates(y1, m1, d1, y2, m2, d2);
                }
            }

            // The selection labels serve as tab indicators; the inactive one is made invisible
            // rather than gone, so it keeps its space in the layout.
            this.dayCounterLabel.setVisibility(View.VISIBLE);
            this.weekdayLabel.setVisibility(View.INVISIBLE);
        } else if (mode == 2) {
            this.currentFragment = new WeekdayFinderFragment();
            this.dayCounterLabel.setVisibility(View.INVISIBLE);
            this.weekdayLabel.setVisibility(View.VISIBLE);
        }
        // Any exception from the commit, such as committing after the state was saved, is caught,
        // and the frame keeps its previous content.
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, this.currentFragment);
            ft.commit();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A positive editIndex is used only once: it selects the mode and is reset to -1 so later
        // resumes ignore it.
        if (CalendarStore.getInstance(this).editIndex > 0) {
            setMode(CalendarStore.getInstance(this).editIndex);
            CalendarStore.getInstance(this).editIndex = -1;
        }
        // Extras then override any mode chosen above, defaulting to 1 when the key is absent.
        // Whenever extras are present, every resume returns to the tab named by the intent.
        if (this.arguments != null) {
            mode = this.arguments.getInt("caluclator", 1);
        }
        // Redraws even if setMode already did, so the mode finally chosen is the one shown.
        showSelectedFragment();
    }
}
