/*
 * Drives the month screen: a month grid, an agenda list and five wheels (month plus one per year
 * digit) that pick the month. Month changes from swipes, taps, wheel scrolls and the menu end in
 * setMonth, which redraws the grid and saves the position in CalendarStore. They also call
 * loadEvents, which builds the day list and posts AgendaUpdateTask to the UI thread. Swipe, tap
 * and scroll-end work starts on new threads through the task classes, which read and write the
 * fragment's package-private fields directly. selectedDay, currentMonth and currentYear name the
 * selected day, and the grid highlights it only while showing that month.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.CalendarIcons;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.activity.misc.NotificationActivity;
import de.brilefen.endlesscalendar.gui.agenda.Refreshable;
import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;
import de.brilefen.endlesscalendar.gui.swipe.SwipeTouchListener;
import de.brilefen.endlesscalendar.gui.dialog.create.CreateDialogActions;
import de.brilefen.endlesscalendar.gui.dialog.create.CreateDialogLauncher;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthCalendarView;
import de.brilefen.endlesscalendar.gui.view.calendar.MonthListener;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.settings.PickerOptions;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.dayinfo.DayListBuilder;

import java.util.Date;
import java.util.List;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class CalendarFragment extends CallbackFragment implements Refreshable, SwipeListener, MonthListener, OnWheelScrollListener
{
    /**
     * Items 0 to 11 stand for months 1 to 12.
     */
    WheelView monthWheel;
    /**
     * Each year wheel holds one decimal digit; the year is ones + 10 × decade + 100 × century +
     * 1000 × millennium.
     */
    WheelView yearWheel;
    WheelView decadeWheel;
    WheelView centuryWheel;
    WheelView millenniumWheel;

    MonthCalendarView calendarView;
    ListView agendaList;
    ScrollView scrollView;

    /**
     * May be missing from the layout, so each use checks for null.
     */
    ImageView addButton;

    /**
     * Day in currentMonth/currentYear: above 0 a chosen day, -1 none chosen, 0 the value
     * resetToToday saves so the next onCreateView starts at today.
     */
    int selectedDay;
    int currentMonth;
    int currentYear;
    /**
     * Set only while a day is selected; AgendaUpdateTask also shows the add button when it is
     * true.
     */
    boolean daySelected = false;
    /**
     * Number of wheels scrolling at the moment; the reload waits until the last one stops.
     */
    int scrollingCount = 0;

    final void loadEvents(int month, int year)
    {
        // The list is built on the calling thread, which is a new thread for the swipe, tap and
        // scroll tasks.
        List monthEvents = DayListBuilder.eventsForMonth(this.activity, year, month, selectedDay, daySelected, currentYear);
        activity.runOnUiThread(new AgendaUpdateTask(this, monthEvents, year));
    }

    final void setMonth(int month, int year, boolean stayInScrollviewWorkaround)
    {
        // The animation flag is always false here, so synced wheels jump instead of scrolling
        // smoothly.
        applyMonth(month, year, false, stayInScrollviewWorkaround);
    }

    private void applyMonth(int month, int year, boolean jumpToDefault, boolean stayInScrollview)
    {
        // MonthWheelSyncTask turns the wheels to this month; callers that took the month from the
        // wheels can pass false.
        if (stayInScrollview) {
            activity.runOnUiThread(new MonthWheelSyncTask(this, month, jumpToDefault, year));
        }

        // The highlight appears only in the month the day belongs to: day 14 selected in March
        // shows in March, while April gets day 0 and nothing is highlighted.
        if (month == currentMonth && year == currentYear)
            calendarView.day = selectedDay;
        else
            calendarView.day = 0;
        calendarView.month = month;
        calendarView.year = year;
        calendarView.refresh();

        // The store holds the shown year, month and day.
        // onCreateView and onStart read these values back.
        CalendarStore.getInstance(activity).year = year;
        CalendarStore.getInstance(activity).month = month;
        CalendarStore.getInstance(activity).day = selectedDay;
        // Each month change clears any stored time of day to -1.
        CalendarStore.getInstance(activity).hour = -1;
        CalendarStore.getInstance(activity).minute = -1;
    }

    private void resetToToday(boolean stayInScrollviewWorkaround)
    {
        daySelected = false;

        Date now = new Date();
        // Day 0 is saved as the store's day, and onCreateView treats a day of 0 as "show today".
        selectedDay = 0;
        // Date counts months from 0 and years from 1900, so month 0 becomes 1 and a year value of
        // 100 becomes 2000.
        currentMonth = now.getMonth()+1;
        currentYear = now.getYear()+1900;
        // The wheels are turned to today's month as well.
        setMonth(currentMonth, currentYear, true);
        loadEvents(currentMonth, currentYear);
    }

    final void setMonthFromWheels (boolean stayInScrollviewWorkaround)
    {
        int month = monthWheel.getCurrentItem()+1;
        // Example: wheels reading 0, 9, 8, 7 from millennium down to ones give 0 + 900 + 80 + 7 =
        // 987.
        int year = yearWheel.getCurrentItem() + (decadeWheel.getCurrentItem() * 10) + (centuryWheel.getCurrentItem() * 100) + (millenniumWheel.getCurrentItem() * 1000);

        setMonth(month, year, stayInScrollviewWorkaround);
        loadEvents(month, year);
    }

    /**
     * Steps one month forward on a new thread through NextMonthTask.
     */
    final void goToNextMonth ()
    {
        new Thread (new NextMonthTask (this)).start();
    }

    final void goToPreviousMonth ()
    {
        // Steps one month back on a new thread through PreviousMonthTask.
        new Thread(new PreviousMonthTask (this)).start();
    }

    @Override
    public void onSwipePrevious()
    {
        // Grid and list share one Animation object, so they slide in together;
        // InFromLeftAnimationListener gets its callbacks.
        Animation listAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_left);
        listAnimation.setAnimationListener(new InFromLeftAnimationListener(this));
        calendarView.startAnimation(listAnimation);
        agendaList.startAnimation(listAnimation);
    }

    @Override
    public void onSelect(int day) {
        // A tap toggles the day on a new thread: tapping the selected day again clears it.
        new Thread(new DayToggleTask (this, day)).start();
    }

    @Override
    public void onSwipeLeft() {
        // Swiping left shows the next month.
        onSwipeNext();
    }

    @Override
    public void onSwipeNext()
    {
        // Same as onSwipePrevious, but slides in from the right with InFromRightAnimationListener.
        Animation listAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_right);
        listAnimation.setAnimationListener(new InFromRightAnimationListener(this));
        calendarView.startAnimation(listAnimation);
        agendaList.startAnimation(listAnimation);
    }

    @Override
    public void onSwipeRight() {
        // Swiping right shows the previous month.
        onSwipePrevious();
    }

    /**
     * Clears the day selection but keeps the month. A day of -1 is not 0, so a recreated fragment
     * restores this month with no day selected instead of jumping to today.
     */
    @Override
    public void onDeselect()
    {
        daySelected = false;
        selectedDay = -1;
        CalendarStore.getInstance(activity).day = -1;
        calendarView.day = 0;
        calendarView.refresh();

        // Reloads the month the grid shows, which stays the same after deselecting.
        loadEvents(calendarView.month, calendarView.year);
    }

    @Override
    public void refresh()
    {
        // Recomputes the month from the wheels without turning them.
        setMonthFromWheels(false);
    }

    public void showAddEventDialog()
    {
        CreateDialogLauncher createDialogManager = new CreateDialogLauncher(this.activity, this.getFragmentManager());
        // CreateDialogActions is set as the dialog's listener.
        createDialogManager.setListener(new CreateDialogActions(this.activity));
        createDialogManager.showDialog();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.calendar_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.calendar, container, false);

        // grab controls

        this.scrollView = (ScrollView) v.findViewById(R.id.scrollview);

        monthWheel = (WheelView) v.findViewById(R.id.month);
        yearWheel = (WheelView) v.findViewById(R.id.year1);
        decadeWheel = (WheelView) v.findViewById(R.id.year10);
        centuryWheel = (WheelView) v.findViewById(R.id.year100);
        millenniumWheel = (WheelView) v.findViewById(R.id.year1000);

        addButton = (ImageView) v.findViewById(R.id.add_button);
        if(addButton != null)
            addButton.setOnClickListener(new AddButtonClickListener(this));

        calendarView = (MonthCalendarView) v.findViewById(R.id.calendarview);
        calendarView.setMonthListener(this);
        // Locales with a slash date format start the week on 1, others on 2; the week-start
        // setting swaps the two values.
        calendarView.firstDayOfWeek = LocaleUtils.usesSlashDateFormat(this.activity) ? 1 : 2;
        if (AppSettings.isWeekStartDay(this.activity)) {
            if (calendarView.firstDayOfWeek == 1)
                calendarView.firstDayOfWeek = 2;
            else
                calendarView.firstDayOfWeek = 1;
        }

        agendaList = (ListView) v.findViewById(R.id.agenda);

        // Horizontal swipes on the list reach onSwipeLeft and onSwipeRight here.
        agendaList.setOnTouchListener(new SwipeTouchListener(this.activity, this));

        // assign month names to month wheel adapter

        ArrayWheelAdapter monthAdapter = new ArrayWheelAdapter(this.activity, PickerOptions.monthNames(this.activity));
        monthAdapter.setTextColor(this.getResources().getColor(AppSettings.isBlackTheme(this.activity) ? R.color.dark_bartext : R.color.bartext));
        monthWheel.setViewAdapter(monthAdapter);

        // assign numeric adapter to year wheels

        NumericWheelAdapter numericAdapter = new NumericWheelAdapter(this.activity);
        // One adapter instance serves all four digit wheels.
        numericAdapter.setTextColor(this.getResources().getColor(AppSettings.isBlackTheme(this.activity) ? R.color.dark_bartext : R.color.bartext));
        yearWheel.setViewAdapter(numericAdapter);
        decadeWheel.setViewAdapter(numericAdapter);
        centuryWheel.setViewAdapter(numericAdapter);
        millenniumWheel.setViewAdapter(numericAdapter);

        monthWheel.setResource_WheelBg(AppSettings.isBlackTheme(this.activity) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        monthWheel.setResource_WheelVal(AppSettings.isBlackTheme(this.activity) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);

        yearWheel.setResource_WheelBg(AppSettings.isBlackTheme(this.activity) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        yearWheel.setResource_WheelVal(AppSettings.isBlackTheme(this.activity) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);

        decadeWheel.setResource_WheelBg(AppSettings.isBlackTheme(this.activity) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        decadeWheel.setResource_WheelVal(AppSettings.isBlackTheme(this.activity) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);

        centuryWheel.setResource_WheelBg(AppSettings.isBlackTheme(this.activity) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        centuryWheel.setResource_WheelVal(AppSettings.isBlackTheme(this.activity) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);

        millenniumWheel.setResource_WheelBg(AppSettings.isBlackTheme(this.activity) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
        millenniumWheel.setResource_WheelVal(AppSettings.isBlackTheme(this.activity) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);

        int[] frameColors = ColorPalettes.getFrameColors(this.activity);
        monthWheel.setShadowGradientColors(frameColors);
        yearWheel.setShadowGradientColors(frameColors);
        decadeWheel.setShadowGradientColors(frameColors);
        centuryWheel.setShadowGradientColors(frameColors);
        millenniumWheel.setShadowGradientColors(frameColors);

        // show only 2 items for a wheel

        monthWheel.setVisibleItems(2);
        yearWheel.setVisibleItems(2);
        decadeWheel.setVisibleItems(2);
        centuryWheel.setVisibleItems(2);
        millenniumWheel.setVisibleItems(2);

        // wheel is cyclic
        monthWheel.setCyclic(true);
        // Cyclic wheels wrap on their own: scrolling the ones digit past its end returns to its
        // start without carrying into the decade wheel.
        yearWheel.setCyclic(true);
        decadeWheel.setCyclic(true);
        centuryWheel.setCyclic(true);
        millenniumWheel.setCyclic(true);

        // A day of 0 means no saved position, so the view starts at today. Otherwise it restores
        // the saved day, month and year; a day of -1 restores the month with no day selected.
        if (CalendarStore.getInstance(this.activity).day == 0)
        {
            resetToToday(false);
        }
        else
        {
            selectedDay = CalendarStore.getInstance(this.activity).day;
            currentMonth = CalendarStore.getInstance(this.activity).month;
            currentYear = CalendarStore.getInstance(this.activity).year;
            daySelected = selectedDay > 0;

            setMonth(currentMonth, currentYear, true);
            loadEvents(calendarView.month, calendarView.year);
        }

        // set listeners

        monthWheel.addScrollingListener(this);
        millenniumWheel.addScrollingListener(this);
        centuryWheel.addScrollingListener(this);
        decadeWheel.addScrollingListener(this);
        yearWheel.addScrollingListener(this);

        setHasOptionsMenu(true);

        return v;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items fall through to super, whose result is returned.
        switch (item.getItemId()) {
            case R.id.current: {
                Intent in = new Intent(this.activity, NotificationActivity.class);
                startActivity(in);
            }
            break;

            case R.id.today: {
                // Shows the current date and time, then jumps to today's month and turns the
                // wheels to it.
                Toast.makeText(this.activity, new Date().toLocaleString(), Toast.LENGTH_SHORT).show();
                resetToToday(true);
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Icons are rendered on each prepare, so the invalidate in AgendaUpdateTask redraws them.
        for(int i=0;i<menu.size();i++)
        {
            if(menu.getItem(i).getItemId() == R.id.current) {
                menu.getItem(i).setIcon(CalendarIcons.renderNumberIcon(this.activity));
            }
            else if(menu.getItem(i).getItemId() == R.id.today) {
                menu.getItem(i).setIcon(CalendarIcons.renderCalendarIcon(this.activity));
            }
        }

    }

    public void onScrollingFinished(WheelView view) {
        // Only the last wheel to stop (count 1 before the decrement) starts MonthResetTask. For
        // example, two wheels spun together count 2, then 1, giving one reload.
        if (scrollingCount == 1)
        {
            new Thread(new MonthResetTask (this)).start();
        }
        scrollingCount--;
    }

    public void onScrollingStarted(WheelView wheel) {
        scrollingCount++;
    }

    @Override
    public void onStart ()
    {
        super.onStart();
        // When the store is flagged as modified, the flag is cleared first so the next start does
        // not reapply it. The saved day, month and year are then shown and the wheels turned to
        // them.
        if (CalendarStore.getInstance(this.activity).modified)
        {
            CalendarStore.getInstance(this.activity).modified = false;

            selectedDay = CalendarStore.getInstance(this.activity).day;
            currentMonth = CalendarStore.getInstance(this.activity).month;
            currentYear = CalendarStore.getInstance(this.activity).year;
            setMonth(CalendarStore.getInstance(this.activity).month, CalendarStore.getInstance(this.activity).year, true);
        }
        else
        {
            // refresh calendar from the wheel positions
            setMonthFromWheels(true);
        }
    }
}
