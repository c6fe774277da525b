/*
 * Hosts the main screen of the calendar app. A single content frame shows one of eight fragments,
 * chosen by the static 1-based section number selectedSection; both the bottom-navigation menu and
 * eight custom navigation layouts change that number. onCreate applies the theme, wires the views,
 * fills the per-section title and icon arrays, handles the launch intent and starts the
 * notification services, and onResume then builds the selected fragment. handleIntent routes app
 * shortcuts, shared text, shared or viewed ICS data and view URLs; ICS text is later turned into
 * stored birthdays, schedules or date ranges by importCalendarText. The toolbar and content frame
 * are kept in static fields so the static helpers can slide them and resize the frame, and
 * toolbarShown keeps each animation from running twice in a row.
 */
package de.brilefen.endlesscalendar.gui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.util.calendar.DateMath;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.activity.misc.CalculatorActivity;
import de.brilefen.endlesscalendar.gui.activity.misc.WebViewActivity;
import de.brilefen.endlesscalendar.gui.activity.settings.SettingsActivity;
import de.brilefen.endlesscalendar.gui.activity.settings.bluetooth.BluetoothActivity;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.gui.events.BirthdayListFragment;
import de.brilefen.endlesscalendar.gui.events.CustomDateListFragment;
import de.brilefen.endlesscalendar.gui.events.HolidayListFragment;
import de.brilefen.endlesscalendar.gui.events.SchedulesFragment;
import de.brilefen.endlesscalendar.gui.events.TimelineFragment;
import de.brilefen.endlesscalendar.gui.events.YearCalendarFragment;
import de.brilefen.endlesscalendar.gui.events.CalendarFragment;
import de.brilefen.endlesscalendar.gui.events.YearListFragment;
import de.brilefen.endlesscalendar.service.DeepLinks;
import de.brilefen.endlesscalendar.service.clipboard.DateTextParser;
import de.brilefen.endlesscalendar.service.notification.DailyNotificationService;
import de.brilefen.endlesscalendar.service.notification.NotificationChannels;
import de.brilefen.endlesscalendar.service.notification.ScheduleNotificationService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HomeActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemReselectedListener {

    /**
     * Filled in onCreate with eight titles; the title of section n sits at index n - 1 and is
     * written to the action bar by onNavigationItemSelected and showSelectedFragment.
     */
    String[] sectionTitles;
    /**
     * Same indexing as sectionTitles; each entry is the dark or light drawable, picked by the
     * theme setting at creation and applied to the navigation ImageViews.
     */
    Integer[] sectionIcons;
    /**
     * Taken from getTitle in onCreate and put back on the action bar in each onResume before
     * showSelectedFragment sets the section title.
     */
    String activityTitle = "";

    // 1-based index into sectionTitles / sectionIcons
    public static int selectedSection = 6;

    /**
     * Static so the static show/hide helpers can reach it without an instance; onCreate overwrites
     * it, so it holds the toolbar of the most recently created HomeActivity.
     */
    private static Toolbar toolbar = null;
    /**
     * Guards hideToolbar and showToolbar so each animates only on a real change of state; onCreate
     * sets it back to true because a newly inflated toolbar starts untranslated and visible.
     */
    private static boolean toolbarShown = true;
    /**
     * Moved by the same distance as the toolbar and resized by fitViewToScreen or
     * fitViewBelowToolbar, so the content follows the toolbar when it slides.
     */
    private static FrameLayout contentFrame;
    private LinearLayout navigationLayout;

    /**
     * Eight clickable navigation entries; updateNavHighlight colours all of them on each call, so
     * all must be assigned before the first showSelectedFragment.
     */
    private LinearLayout navVacation;
    private LinearLayout navBirthday;
    private LinearLayout navCustomDay;
    private LinearLayout navScheduling;
    private LinearLayout navMonthly;
    private LinearLayout navDaily;
    private LinearLayout navYearly;
    private LinearLayout navHoliday;

    /**
     * Assigned only when showSelectedFragment builds section 6; the CalendarFragment made in
     * onNavigationItemSelected is not stored here.
     */
    CalendarFragment monthlyFragment;

    /**
     * Read after handleIntent has run on the same Intent, so extras it consumed and removed are no
     * longer in this bundle.
     */
    Bundle intentExtras;

    /**
     * The theme setting that was in force when this instance was created; onResume compares it
     * with the current setting to decide whether to recreate the activity.
     */
    private boolean darkThemeActive = false;

    /**
     * Maps each menu id to a section number and a new fragment, first resetting the static scroll
     * state of the list fragments that have one so they open at the top; menuEdit shares the
     * schedule branch and menuView returns at once. Returning true lets the navigation view show
     * the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        showToolbar(HomeActivity.this);

        int newSection = 0;
        CallbackFragment f = null;
        switch (item.getItemId()) {

            case R.id.menuEdit:
            case R.id.menuSchedule:
                newSection = 5; SchedulesFragment.resetScrollPosition(); f = new SchedulesFragment(); break;
            case R.id.menuBirthday: newSection = 3; BirthdayListFragment.resetScrollPosition(); f = new BirthdayListFragment(); break;
            case R.id.menuHoliday: newSection = 1; f = new HolidayListFragment(); break;
            case R.id.menuVacation: newSection = 4; YearListFragment.resetScrollState(); f = new YearListFragment(); break;
            case R.id.menuAnniversaire: newSection = 2; CustomDateListFragment.resetScrollPosition(); f = new CustomDateListFragment(); break;
            case R.id.menuDay: newSection = 7; f = new TimelineFragment(); break;
            case R.id.menuMonth: newSection = 6; f = new CalendarFragment(); break;
            case R.id.menuYear: newSection = 8; f = new YearCalendarFragment(); break;

            case R.id.menuView: return true;
        }

        // A section of 0 means no case matched, so selectedSection keeps its old value and the
        // title index stays in 1..8. For example, menuYear gives 8, which reads sectionTitles[7],
        // the year calendar title.
        if (newSection > 0) {
            selectedSection = newSection;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(sectionTitles[selectedSection - 1]);
        }
        // The new fragment replaces whatever occupies content_frame, so the previous section's
        // fragment is dropped rather than stacked.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, f);
        fragmentTransaction.commit();

        return true;
    }

    /**
     * Tapping the active item rebuilds its fragment and resets its scroll state again, exactly as
     * a first selection does.
     */
    @Override
    public void onNavigationItemReselected(@NonNull MenuItem item) {
        onNavigationItemSelected(item);
    }

    /**
     * Runs three independent stages in order: the shortcut extra, then SEND or VIEW intents typed
     * text/plain or text/calendar, then VIEW intents with a data URI. Each stage removes what it
     * consumed from the intent, because onResume restarts the activity with this same Intent
     * object after a theme change and would otherwise handle the shortcut or shared content again.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();

        if (intent.hasExtra("shortcut")) {
            // Only the value new_appointment opens the editor, but any shortcut extra is removed
            // once it has been seen.
            if (intent.getStringExtra("shortcut")
                    .equals("new_appointment")) {
                // A blank schedule with a single OnceRule is staged as selectedSchedule for the editor
                // to pick up.
                Schedule date = new Schedule(HomeActivity.this);
                date.addRule(new OnceRule());
                CalendarStore.getInstance(HomeActivity.this).selectedSchedule = date;
                Intent intentX = new Intent(this, SchedulingEditorActivity.class);
                startActivity(intentX);
            }
            intent.removeExtra("shortcut");
        }

        // ACTION_VIEW is accepted here alongside ACTION_SEND, so an ICS file opened from another
        // app takes the same import path as a shared one.
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_VIEW.equals(action)) {
            if (type != null) {
                if ("text/plain".equals(type)) {
                    Intent plainText = intent;
                    String sharedText = plainText.getStringExtra(Intent.EXTRA_TEXT);
                    if (sharedText != null)
                    {
                        // Text that DeepLinks accepts as a link is not also parsed for dates.
                        boolean opened = DeepLinks.handleUrl(this, sharedText);
                        if (!opened) {
                            // try to parse a date range from the text
                            List ranges = DateTextParser.parseDateRanges(this, sharedText);
                            // Exactly two dates make a range (as in ClipboardWatcher); any other
                            // result falls back to single-date parsing, since openDateRangeEditor
                            // opens nothing for it.
                            if (ranges != null && ranges.size() == 2) {
                                DateTextParser.openDateRangeEditor(this, ranges, sharedText);
                            } else {
                                // parse a single date and open the event editor
                                CalendarDate d = DateTextParser.parseAnyDate(this, sharedText);
                                // When no date is found in the text, the event editor still opens,
                                // on a default-constructed CalendarDate, with the shared text
                                // passed along.
                                if (d == null) {
                                    d = new CalendarDate();
                                }
                                DateTextParser.openEventEditor(this, d, sharedText);
                            }
                        }
                    }
                    // The text extra is removed even when it was null or a link handled it, so it
                    // is never processed on a second delivery.
                    plainText.removeExtra(Intent.EXTRA_TEXT);
                } else if ("text/calendar".equals(type)) {
                    // Calendar data is taken from EXTRA_TEXT first; only when that is null is it
                    // read from the EXTRA_STREAM URI, or failing that from the intent's data URI.
                    String shared = intent.getStringExtra(Intent.EXTRA_TEXT);
                    if (shared == null) {
                        try {
                            Uri shareURI = null;
                            if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                                Bundle bundleExtra = intent.getExtras();
                                shareURI = (Uri) bundleExtra.get(Intent.EXTRA_STREAM);
                            }
                            else if (intent.getData() != null) {
                                shareURI = intent.getData();
                            }
                            // With neither URI present, shared stays null and the dialog below
                            // still opens; importCalendarText returns at once on null text.
                            if (shareURI != null) {
                                InputStream iS = getContentResolver()
                                        .openInputStream(shareURI);
                                try {
                                    ByteArrayOutputStream bOS = new ByteArrayOutputStream();

                                    int got;
                                    // The bytes are collected first and then decoded as UTF-8.
                                    while ((got = iS.read()) != -1)
                                        bOS.write(got);

                                    shared = bOS.toString("UTF-8");
                                } finally {
                                    // The finally block closes the stream whether the read loop
                                    // finishes or throws.
                                    iS.close();
                                }
                            }
                        } catch (Exception ex) {
                            // Any failure while opening or reading the URI shows the exception
                            // text in a toast, clears the stream and data so the intent is not
                            // retried, and returns before the dialog is built.
                            Toast.makeText(HomeActivity.this, "iCal-Import (ICS): " + ex.toString(), Toast.LENGTH_LONG).show();
                            intent.removeExtra(Intent.EXTRA_STREAM);
                            intent.setData(null);
                            return;
                        }
                    }

                    // Offers three import targets, in the order vacation, scheduling, birthdays;
                    // the chosen position and the ICS text go to HomeDialogClickListener, and the
                    // cancel button gets DismissDialogListener.
                    AlertDialog.Builder b = new AlertDialog.Builder(HomeActivity.this);

                    b.setTitle("iCal-Import (ICS)");
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(HomeActivity.this, android.R.layout.select_dialog_singlechoice);

                    arrayAdapter.add(getString(R.string.vacation));

                    arrayAdapter.add(getString(R.string.scheduling));

                    arrayAdapter.add(getString(R.string.birthdays));

                    b.setNegativeButton("cancel", new DismissDialogListener(this));

                    b.setAdapter(arrayAdapter, new HomeDialogClickListener(this, shared));
                    b.show();
                    // show does not wait for a choice, so the extras are cleared right away; the
                    // text has already been passed to the click listener.
                    intent.removeExtra(Intent.EXTRA_TEXT);
                    intent.removeExtra(Intent.EXTRA_STREAM);
                    intent.setData(null);
                }
            }
        }

        // The calendar branch has already set the data to null, so an imported ICS URI is not also
        // handed to DeepLinks here; a text/plain VIEW intent carrying a data URI reaches DeepLinks
        // twice, once with its text and once with the URI.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            DeepLinks.handleUrl(this, intent.getData().toString());
        }
    }

    /**
     * Sets the view's height to the display height in pixels minus the top of the window's visible
     * frame. With heightPixels 1920 and a frame top of 63 the view becomes 1857 pixels high.
     */
    public static void fitViewToScreen(View v, int subtractHeight, Activity act) {
        // Status bar height
        Rect rectangle = new Rect();
        Window window = act.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;

        // The full screen size
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int bottom = metrics.heightPixels;

        int height = bottom - statusBarHeight;

        v.getLayoutParams().height = height;
        v.requestLayout();
    }

    /**
     * Parses ICS text line by line and handles only BEGIN:VEVENT, DTSTART, DTEND, SUMMARY and
     * END:VEVENT. Type 1 builds a Schedule and type 2 an Event; any other value builds a
     * RangeEvent. Each finished event is stored at END:VEVENT. e, s and re keep only the last
     * event, and after the loop it sets the store's year.
     */
    final void importCalendarText(String shared, int type) {
        if (shared == null) {
            return;
        }
        RangeEvent re = null;
        Schedule s = null;
        Event e = null;

        // Removing every carriage return first lets CRLF-terminated lines match the property names
        // with equals and startsWith.
        String[] lines = shared.replace("\r", "").split("\n");

        for (String line :  lines) {
            // The try covers one line at a time: a malformed number, a line too short for its
            // substring, or a property met before any BEGIN:VEVENT has created its object throws,
            // and only that line is skipped.
            try {
                if (line.equals("BEGIN:VEVENT")) {
                    if (type == 2) {
                        e = new Event();
                    } else if (type == 1) {
                        s = new Schedule(this);
                        s.addRule(new OnceRule());
                        s.applyDefaults();
                        s.addReminderOffset(0);
                    } else {
                        re = new RangeEvent();
                        // Ranges imported from ICS all get colour index 6.
                        re.colorIndex = 6;
                    }
                } else if (line.startsWith("DTSTART;VALUE=DATE:") || line.startsWith("DTSTART:")) {
                    // The offset is the length of the matched prefix, so the date digits follow it
                    // as YYYYMMDD; with DTSTART: (8 characters) the year is at characters 8 to 11,
                    // the month at 12 and 13 and the day at 14 and 15.
                    int offset = line.startsWith("DTSTART;VALUE=DATE:") ?
                            ("DTSTART;VALUE=DATE:".length()) : ("DTSTART:".length());

                    if (type == 2) {
                        e.birthYear = Integer.parseInt(line.substring(offset + 0, offset + 4));
                        e.birthMonth = Integer.parseInt(line.substring(offset + 4, offset + 6));
                        e.birthDay = Integer.parseInt(line.substring(offset + 6, offset + 8));
                    } else if (type == 1) {
                        // The start date is written twice, once as the rule's start date and once
                        // as the OnceRule's own date, and both come from the same digits.
                        s.rules.get(0).setStartDate(
                                Integer.parseInt(line.substring(offset + 0, offset + 4))
                                , Integer.parseInt(line.substring(offset + 4, offset + 6))
                                , Integer.parseInt(line.substring(offset + 6, offset + 8))
                        );

                        OnceRule oR = (OnceRule) s.rules.get(0);
                        oR.setDate(
                                Integer.parseInt(line.substring(offset + 0, offset + 4))
                                , Integer.parseInt(line.substring(offset + 4, offset + 6))
                                , Integer.parseInt(line.substring(offset + 6, offset + 8))
                        );

                        // More than five characters after the eight date digits means a time part
                        // such as T0930Z is present; the first 13 characters, YYYYMMDDTHHmm, are
                        // parsed as UTC, and getHours and getMinutes return them in the device's
                        // default time zone, so 09:30 UTC becomes 10:30 on a device one hour
                        // ahead. A VALUE=DATE line has nothing after the digits and takes the else
                        // branch.
                        if (line.length() - offset - 8 > 5) {
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmm");
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date datetime = df.parse(line.substring(offset, offset + 13));
                            s.rules.get(0).setTime(datetime.getHours(), datetime.getMinutes());
                        } else {
                            // A date-only start becomes an all-day entry: it starts at 06:00 and
                            // lasts 1440 minutes.
                            s.rules.get(0).setTime(6, 0);
                            s.rules.get(0).durationMinutes = 24 * 60;
                        }
                    } else {
                        re.birthYear = Integer.parseInt(line.substring(offset + 0, offset + 4));
                        re.birthMonth = Integer.parseInt(line.substring(offset + 4, offset + 6));
                        re.birthDay = Integer.parseInt(line.substring(offset + 6, offset + 8));
                    }
                } else if (line.startsWith("DTEND;VALUE=DATE:") || line.startsWith("DTEND:")) {
                    int offset = line.startsWith("DTEND;VALUE=DATE:") ?
                            ("DTEND;VALUE=DATE:".length()) : ("DTEND:".length());

                    CalendarDate dtend = new CalendarDate(
                            Integer.parseInt(line.substring(offset + 0, offset + 4)),
                            Integer.parseInt(line.substring(offset + 4, offset + 6)),
                            Integer.parseInt(line.substring(offset + 6, offset + 8))
                    );

                    // Events of type 2 keep only their start date, so DTEND is parsed but not used
                    // for them.
                    if (type == 2) {

                    } else if (type == 1) {
                        // Timed end: whole days between start and end dates times 1440, plus the
                        // end minute-of-day minus the start minute-of-day. A start at 09:30 (570)
                        // and an end at 11:00 (660) on the same day give 90.
                        if (line.length() - offset - 8 > 5 && s.rules.get(0).durationMinutes <= 24 * 60) {
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmm");
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date datetime = df.parse(line.substring(offset, offset + 13));

                            int hours = datetime.getHours();
                            int minutes = datetime.getMinutes();

                            s.rules.get(0).setEndDate(dtend);
                            s.rules.get(0).durationMinutes = (int) (
                                    DateMath.daysBetween(
                                            s.rules.get(0).getStartDate().getYear()
                                            , s.rules.get(0).getStartDate().getMonth()
                                            , s.rules.get(0).getStartDate().getDayOfMonth()
                                            , dtend.getYear(), dtend.getMonth(), dtend.getDayOfMonth()) * 24 * 60
                                    + (hours * 60 + minutes)
                                            - (s.rules.get(0).hour * 60 + s.rules.get(0).minute));
                        } else {
                            // A date-only end gives whole days only: if daysBetween returns 2, the
                            // duration is 2 × 1440 = 2880 minutes.
                            s.rules.get(0)
                                    .setEndDate(dtend);
                            s.rules.get(0).durationMinutes = (int)
                                    DateMath.daysBetween(
                                            s.rules.get(0).getStartDate().getYear()
                                            , s.rules.get(0).getStartDate().getMonth()
                                            , s.rules.get(0).getStartDate().getDayOfMonth()

                                            , s.rules.get(0).getEndDate().getYear()
                                            , s.rules.get(0).getEndDate().getMonth()
                                            , s.rules.get(0).getEndDate().getDayOfMonth()) * 24 * 60;
                        }
                    } else {
                        // DTEND is exclusive
                        dtend.addDays(-1);
                        // After the one-day step back, an event whose exclusive end is the day
                        // after its start ends on its start day.
                        re.endYear = dtend.getYear();
                        re.endMonth = dtend.getMonth();
                        re.endDay = dtend.getDayOfMonth();
                        // isRange is set only when a DTEND line is present; without one the
                        // RangeEvent keeps just its start date and title.
                        re.isRange = true;
                    }
                } else if (line.startsWith("SUMMARY:")) {
                    if (type == 2) {
                        e.title = line.substring("SUMMARY:".length());
                    } else if (type == 1) {
                        s.title = line.substring("SUMMARY:".length());
                    } else {
                        re.title = line.substring("SUMMARY:".length());
                    }
                } else if (line.equals("END:VEVENT")) {
                    // Birthdays and custom dates are appended straight to the store's lists, while
                    // schedules go through addDate; for all three, the save to storage happens
                    // once, after the loop.
                    if (type == 2) {
                        CalendarStore.getInstance(HomeActivity.this).getBirthdays()
                                .add(e);
                    } else if (type == 1) {
                        CalendarStore.getInstance(HomeActivity.this).addDate(this, s);
                    } else {
                        CalendarStore.getInstance(HomeActivity.this).getCustomDates()
                                .add(re);
                    }
                }
            } catch (Exception ex) {

            }
        }

        // Only the kind picked by type can be non-null here, so exactly one of these blocks runs,
        // and none runs when the text held no BEGIN:VEVENT. The store's year comes from the last
        // event parsed.
        if (re != null) {
            CalendarStore.getInstance(HomeActivity.this).saveCustomDates(HomeActivity.this);
            CalendarStore.getInstance(HomeActivity.this).year = re.birthYear;

            selectSection(4);
        }

        if (s != null) {
            CalendarStore.getInstance(HomeActivity.this).saveDates(HomeActivity.this);
            CalendarStore.getInstance(HomeActivity.this).year = s.rules.get(0).getStartDate().getYear();

            // Notifications are set up again after the new schedules are saved.
            ScheduleNotificationService.initService(this, new CalendarDate());

            // After the save, the view switches to the section for the imported kind: 4 for
            // ranges, 5 for schedules, 3 for birthdays.
            selectSection(5);
        }

        if (e != null) {
            CalendarStore.getInstance(HomeActivity.this).saveBirthdays(HomeActivity.this);

            selectSection(3);
        }
    }

    /**
     * Returns false when the toolbar is already hidden, so callers can tell whether anything
     * changed. Below HONEYCOMB_MR1 the view property animator does not exist, so the toolbar is
     * simply made GONE.
     */
    public static boolean hideToolbar(Activity context) {
        if (toolbarShown == false) {
            return false;
        }
        toolbarShown = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            toolbar.setVisibility(View.GONE);
        } else {
            hideToolbarAnimated(context);
        }
        return true;
    }

    /**
     * Unlike hideToolbar this keeps no state, so it animates on every call and always returns
     * true.
     */
    public static boolean hideView(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            view.setVisibility(View.GONE);
        } else {
            hideViewAnimated(view);
        }
        return true;
    }

    /**
     * newIndex is a view id, not a section number: the layout with that id turns gray and all
     * others take primary_dark under the black theme or primary otherwise. Passing R.id.navYearly
     * grays only navYearly.
     */
    private void updateNavHighlight(int newIndex) {

        int defaultColor = AppSettings.isBlackTheme(this) ?
                getResources()
                        .getColor(R.color.primary_dark) : getResources().getColor(R.color.primary);
                navHoliday.setBackgroundColor(
                        newIndex == R.id.navHoliday ?
                                Color.GRAY : defaultColor);
                navBirthday.setBackgroundColor(
                        newIndex == R.id.navBirthday ?
                                Color.GRAY : defaultColor);
                navCustomDay.setBackgroundColor(
                        newIndex == R.id.navCustomDay ?
                                Color.GRAY : defaultColor);
                navVacation.setBackgroundColor(
                        newIndex == R.id.navVacation ?
                                Color.GRAY : defaultColor);
                navScheduling.setBackgroundColor(
                        newIndex == R.id.navScheduling ?
                                Color.GRAY : defaultColor);
                navMonthly.setBackgroundColor(
                        newIndex == R.id.navMonthly ?
                                Color.GRAY : defaultColor);

                navDaily.setBackgroundColor(
                        newIndex == R.id.navDaily ?
                                Color.GRAY : defaultColor);

        navYearly.setBackgroundColor(
                newIndex == R.id.navYearly ?
                        Color.GRAY : defaultColor);
    }

    /**
     * Builds a new fragment for selectedSection, highlights the matching navigation layout, sets
     * the action bar title and replaces the content frame. Expired schedules are passed to
     * RescueExpiredSchedules with a new CalendarDate every time a section is shown.
     */
    final void showSelectedFragment() {
        // As in onNavigationItemSelected: a section change brings back a toolbar hidden by scrolling.
        showToolbar(HomeActivity.this);

        ScheduleNotificationService.RescueExpiredSchedules(HomeActivity.this, new CalendarDate());

        CallbackFragment f = null;

        if (selectedSection == 6) {
            // Section 6 is the only one whose fragment is also kept in a field.
            f = monthlyFragment = new CalendarFragment();

            updateNavHighlight(R.id.navMonthly);
        } else if (selectedSection == 8) {
            updateNavHighlight(R.id.navYearly);

            f = new YearCalendarFragment();

        } else if (selectedSection == 1) {
            f = new de.brilefen.endlesscalendar.gui.events.HolidayListFragment();

            updateNavHighlight(R.id.navHoliday);

        } else if (selectedSection == 3) {

            updateNavHighlight(R.id.navBirthday);

            f = new de.brilefen.endlesscalendar.gui.events.BirthdayListFragment();

        } else if (selectedSection == 2) {

            updateNavHighlight(R.id.navCustomDay);

            f = new de.brilefen.endlesscalendar.gui.events.CustomDateListFragment();

        } else if (selectedSection == 4) {

            updateNavHighlight(R.id.navVacation);

            f = new de.brilefen.endlesscalendar.gui.events.YearListFragment();

        } else if (selectedSection == 5) {

            updateNavHighlight(R.id.navScheduling);

            f = new de.brilefen.endlesscalendar.gui.events.SchedulesFragment();

        } else if (selectedSection == 7) {
            updateNavHighlight(R.id.navDaily);

            f = new TimelineFragment();
        }

        if (getSupportActionBar() != null) {
            // selectedSection must lie in 1..8 here, or the title lookup goes out of bounds.
            getSupportActionBar().setTitle(sectionTitles[selectedSection - 1]);
        }

        // Any exception from the transaction is dropped, such as the IllegalStateException that
        // commit throws after the activity's state has been saved, and the frame keeps its
        // previous fragment.
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, f);
            fragmentTransaction.commit();
        } catch (Exception ex) {

        }

    }

    /**
     * Mirror of hideToolbar: returns false when already shown, otherwise marks the toolbar shown
     * and makes it visible or animates it back.
     */
    public static boolean showToolbar(Activity context) {
        if (toolbarShown == true) {
            return false;
        }
        toolbarShown = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            showToolbarAnimated(context);
        }
        return true;
    }

    /**
     * Mirror of hideView: no state is kept and the result is always true.
     */
    public static boolean showView(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            view.setVisibility(View.VISIBLE);
        } else {
            showViewAnimated(view);
        }
        return true;
    }

    /**
     * Same measurement as fitViewToScreen, minus the toolbar height: a visible height of 1857 and
     * a 168-pixel toolbar give 1689.
     */
    public static void fitViewBelowToolbar(View v, int toolBarHeight, Activity act) {
        // Status bar height
        Rect rectangle = new Rect();
        Window window = act.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;

        // The full screen size
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int bottom = metrics.heightPixels;

        int height = bottom - statusBarHeight;

        v.getLayoutParams().height = height - toolBarHeight;
        v.requestLayout();
    }

    /**
     * Slides the toolbar and the content frame up by the toolbar's height, accelerating with
     * factor 2, then grows the frame to the full visible height so the strip freed at the bottom
     * is filled.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static void hideToolbarAnimated(final Activity context) {
        toolbar.animate()
                .translationY(-toolbar.getHeight())
                .setInterpolator(new AccelerateInterpolator(2));

        contentFrame.animate()
                .translationY(-toolbar.getHeight())
                .setInterpolator(new AccelerateInterpolator(2));

        fitViewToScreen(contentFrame, toolbar.getHeight(), context);
    }

    /**
     * Pushes the view down by twice its own height, so it moves below where it was drawn.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static void hideViewAnimated(View v) {
        v.animate()
                .translationY(2 * v.getHeight())
                .setInterpolator(new AccelerateInterpolator(2));
    }

    /**
     * Moves the toolbar and frame back to translation 0, decelerating, and shrinks the frame so it
     * fits under the toolbar again.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static void showToolbarAnimated(Activity context) {
        toolbar.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
        contentFrame.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));

        fitViewBelowToolbar(contentFrame, toolbar.getHeight(), context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static void showViewAnimated(View v) {
        v.animate()
                .translationY(0)
                .setInterpolator(new DecelerateInterpolator(2));
    }

    /**
     * id is a section number from 1 to 8, not a view id; the fragment is rebuilt even when the
     * section has not changed.
     */
    public void selectSection(int id) {
        HomeActivity.selectedSection = id;
        showSelectedFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reset before the new toolbar exists, so the first hideToolbar call on this instance
        // animates.
        HomeActivity.toolbarShown = true;
        darkThemeActive = AppSettings.isBlackTheme(this);
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        if (AppSettings.isBlackTheme(this)) {
            setTheme(R.style.AppTheme_Dark);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.materialtabs);

        toolbar = findViewById(R.id.toolbar);
        // If the support action bar cannot be installed, for example because the theme already
        // supplies a window action bar, the toolbar is hidden instead of crashing the activity.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable t) {
            toolbar.setVisibility(View.GONE);
        }

        // getTitle returns a CharSequence, and this cast assumes it is a String.
        activityTitle = (String) getTitle();

        contentFrame = findViewById(R.id.content_frame);

        navigationLayout = findViewById(R.id.navigation);

        // Each navigation layout gets its own listener holding this activity; what a tap does is
        // decided in those listener classes.
        navBirthday = findViewById(R.id.navBirthday);
        navBirthday.setOnClickListener(new ModeThreeClickListener(this));

        navCustomDay = findViewById(R.id.navCustomDay);
        navCustomDay.setOnClickListener(new ModeTwoClickListener(this));

        navDaily = findViewById(R.id.navDaily);
        navDaily.setOnClickListener(new ModeSevenClickListener(this));

        navHoliday = findViewById(R.id.navHoliday);
        navHoliday.setOnClickListener(new ModeOneClickListener(this));

        navMonthly = findViewById(R.id.navMonthly);
        navMonthly.setOnClickListener(new ModeSixClickListener(this));

        navScheduling = findViewById(R.id.navScheduling);
        navScheduling.setOnClickListener(new ModeFiveClickListener(this));

        navVacation = findViewById(R.id.navVacation);
        navVacation.setOnClickListener(new ModeFourClickListener(this));

        navYearly = findViewById(R.id.navYearly);
        navYearly.setOnClickListener(new ModeEightClickListener(this));

        // Section n's title goes to index n - 1. Section 7 reads weekly calendar in landscape on a
        // non-tablet and daily calendar otherwise.
        sectionTitles = new String[8];

        sectionTitles[(6 - 1)] = getResources().getString(R.string.monthcalendar);

        sectionTitles[(8 - 1)] = getResources().getString(R.string.yearcalendar);

        sectionTitles[0] = getResources().getString(R.string.holidays);

        sectionTitles[2] = getResources().getString(R.string.birthdays);

        sectionTitles[1] = getResources().getString(R.string.customdays);

        sectionTitles[3] = getResources().getString(R.string.vacation);

        sectionTitles[4] = getResources().getString(R.string.scheduling);

        sectionTitles[(7 - 1)] = getResources().getString(DisplayUtils.isLandscape(this)
                && !DisplayUtils
                .isTablet(this) ? R.string.weeklycalendar : R.string.dailycalendar);

        // Icons use the same indexing and the same landscape, non-tablet test for section 7, each
        // in a dark and a light variant.
        sectionIcons = new Integer[8];

        sectionIcons[(6 - 1)] = AppSettings.isBlackTheme(this) ?
                R.drawable.monthly_dark
                : R.drawable.monthly;

        sectionIcons[(8 - 1)] = AppSettings.isBlackTheme(this) ?
                R.drawable.yearly_dark
                : R.drawable.yearly;

        sectionIcons[0] = AppSettings.isBlackTheme(this) ?
                R.drawable.menu_holiday_dark
                : R.drawable.menu_holiday;

        sectionIcons[2] = AppSettings.isBlackTheme(this) ?
                R.drawable.menu_birthday_dark
                : R.drawable.menu_birthday;

        sectionIcons[1] = AppSettings.isBlackTheme(this) ?
                R.drawable.menu_customdate_dark
                : R.drawable.menu_customdate;

        sectionIcons[3] = AppSettings.isBlackTheme(this) ?
                R.drawable.menu_vacation_dark
                : R.drawable.menu_vacation;

        sectionIcons[4] = AppSettings.isBlackTheme(this) ?
                R.drawable.menu_scheduling_dark
                : R.drawable.menu_scheduling;

        sectionIcons[(7 - 1)] = AppSettings.isBlackTheme(this) ?
                (DisplayUtils.isLandscape(this)
                        && !DisplayUtils
                        .isTablet(this) ? R.drawable.weekly_dark :
                        R.drawable.daily_dark)
                : (DisplayUtils.isLandscape(this)
                && !DisplayUtils
                .isTablet(this) ? R.drawable.weekly :
                R.drawable.daily);

        ((ImageView) findViewById(R.id.mnuicon_holiday)).setImageResource(sectionIcons[0]);

        ((ImageView) findViewById(R.id.mnuicon_customdate)).setImageResource(sectionIcons[1]);

        ((ImageView) findViewById(R.id.mnuicon_vacation)).setImageResource(sectionIcons[3]);

        ((ImageView) findViewById(R.id.mnuicon_birthday)).setImageResource(sectionIcons[2]);

        ((ImageView) findViewById(R.id.mnuicon_scheduling)).setImageResource(sectionIcons[4]);

        ((ImageView) findViewById(R.id.mnuicon_monthly)).setImageResource(sectionIcons[5]);

        ((ImageView) findViewById(R.id.mnuicon_daily)).setImageResource(sectionIcons[6]);

        ((ImageView) findViewById(R.id.mnuicon_yearly)).setImageResource(sectionIcons[7]);

        // The intent is handled only after every view and array is in place, because it may start
        // other activities or open the import dialog from here; intentExtras is read afterwards,
        // so it no longer holds consumed extras.
        handleIntent(getIntent());

        intentExtras = getIntent().getExtras();

        // The channels are created before either notification service starts, because Android 8
        // and later drop notifications posted to a channel that does not exist.
        NotificationChannels.create(this);

        // The daily notification service starts only when the daily notification has not yet run
        // today.
        if (AppSettings.isDailyNotifiedToday(this) == false) {
            DailyNotificationService.initService(HomeActivity.this);
        }

        ScheduleNotificationService.initService(HomeActivity.this
                , new CalendarDate());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Intents delivered to an already running instance go through the same handling as the launch
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Four items open their activities, search calls onSearchRequested, and any other item is
     * passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        switch (item.getItemId()) {
            case R.id.action_settings:
                i = new Intent(HomeActivity.this
                        , SettingsActivity.class);
                break;
            case R.id.action_bluetooth:
                i = new Intent(HomeActivity.this
                        , BluetoothActivity.class);
                break;
            case R.id.action_calc:
                i = new Intent(HomeActivity.this
                        , CalculatorActivity.class);
                break;
            case R.id.privacy_policy:
                i = new Intent(HomeActivity.this
                        , WebViewActivity.class);
                break;
            case R.id.action_search:
                onSearchRequested();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(i);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A theme change made elsewhere recreates the activity with the same intent, whose
        // consumed extras handleIntent has already removed, so onCreate can apply the new theme.
        if (darkThemeActive != AppSettings.isBlackTheme(this)) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

        // showSelectedFragment below replaces this title with the section title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(activityTitle);
        }

        // A positive editIndex is a section number left by other code; it is shown and then set to
        // -1 so it applies only once. In that case the fragment is replaced twice in one resume,
        // first by selectSection and again below.
        if (CalendarStore.getInstance(HomeActivity.this).editIndex > 0) {
            selectSection(CalendarStore.getInstance(
                    HomeActivity.this).editIndex);

            CalendarStore.getInstance(HomeActivity.this).editIndex = -1;
        }

        showSelectedFragment();
    }
}
