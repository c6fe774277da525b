/*
 * Edits one custom date entry, a RangeEvent kept in the CalendarStore custom date list, through
 * wheel pickers, two checkboxes and a row of 16 color buttons. onCreate builds a start-date and an
 * end-date picker, each made of a day wheel, a month wheel and four year-digit wheels, and fills
 * them from intent extras and, when editIndex points at a stored entry, from that entry. The
 * activity listens to its own wheels, and onScrollingFinished turns wheel positions into day,
 * month and year for the two month calendar views. save builds a fresh RangeEvent from the widgets
 * and selectedColor, adds it to the list or replaces an entry, saves the list and closes; delete
 * asks for confirmation first. The "endDate" extra, held in isEndDate, decides whether the end
 * date, the color row and the calculator button are shown.
 */
package de.brilefen.endlesscalendar.gui.activity.edit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.TextSanitizer;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthCalendarView;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.settings.PickerOptions;
import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.LocaleUtils;

import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Registered as the OnWheelScrollListener of every start wheel and, when the end calendar view
 * exists, of every end wheel, so each finished scroll ends up in onScrollingFinished.
 */
public class CustomDateAddActivity extends AppCompatActivity implements OnWheelScrollListener {

    AutoCompleteTextView nameInput;
    /**
     * Wheel positions are 0-based: the day wheel shows 1 to 31 and the month wheel the month
     * names, so day and month are position plus 1. Each year wheel holds one decimal digit from 0
     * to 9, weighted 1, 10, 100 and 1000. daysWheel shows 1 to 30 and gives the number of days for
     * the early reminder.
     */
    WheelView dayWheel,monthWheel,year1Wheel,year10Wheel,year100Wheel,year1000Wheel,
            daysWheel;
    /**
     * Zero means a new entry; a positive value is the 1-based position in getCustomDates(), so the
     * list index is always editIndex - 1.
     */
    int editIndex;
    MonthCalendarView calendarView;
    TextView hasEndDateText;
    LinearLayout endDateLayout;

    LinearLayout colorLayout;
    Button calculatorButton;
    Button colorButton0, colorButton1, colorButton2, colorButton3,
            colorButton4, colorButton5, colorButton6, colorButton7,
            colorButton8, colorButton9, colorButton10, colorButton11,
            colorButton12, colorButton13, colorButton14, colorButton15;

    /**
     * Palette index from 0 to 15, saved as colorIndex. No button shows the "X" mark until one of the
     * setColor methods runs.
     */
    int selectedColor = 0;

    /**
     * Laid out like the start wheels; save reads them into endDay, endMonth and endYear even when
     * isEndDate is false.
     */
    WheelView endDayWheel,endMonthWheel,endYear1Wheel,
            endYear10Wheel,endYear100Wheel,endYear1000Wheel;

    MonthCalendarView endCalendarView;
    CheckBox notifyCheckBox, notifyPriorCheckBox;
    /**
     * Holds the date at creation; only its year is used, as the fallback start year and the
     * default end year.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Read from the "endDate" extra; it stays false when there are no extras or the key is absent.
     */
    Boolean isEndDate = false;

