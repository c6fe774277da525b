/*
 * Shows the range entries that overlap the selected year as a sorted list beside a year calendar,
 * and lets the user change the year, toggle the sort and add entries. Each change ends in
 * loadEvents, which filters and sorts on the calling thread and hands the result to
 * YearUpdateRunnable to update the views on the UI thread. The year lives in the CalendarStore
 * instance, so previousYear, nextYear and onScrolled change state that other screens read. The
 * scroll position is kept in static fields, saved before leaving for an entry or the add screen,
 * and reapplied after every reload.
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
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.agenda.BirthdayActionListener;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;
import de.brilefen.endlesscalendar.gui.swipe.SwipeTouchListener;
import de.brilefen.endlesscalendar.gui.view.calendar.YearCalendarView;
import de.brilefen.endlesscalendar.gui.view.calendar.YearListener;
import de.brilefen.endlesscalendar.gui.view.scroll.ScrollIndicatorListener;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class YearListFragment
        extends CallbackFragment
        implements BirthdayActionListener, SwipeListener, YearListener {
    @SuppressWarnings("InstanceVariableMayNotBeInitialized")
    ListView listView;

    @SuppressWarnings("InstanceVariableMayNotBeInitialized")
    TextView yearText;

    @SuppressWarnings("InstanceVariableMayNotBeInitialized")
    YearCalendarView calendarView;

    @SuppressWarnings("InstanceVariableMayNotBeInitialized")
    ImageView addButton;

    @SuppressWarnings("InstanceVariableMayNotBeInitialized")
    ScrollIndicatorListener scrollController;

    /**
     * This is static, so the sort toggle is shared by all instances of this fragment and survives
     * recreation of the fragment for as long as the process lives.
     */
    static boolean sortDescending = false;
    /**
     * A value of -1 means nothing is saved, and restoreScrollState then leaves the list where it
     * is. resetScrollState returns both fields to that state.
     */
    public static int savedFirstVisible = -1;
    public static int savedOffset = -1;

    public static void resetScrollState() {
        savedFirstVisible = -1;
        savedOffset = -1;
    }

    private void loadEvents() {
        final CalendarStore calendarState = CalendarStore.getInstance(activity);
        final List list = new ArrayList();

        // collect the range entries that touch the selected year
        final Iterator it = calendarState.getCustomDates().iterator();
        while (it.hasNext()) {
            final RangeEvent customDate = (RangeEvent) it.next();
            // An entry is kept only if isRange is set and either isActiveOn reports it for January
            // 1 or December 31 of the selected year, or its birthYear equals that year.
            if ((customDate.isRange)
                    &&
                    (
                            (customDate.isActiveOn(calendarState.year, 1, 1))
                                    || (customDate.isActiveOn(
                                    calendarState.year,
                                    12,
                                    31
                            ))
                                    || (customDate.birthYear == calendarState.year)
                    )
                    ) {
                // Within this branch isRange is always true, so the day's year is always the
                // entry's birthYear. The title, by contrast, is formatted for the selected year.
                final CalendarDay calendarDay = new CalendarDay(
                        customDate.birthDay,
                        customDate.birthMonth,
                        (customDate.isRange) ?
                                customDate.birthYear :
                                calendarState.year,
                        customDate.formatTitle(calendarState.year, false),
                        customDate
                );
                // The sort toggle is copied into each day before sorting, so it affects the order
                // only through CalendarDay's own compareTo.
                calendarDay.sortByName = sortDescending;
                list.add(calendarDay);
            }
        }
        Collections.sort(list);

        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise. The view work therefore happens on the UI thread whichever thread called
        // loadEvents.
        activity.runOnUiThread(new YearUpdateRunnable(this, calendarState, list));
    }

    /**
     * The offset is measured from the list padding so setSelectionFromTop puts the row back at the
     * same pixel position. For example, a first child at top 40 with padding 16 gives an offset of
     * 24. An empty list gives 0.
     */
    private void saveScrollState() {
        savedFirstVisible = listView.getFirstVisiblePosition();
        final View first = listView.getChildAt(0);
        savedOffset = (first != null) ? (first.getTop() - listView.getPaddingTop()) : 0;
    }

    /**
     * Saved values are never cleared here, so every reload returns to the same row until new
     * values are saved or resetScrollState is called.
     */
    final void restoreScrollState() {
        if (savedFirstVisible >= 0) {
            listView.setSelectionFromTop(savedFirstVisible, savedOffset);
        }
    }

    /**
     * Stores the scrolled-to month and year, then switches HomeActivity to section 6. The cast
     * throws ClassCastException if this fragment sits in any other activity.
     */
    @Override
    public void onScrolled(final int month, final int year) {
        final CalendarStore calendarState = CalendarStore.getInstance(this.activity);
        calendarState.month = month;
        calendarState.year = year;
        // A day of -1 makes addEvent fall back to today's date until day is set again.
        calendarState.day = -1;

        ((HomeActivity) this.activity).selectSection(6);
    }

    /**
     * Saves where the list stands so that the next reload brings it back there.
     */
    @Override
    public void onBirthdaySelected(final CalendarDay day) {
        saveScrollState();
    }

    /**
     * Also reached from the menu's next item. The list animates in from the right, and
     * ListInFromRightListener receives the animation events together with this fragment.
     */
    @Override
    public void onSwipeLeft() {
        final Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_right);
        anim.setAnimationListener(new ListInFromRightListener(this));
        listView.startAnimation(anim);
    }

    /**
     * Also reached from the menu's prev item. The list animates in from the left, with
     * ListInFromLeftListener receiving the events.
     */
    @Override
    public void onSwipeRight() {
        final Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_left);
        anim.setAnimationListener(new ListInFromLeftListener(this));
        listView.startAnimation(anim);
    }

    @Override
    public void onChanged() {
        loadEvents();
    }

    /**
     * For example, year 0 becomes -1 and is wrapped to 9999. The list is then rebuilt for the new
     * year.
     */
    public void previousYear() {
        final CalendarStore calendarState = CalendarStore.getInstance(activity);
        // years wrap around within 0..9999
        --calendarState.year;
        if (calendarState.year < 0) {
            calendarState.year = 9999;
        }
        loadEvents();
    }

    /**
     * Reached from the calendar view. It animates only that view, and CalendarInFromRightListener
     * receives the events.
     */
    @Override
    public void onPrevious() {
        final Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_right);
        anim.setAnimationListener(new CalendarInFromRightListener(this));
        calendarView.startAnimation(anim);
    }

    @Override
    public void onNext() {
        final Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_left);
        anim.setAnimationListener(new CalendarInFromLeftListener(this));
        calendarView.startAnimation(anim);
    }

    /**
     * For example, year 9999 becomes 10000 and is wrapped to 0.
     */
    public void nextYear() {
        final CalendarStore calendarState = CalendarStore.getInstance(activity);
        // years wrap around within 0..9999
        ++calendarState.year;
        if (calendarState.year > 9999) {
            calendarState.year = 0;
        }
        loadEvents();
    }

    public void addEvent() {
        // Saving first lets the reload in onStart return the list to this position after the add
        // screen closes.
        saveScrollState();
        final CalendarStore calendarState = CalendarStore.getInstance(activity);
        // For example, after onScrolled has set day -1, month 5 and year 2030, all three extras
        // come from today, so the scrolled month and year are ignored.
        final Intent intent = new Intent(activity, CustomDateAddActivity.class);
        // create a new CalendarDate
        final CalendarDate today = new CalendarDate();
        // A day below 1 means no day has been chosen, so all three extras come from today.
        // Otherwise they are the store's day, month and year.
        intent.putExtra("day", (calendarState.day < 1) ? today.getDayOfMonth()
                                                         : calendarState.day);
        intent.putExtra("month", (calendarState.day < 1) ? today.getMonth()
                                                           : calendarState.month);
        intent.putExtra("year", (calendarState.day < 1) ? today.getYear()
                                                          : calendarState.year);
        intent.putExtra("endDate", true);
        startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.customdate_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Ids without a case still fall through to super. Handled items also return super's
        // result.
        switch (item.getItemId()) {
            case R.id.prev:
                onSwipeRight();
                break;
            case R.id.next:
                onSwipeLeft();
                break;
            case R.id.sort:
                // Flipping the static flag and reloading applies the new order to the entries at
                // once.
                sortDescending = !sortDescending;
                loadEvents();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(
            final LayoutInflater layoutInflater,
            final ViewGroup viewGroup,
            final Bundle bundle
    ) {
        final View view = layoutInflater.inflate(R.layout.items_with_year, viewGroup, false);
        listView = (ListView) view.findViewById(R.id.items);
        yearText = (TextView) view.findViewById(R.id.year);

        calendarView = (YearCalendarView) view.findViewById(R.id.calendarview);
        // The layout may lack the calendar view, and later code checks for that. The add button is
        // used without a null check.
        if (calendarView != null) {
            calendarView.setListener(this);
        }
        addButton = (ImageView) view.findViewById(R.id.add_button);
        addButton.setOnClickListener(new YearListAddClickListener(this));

        scrollController = new ScrollIndicatorListener(this.activity, listView, addButton);

        // Swipes on the list come back here as onSwipeLeft or onSwipeRight.
        listView.setOnTouchListener(new SwipeTouchListener(this.activity, this));
        // Without this call, onCreateOptionsMenu and the prev, next and sort items would not
        // appear.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start picks up store changes made elsewhere, such as an entry added
        // on the add screen.
        loadEvents();
    }
}