    /**
     * The "%" placeholder in the delete_text string is replaced by the entry's title. The dialog
     * is not cancelable, so the back key or a touch outside does not dismiss it and one of the two
     * buttons must be chosen. The yes button hands the whole custom date list and the chosen entry
     * to DeleteDateListener.
     */
    private AlertDialog buildDeleteDialog(List displayedEntries, RangeEvent displayedEntry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.delete));
        builder.setMessage(getResources().getString(R.string.delete_text).replace("%", displayedEntry.title))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DeleteDateListener(this, displayedEntries, displayedEntry))
                .setNegativeButton(getResources().getString(R.string.no), new CustomDateCancelDialogListener(this));
        return builder.create();
    }

    /**
     * On a tablet that is not a small screen both month calendars stay hidden and only the wheels
     * remain; elsewhere the start calendar shows, and the end calendar shows only for a range. The
     * end-date wheels, the end-date label and the color row follow isEndDate.
     */
    public void updateCalendarVisibility() {
        calendarView.setVisibility(DisplayUtils.isTablet(this) && !DisplayUtils.isSmallScreen(this) ? View.GONE : View.VISIBLE);
        if (endCalendarView != null) {
            endCalendarView.setVisibility((isEndDate) && (!DisplayUtils.isTablet(this) || DisplayUtils.isSmallScreen(this)) ? View.VISIBLE : View.GONE);
        }

        if (hasEndDateText != null) {
            hasEndDateText.setVisibility((isEndDate) ? View.VISIBLE : View.GONE);
        }

        endDateLayout.setVisibility((isEndDate) ? View.VISIBLE : View.GONE);

        colorLayout.setVisibility((isEndDate) ? View.VISIBLE : View.GONE);

        // Only a range changes the toolbar title, to the vacation string; a single date keeps the
        // title from the layout.
        if (isEndDate) {
            if(getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.vacation);
            }
        }

        // Pushes the current wheel values into the calendars; a null wheel matches none of the
        // wheels, so no day wheel is adjusted here.
        onScrollingFinished(null);

    }

    /**
     * Also called with a null view from the remove menu item. For a stored entry (editIndex above
     * 0) it opens the confirmation dialog; a new entry has not been stored yet, so closing the
     * screen is enough.
     */
    public void delete(View view) {
        if (editIndex > 0) {
            RangeEvent dialogBirthday = CalendarStore.getInstance(this).getCustomDates().get(editIndex - 1);
            AlertDialog dialog = buildDeleteDialog(CalendarStore.getInstance(this).getCustomDates(), dialogBirthday);
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate and setContentView, so the dark theme is in place
        // when the layout is inflated.
        if (AppSettings.isBlackTheme(this)) {
            setTheme(R.style.AppTheme_Dark);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.customdate_add);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // If installing the toolbar as the action bar throws, the toolbar is hidden instead;
        // getSupportActionBar may then return null, which the checks below allow for.
        try {
            setSupportActionBar(toolbar);
        }catch(Throwable t){
            toolbar.setVisibility(View.GONE);
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        nameInput = (AutoCompleteTextView)findViewById(R.id.txtName);
        // The name field suggests the names from getBirthdayNames as the user types.
        nameInput.setAdapter(new ArrayAdapter<>(CustomDateAddActivity.this, android.R.layout.simple_dropdown_item_1line, CalendarStore.getInstance(this).getBirthdayNames()));

        monthWheel = (WheelView) findViewById(R.id.wheel_month);
        year1Wheel = (WheelView) findViewById(R.id.wheel_year1);
        year10Wheel = (WheelView) findViewById(R.id.wheel_year10);
        year100Wheel = (WheelView) findViewById(R.id.wheel_year100);
        year1000Wheel = (WheelView) findViewById(R.id.wheel_year1000);
        dayWheel = (WheelView) findViewById(R.id.wheel_day);

        // This month adapter, and the digit and day adapters below, are reused by the end-date
        // wheels, so a text color set here applies to both pickers.
        ArrayWheelAdapter<String> monthAdapter = new ArrayWheelAdapter<>(this, PickerOptions.monthNames(this));
        monthAdapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(this) ? R.color.dark_bartext : R.color.bartext));
        monthWheel.setViewAdapter(monthAdapter);

        // One 0 to 9 adapter serves all four year-digit wheels; position equals digit, so the year
        // sum needs no offset.
        NumericWheelAdapter numberAdapter = new NumericWheelAdapter(this, 0, 9);
        numberAdapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(this) ? R.color.dark_bartext : R.color.bartext));
        year1Wheel.setViewAdapter(numberAdapter);
        year10Wheel.setViewAdapter(numberAdapter);
        year100Wheel.setViewAdapter(numberAdapter);
        year1000Wheel.setViewAdapter(numberAdapter);

        // Offers 1 to 31 whatever the month, so position n always means day n + 1.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, 31);
        dayAdapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(this) ? R.color.dark_bartext : R.color.bartext));
        dayWheel.setViewAdapter(dayAdapter);

        monthWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        monthWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
        year1Wheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        year1Wheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
        year10Wheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        year10Wheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
        year100Wheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        year100Wheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
        year1000Wheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        year1000Wheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
        dayWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        dayWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);

        // One palette fetch gives the shadow gradient for the start wheels, the end wheels and the
        // days wheel.
        final int[] frameColors = ColorPalettes.getFrameColors(this);

        monthWheel.setShadowGradientColors(frameColors);
        year1Wheel.setShadowGradientColors(frameColors);
        year10Wheel.setShadowGradientColors(frameColors);
        year100Wheel.setShadowGradientColors(frameColors);
        year1000Wheel.setShadowGradientColors(frameColors);
        dayWheel.setShadowGradientColors(frameColors);

        monthWheel.setVisibleItems(2);
        year1Wheel.setVisibleItems(2);
        year10Wheel.setVisibleItems(2);
        year100Wheel.setVisibleItems(2);
        year1000Wheel.setVisibleItems(2);
        dayWheel.setVisibleItems(2);

        // All start wheels wrap around; the end year-digit wheels further down do not.
        monthWheel.setCyclic(true);
        year1Wheel.setCyclic(true);
        year10Wheel.setCyclic(true);
        year100Wheel.setCyclic(true);
        year1000Wheel.setCyclic(true);
        dayWheel.setCyclic(true);

        int year = cal.get(Calendar.YEAR);

        // Extras read here and below: "edit" (1-based index, 0 for new), "title", "month" and
        // "day" (1-based), "year" and "endDate", plus "month2", "day2" and "year2" for new
        // entries. A missing "year" reads as 0 and is replaced by the current year below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            editIndex = extras.getInt("edit", 0);

            if (extras.getString("title") != null) {
                nameInput.setText(extras.getString("title"));
            }

            // The month extra is 1-based, so month 3 selects position 2.
            monthWheel.setCurrentItem(extras.getInt("month") - 1);
            year = extras.getInt("year");
            isEndDate = extras.getBoolean("endDate");
        }

        calendarView = (MonthCalendarView) findViewById(R.id.calendarview);
        // Starts with Sunday where the locale writes dates with slashes, otherwise Monday; the
        // week-start setting swaps the two. For example, a slash format with the setting on gives
        // Monday.
        calendarView.firstDayOfWeek = LocaleUtils.usesSlashDateFormat(this) ? Calendar.SUNDAY : Calendar.MONDAY;
        if (AppSettings.isWeekStartDay(this)) {
            if (calendarView.firstDayOfWeek == Calendar.SUNDAY) {
                calendarView.firstDayOfWeek = Calendar.MONDAY;
            } else {
                calendarView.firstDayOfWeek = Calendar.SUNDAY;
            }
        }
        calendarView.setListener(new StartDateCalendarListener(this));
        // A year of 0 comes from a missing "year" extra, so it falls back to the current year;
        // year 0 itself cannot be preset through the extras.
        if (year == 0) {
            year = cal.get(Calendar.YEAR);
        }

        monthWheel.addScrollingListener(this);
        year1Wheel.addScrollingListener(this);
        year10Wheel.addScrollingListener(this);
        year100Wheel.addScrollingListener(this);
        year1000Wheel.addScrollingListener(this);
        dayWheel.addScrollingListener(this);


        endMonthWheel = (WheelView) findViewById(R.id.wheel_endmonth);
        endYear1Wheel = (WheelView) findViewById(R.id.wheel_endyear1);
        endYear10Wheel = (WheelView) findViewById(R.id.wheel_endyear10);
        endYear100Wheel = (WheelView) findViewById(R.id.wheel_endyear100);
        endYear1000Wheel = (WheelView) findViewById(R.id.wheel_endyear1000);
        endDayWheel = (WheelView) findViewById(R.id.wheel_endday);

        endMonthWheel.setCurrentItem(monthWheel.getCurrentItem());
        endYear1Wheel.setCurrentItem(year1Wheel.getCurrentItem());
        endYear10Wheel.setCurrentItem(year10Wheel.getCurrentItem());
        endYear100Wheel.setCurrentItem(year100Wheel.getCurrentItem());
        endYear1000Wheel.setCurrentItem(year1000Wheel.getCurrentItem());
        endDayWheel.setCurrentItem(dayWheel.getCurrentItem());

        // The end wheels share the start pickers' adapters, so both pickers show the same month
        // names, digits and 1 to 31 days.
        endMonthWheel.setViewAdapter(monthAdapter);
        endYear1Wheel.setViewAdapter(numberAdapter);
        endYear10Wheel.setViewAdapter(numberAdapter);
        endYear100Wheel.setViewAdapter(numberAdapter);
        endYear1000Wheel.setViewAdapter(numberAdapter);
        endDayWheel.setViewAdapter(dayAdapter);

        endMonthWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        endMonthWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
        endYear1Wheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        endYear1Wheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
        endYear10Wheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        endYear10Wheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
        endYear100Wheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        endYear100Wheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
        endYear1000Wheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        endYear1000Wheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
        endDayWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        endDayWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);

        endMonthWheel.setShadowGradientColors(frameColors);
        endYear1Wheel.setShadowGradientColors(frameColors);
        endYear10Wheel.setShadowGradientColors(frameColors);
        endYear100Wheel.setShadowGradientColors(frameColors);
        endYear1000Wheel.setShadowGradientColors(frameColors);
        endDayWheel.setShadowGradientColors(frameColors);

        endMonthWheel.setVisibleItems(2);
        endYear1Wheel.setVisibleItems(2);
        endYear10Wheel.setVisibleItems(2);
        endYear100Wheel.setVisibleItems(2);
        endYear1000Wheel.setVisibleItems(2);
        endDayWheel.setVisibleItems(2);

        // Month and day wrap like the start wheels, but the end year digits stop at 0 and 9, so
        // scrolling past 9 does not wrap back to 0.
        endMonthWheel.setCyclic(true);
        endYear1Wheel.setCyclic(false);
        endYear10Wheel.setCyclic(false);
        endYear100Wheel.setCyclic(false);
        endYear1000Wheel.setCyclic(false);
        endDayWheel.setCyclic(true);


        // calendarview2 may be absent from the inflated layout. The end wheels then get no scroll
        // listener and onScrollingFinished skips the end calendar, while save still reads the end
        // wheels.
        endCalendarView = (MonthCalendarView) findViewById(R.id.calendarview2);
        if (endCalendarView != null) {
            endCalendarView.firstDayOfWeek = LocaleUtils.usesSlashDateFormat(this) ? Calendar.SUNDAY : Calendar.MONDAY;
            if (AppSettings.isWeekStartDay(this)) {
                if (endCalendarView.firstDayOfWeek == Calendar.SUNDAY) {
                    endCalendarView.firstDayOfWeek = Calendar.MONDAY;
                } else {
                    endCalendarView.firstDayOfWeek = Calendar.SUNDAY;
                }
            }

            // The end calendar gets its own EndDateCalendarListener, separate from the
            // StartDateCalendarListener on the start calendar.
            endCalendarView.setListener(new EndDateCalendarListener(this));
            endMonthWheel.addScrollingListener(this);
            endYear1Wheel.addScrollingListener(this);
            endYear10Wheel.addScrollingListener(this);
            endYear100Wheel.addScrollingListener(this);
            endYear1000Wheel.addScrollingListener(this);
            endDayWheel.addScrollingListener(this);
        }

        notifyCheckBox = (CheckBox) findViewById(R.id.notify);
        notifyPriorCheckBox = (CheckBox) findViewById(R.id.notify_prior);
        daysWheel = (WheelView) findViewById(R.id.wheel_days);


        // Position 0 means 1 day and position 29 means 30 days; save stores position plus 1, and
        // loading an entry sets position daysBefore - 1.
        NumericWheelAdapter daysAdapter = new NumericWheelAdapter(this, 1, 30);
        daysAdapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(this) ? R.color.dark_bartext : R.color.bartext));
        daysWheel.setViewAdapter(daysAdapter);

        daysWheel.setResource_WheelBg(AppSettings.isBlackTheme(this) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        daysWheel.setResource_WheelVal(AppSettings.isBlackTheme(this) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
        daysWheel.setShadowGradientColors(frameColors);

        daysWheel.setVisibleItems(2);
        daysWheel.setCyclic(false);

        hasEndDateText = (TextView) findViewById(R.id.hasEndDate);

        endDateLayout = (LinearLayout) findViewById(R.id.enddate);

        colorLayout = (LinearLayout) findViewById(R.id.setColor);
        colorButton0 = (Button) findViewById(R.id.color0);
        colorButton1 = (Button) findViewById(R.id.color1);
        colorButton2 = (Button) findViewById(R.id.color2);
        colorButton3 = (Button) findViewById(R.id.color3);
        colorButton4 = (Button) findViewById(R.id.color4);
        colorButton5 = (Button) findViewById(R.id.color5);
        colorButton6 = (Button) findViewById(R.id.color6);
        colorButton7 = (Button) findViewById(R.id.color7);
        colorButton8 = (Button) findViewById(R.id.color8);
        colorButton9 = (Button) findViewById(R.id.color9);
        colorButton10 = (Button) findViewById(R.id.color10);
        colorButton11 = (Button) findViewById(R.id.color11);
        colorButton12 = (Button) findViewById(R.id.color12);
        colorButton13 = (Button) findViewById(R.id.color13);
        colorButton14 = (Button) findViewById(R.id.color14);
        colorButton15 = (Button) findViewById(R.id.color15);
        // Each button's text color comes from ColorPalettes for its own index; the "X" of the
        // chosen color is drawn in that color.
        colorButton0.setTextColor(ColorPalettes.getTextColor(0));
        colorButton1.setTextColor(ColorPalettes.getTextColor(1));
        colorButton2.setTextColor(ColorPalettes.getTextColor(2));
        colorButton3.setTextColor(ColorPalettes.getTextColor(3));
        colorButton4.setTextColor(ColorPalettes.getTextColor(4));
        colorButton5.setTextColor(ColorPalettes.getTextColor(5));
        colorButton6.setTextColor(ColorPalettes.getTextColor(6));
        colorButton7.setTextColor(ColorPalettes.getTextColor(7));
        colorButton8.setTextColor(ColorPalettes.getTextColor(8));
        colorButton9.setTextColor(ColorPalettes.getTextColor(9));
        colorButton10.setTextColor(ColorPalettes.getTextColor(10));
        colorButton11.setTextColor(ColorPalettes.getTextColor(11));
        colorButton12.setTextColor(ColorPalettes.getTextColor(12));
        colorButton13.setTextColor(ColorPalettes.getTextColor(13));
        colorButton14.setTextColor(ColorPalettes.getTextColor(14));
        colorButton15.setTextColor(ColorPalettes.getTextColor(15));

        // The year is split into four digit wheels, so pad it to four digits first
        String startYearText = year + "";
        while (startYearText.length() < 4) {
            startYearText = "0" + startYearText;
        }

        // For year 987 the padded text is "0987", so the thousands, hundreds, tens and ones wheels
        // get 0, 9, 8 and 7.
        year1000Wheel.setCurrentItem(Integer.valueOf(startYearText.substring(0, 1)));
        year100Wheel.setCurrentItem(Integer.valueOf(startYearText.substring(1, 2)));
        year10Wheel.setCurrentItem(Integer.valueOf(startYearText.substring(2, 3)));
        year1Wheel.setCurrentItem(Integer.valueOf(startYearText.substring(3, 4)));

        // The "day" extra is 1-based, so day 15 selects position 14. Without any extras position 1
        // is used, which shows day 2.
        dayWheel.setCurrentItem(extras != null?extras.getInt("day")-1:1);

        // For a new entry notification is on by default, and an empty Bundle replaces null extras
        // so the getInt defaults apply. The end date defaults to the start month, the current year
        // and the start day: "month2" defaults to start position plus 1 and then has 1 taken off,
        // so start position 4 gives end position 4.
        if (editIndex <= 0) {
            notifyCheckBox.setChecked(true);
            if (extras == null) extras = new Bundle();

            endMonthWheel.setCurrentItem(extras.getInt("month2",monthWheel.getCurrentItem()+1)-1);
            int endYear = extras.getInt("year2",cal.get(Calendar.YEAR));

            String endYearText = endYear + "";
            while (endYearText.length() < 4) {
                endYearText = "0" + endYearText;
            }

            endYear1000Wheel.setCurrentItem(Integer.valueOf(endYearText.substring(0, 1)));
            endYear100Wheel.setCurrentItem(Integer.valueOf(endYearText.substring(1, 2)));
            endYear10Wheel.setCurrentItem(Integer.valueOf(endYearText.substring(2, 3)));
            endYear1Wheel.setCurrentItem(Integer.valueOf(endYearText.substring(3, 4)));

            endDayWheel.setCurrentItem(extras.getInt("day2",dayWheel.getCurrentItem()+1)-1);

        } else {
            // The start date wheels keep the values read from the extras; this branch takes the
            // title, notification flags, end date and color from the stored entry, and its title
            // overrides any "title" extra.
            RangeEvent dialogBirthday = CalendarStore.getInstance(this).getCustomDates().get(editIndex - 1);

            nameInput.setText(dialogBirthday.title);
            notifyCheckBox.setChecked(dialogBirthday.visible);

            // A daysBefore of 0 means no early reminder, so the checkbox and the
            // days wheel keep their defaults.
            if (dialogBirthday.daysBefore > 0) {
                notifyPriorCheckBox.setChecked(true);
                daysWheel.setCurrentItem(dialogBirthday.daysBefore - 1);
            }

            // endMonth and endDay are stored 1-based, and endYear is split into digits like the
            // start year, so 2031 gives 2, 0, 3 and 1.
            endMonthWheel.setCurrentItem(dialogBirthday.endMonth - 1);

            String endYearText = dialogBirthday.endYear + "";
            while (endYearText.length() < 4) {
                endYearText = "0" + endYearText;
            }

            endYear1000Wheel.setCurrentItem(Integer.valueOf(endYearText.substring(0, 1)));
            endYear100Wheel.setCurrentItem(Integer.valueOf(endYearText.substring(1, 2)));
            endYear10Wheel.setCurrentItem(Integer.valueOf(endYearText.substring(2, 3)));
            endYear1Wheel.setCurrentItem(Integer.valueOf(endYearText.substring(3, 4)));

            endDayWheel.setCurrentItem(dialogBirthday.endDay - 1);

            // colorIndex holds the palette index. A value outside 0 to 15 leaves every button
            // unmarked and selectedColor at 0.
            if(dialogBirthday.colorIndex == 0) {
                setColor0(null);
            }else if(dialogBirthday.colorIndex == 1) {
                setColor1(null);
            }else if(dialogBirthday.colorIndex == 2) {
                setColor2(null);
            }else if(dialogBirthday.colorIndex == 3) {
                setColor3(null);
            }else if(dialogBirthday.colorIndex == 4) {
                setColor4(null);
            }else if(dialogBirthday.colorIndex == 5) {
                setColor5(null);
            }else if(dialogBirthday.colorIndex == 6) {
                setColor6(null);
            }else if(dialogBirthday.colorIndex == 7) {
                setColor7(null);
            }else if(dialogBirthday.colorIndex == 8) {
                setColor8(null);
            }else if(dialogBirthday.colorIndex == 9) {
                setColor9(null);
            }else if(dialogBirthday.colorIndex == 10) {
                setColor10(null);
            }else if(dialogBirthday.colorIndex == 11) {
                setColor11(null);
            }else if(dialogBirthday.colorIndex == 12) {
                setColor12(null);
            }else if(dialogBirthday.colorIndex == 13) {
                setColor13(null);
            }else if(dialogBirthday.colorIndex == 14) {
                setColor14(null);
            }else if(dialogBirthday.colorIndex == 15) {
                setColor15(null);
            }
        }

        // Without a range the end calendar is made invisible here; updateCalendarVisibility below
        // then sets it to gone.
        if (endCalendarView != null && !isEndDate) {
            endCalendarView.setVisibility(View.INVISIBLE);
        }

        calculatorButton = (Button) findViewById(R.id.btnCalculator);
        // Only range entries get the calculator button, which is wired to
        // OpenCalculatorClickListener.
        if(isEndDate) {
            calculatorButton.setOnClickListener(new OpenCalculatorClickListener(this));
            calculatorButton.setVisibility(View.VISIBLE);
        }else{
            calculatorButton.setVisibility(View.GONE);
        }

        // Runs last, once every wheel holds its final position, so the calendars it refreshes show
        // the loaded dates.
        updateCalendarVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The accept and remove items of editor_menu are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.editor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // accept and remove reuse the save and delete handlers with a null view; every item, these
        // included, is also passed on to the superclass.
        int id = item.getItemId();
        switch(id) {
            case R.id.accept:
                this.save(null);
                break;
            case R.id.remove:
                this.delete(null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing is needed when a scroll starts; all updates wait for the wheel to stop.
     */
    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        // Positions become 1-based day and month, and the year is the weighted digit sum: ones 4,
        // tens 2, hundreds 0 and thousands 2 give 4 + 20 + 0 + 2000 = 2024.
        calendarView.day = dayWheel.getCurrentItem() + 1;
        calendarView.month = monthWheel.getCurrentItem() + 1;
        int calendarYear = year1Wheel.getCurrentItem() + year10Wheel.getCurrentItem() * 10 + year100Wheel.getCurrentItem() * 100 + year1000Wheel.getCurrentItem() * 1000;
        calendarView.year = calendarYear;

        // The start day wheel goes to fixDayWheel only when a start wheel stopped; a null wheel or
        // an end wheel skips it. Both calendars are refreshed whichever wheel stopped.
        if (wheel == dayWheel || wheel == monthWheel || wheel == year1Wheel || wheel == year10Wheel || wheel == year100Wheel || wheel == year1000Wheel) {
            SchedulingEditorActivity.fixDayWheel(calendarYear, calendarView.month, dayWheel);
        }
        calendarView.updateView();

        if (endCalendarView != null) {
            endCalendarView.day = endDayWheel.getCurrentItem() + 1;
            endCalendarView.month = endMonthWheel.getCurrentItem() + 1;
            int endCalendarYear = endYear1Wheel.getCurrentItem() + endYear10Wheel.getCurrentItem() * 10 + endYear100Wheel.getCurrentItem() * 100 + endYear1000Wheel.getCurrentItem() * 1000;
            endCalendarView.year = endCalendarYear;

            // The same check for the end picker, so each picker's day wheel is adjusted only after
            // its own wheels move.
            if (wheel == endDayWheel || wheel == endMonthWheel || wheel == endYear1Wheel || wheel == endYear10Wheel || wheel == endYear100Wheel || wheel == endYear1000Wheel) {
                SchedulingEditorActivity.fixDayWheel(endCalendarYear, endCalendarView.month, endDayWheel);
            }
            endCalendarView.updateView();
        }
    }

    /**
     * Also called with a null view from the accept menu item. It always builds a new RangeEvent,
     * so an edit replaces the stored object instead of changing it. daysBefore is 0 when the early
     * reminder is off, otherwise wheel position plus 1. The end date fields are filled even for
     * entries that are not ranges, and isRange tells the two kinds apart.
     */
    public void save(View view) {
        RangeEvent birthday = new RangeEvent();
        birthday.title = TextSanitizer.sanitize(nameInput.getText());
        birthday.visible = notifyCheckBox.isChecked();
        birthday.daysBefore = notifyPriorCheckBox.isChecked() ? daysWheel.getCurrentItem() + 1 : 0;
        birthday.birthDay = dayWheel.getCurrentItem() + 1;
        birthday.birthMonth = monthWheel.getCurrentItem() + 1;
        birthday.birthYear = year1Wheel.getCurrentItem() + year10Wheel.getCurrentItem() * 10 + year100Wheel.getCurrentItem() * 100 + year1000Wheel.getCurrentItem() * 1000;
        birthday.isRange = isEndDate;
        birthday.endDay = endDayWheel.getCurrentItem() + 1;
        birthday.endMonth = endMonthWheel.getCurrentItem() + 1;
        birthday.endYear = endYear1Wheel.getCurrentItem() + endYear10Wheel.getCurrentItem() * 10 + endYear100Wheel.getCurrentItem() * 100 + endYear1000Wheel.getCurrentItem() * 1000;
        birthday.colorIndex = selectedColor;
        CalendarStore store = CalendarStore.getInstance(this);

        // A title that is blank after sanitizing and trimming becomes "#", then the list size,
        // then "1"; with three entries stored it reads "#31". The size is taken before a new entry
        // is added.
        if (birthday.title.trim().length() == 0) {
            birthday.title = "#" + store.getCustomDates().size() + "1";
        }

        // editIndex 0 appends to the end of the list; a positive editIndex overwrites position
        // editIndex - 1, so the entry keeps its place.
        if (editIndex == 0) {
            store.getCustomDates().add(birthday);
        } else {
            store.getCustomDates().set(editIndex - 1, birthday);
        }
        // The list is written out before the activity closes. The store's year then receives the
        // start year, not a list index.
        store.saveCustomDates(this);
        CalendarStore.getInstance(this).year = birthday.birthYear;
        finish();
    }

    /**
     * Each setColor method marks its own button with "X", clears the text of the other fifteen and
     * sets selectedColor to its index, which save writes to colorIndex. The view argument is not
     * read, so onCreate calls these with null to mark a stored color.
     */
    public void setColor0(View view){
        colorButton0.setText("X");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        // Assigned after the buttons are updated; save reads only this field, not the button
        // texts.
        selectedColor = 0;
    }

    public void setColor1(View view){
        colorButton0.setText("");
        colorButton1.setText("X");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 1;
    }

    /**
     * The setColor methods appear in text order 0, 1, 10 to 15, then 2 to 9, so setColor2 comes
     * after setColor15.
     */
    public void setColor10(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("X");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 10;
    }

    public void setColor11(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("X");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 11;
    }

    public void setColor12(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("X");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 12;
    }

    public void setColor13(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("X");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 13;
    }

    public void setColor14(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("X");
        colorButton15.setText("");

        selectedColor = 14;
    }

    /**
     * Index 15 is the top of the 0 to 15 range that onCreate maps back from colorIndex.
     */
    public void setColor15(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("X");

        selectedColor = 15;
    }

    /**
     * From here on setColor2 to setColor9 follow in numeric order.
     */
    public void setColor2(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("X");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 2;
    }

    public void setColor3(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("X");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 3;
    }

    public void setColor4(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("X");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 4;
    }

    public void setColor5(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("X");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 5;
    }

    public void setColor6(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("X");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 6;
    }

    public void setColor7(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("X");
        colorButton8.setText("");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 7;
    }

    public void setColor8(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("X");
        colorButton9.setText("");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 8;
    }

    /**
     * Last of the sixteen; editing an entry with colorIndex 9 calls it from onCreate with a null
     * view.
     */
    public void setColor9(View view){
        colorButton0.setText("");
        colorButton1.setText("");
        colorButton2.setText("");
        colorButton3.setText("");
        colorButton4.setText("");
        colorButton5.setText("");
        colorButton6.setText("");
        colorButton7.setText("");
        colorButton8.setText("");
        colorButton9.setText("X");
        colorButton10.setText("");
        colorButton11.setText("");
        colorButton12.setText("");
        colorButton13.setText("");
        colorButton14.setText("");
        colorButton15.setText("");

        selectedColor = 9;
    }
}
