/*
 * Drives the day or week view. onStart picks how many days are shown and aligns the start to the
 * week's first day. Every navigation (today, swipes, moveForward and moveBackward) rewrites year,
 * month and day and calls refreshViews, which pushes the date into both views and arms a one-time
 * scroll restore that onRelease carries out. Entry callbacks open editors, a holiday chooser or
 * popups handled by the separate menu listeners, and onScroll stores a date and time in
 * CalendarStore before opening the create dialog. The scroll offset survives through the static
 * savedScrollY.
 */
package de.brilefen.endlesscalendar.gui.events;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.core.model.layout.CalendarEvent;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.gui.CalendarIcons;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.gui.activity.misc.NotificationActivity;
import de.brilefen.endlesscalendar.gui.activity.settings.CountryHolidayChooserActivity;
import de.brilefen.endlesscalendar.gui.dialog.DeleteCallback;
import de.brilefen.endlesscalendar.gui.dialog.create.CreateDialogActions;
import de.brilefen.endlesscalendar.gui.dialog.create.CreateDialogLauncher;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.gui.view.calendar.TimeLineCalendarView;
import de.brilefen.endlesscalendar.gui.view.calendar.TimeLineListener;
import de.brilefen.endlesscalendar.gui.view.calendar.WholeDayCalendarView;
import de.brilefen.endlesscalendar.gui.view.calendar.WholeDayListener;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.Calendar;
import java.util.Date;

/**
 * Shows one day, or a week on large tablets, as a whole-day strip above a scrollable hour
 * timeline. The first shown date is kept in year/month/day and mirrored into CalendarStore's
 * day, month and year.
 */
public class TimelineFragment extends CallbackFragment implements DeleteCallback, TimeLineListener, WholeDayListener {

    /**
     * Anchor view for every popup this fragment opens.
     */
    TextView popupAnchor;
    WholeDayCalendarView wholeDayView;
    TimeLineCalendarView timeLineView;
    ScrollView scrollView;
    /**
     * Written by every navigation method and copied into both views by refreshViews.
     */
    int year, month, day, viewStep; // first displayed, viewstep = 1 week, 1 day...
    /**
     * Last zoom factor reported by the timeline, which onZoom needs to rescale the scroll offset;
     * it starts from the saved setting.
     */
    float zoom = 1.0f;
    /**
     * Set by refreshViews and cleared by the next onRelease, so the scroll position is restored
     * once per refresh.
     */
    boolean pendingScrollRestore = false;
    /**
     * Static, so the offset outlives this fragment instance and is shared with new ones; -1 means
     * nothing has been saved yet.
     */
    static int savedScrollY = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.timeline, container, false);
        wholeDayView = v.findViewById(R.id.wholeday);
        wholeDayView.setListener(this);
        timeLineView = v.findViewById(R.id.timeline);
        timeLineView.setListener(this);
        popupAnchor = v.findViewById(R.id.popup_anchor);
        scrollView = v.findViewById(R.id.scrollview);
        // The store's day, month and year hold the last stored date.
        day = CalendarStore.getInstance(activity).day;
        month = CalendarStore.getInstance(activity).month;
        year = CalendarStore.getInstance(activity).year;
        CalendarDate now = new CalendarDate();
        // A day of 0 or less means no specific day was stored. Today's day is used if the stored
        // month and year are the current ones, else the 1st. For example, the today action stores
        // day 0, so a view recreated in the same month opens on today.
        if (day < 1) day = (now.getMonth() == month && now.getYear() == year) ? Calendar.getInstance().get(Calendar.DATE) : 1;
        zoom = AppSettings.getTimelineZoom(activity);
        // Without this the items of timeline_menu would not be added to the options menu.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.timeline_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()) {
            case R.id.current:
                startActivity(new Intent(activity, NotificationActivity.class));
                break;
            case R.id.today:
                Toast.makeText(activity, new Date().toLocaleString(), Toast.LENGTH_SHORT).show();
                // Jumps to the present, then aligns so that a week view shows the week containing
                // today.
                CalendarDate calendarDate = new CalendarDate(); year = calendarDate.getYear(); month = calendarDate.getMonth(); day = calendarDate.getDayOfMonth();
                alignToWeekStart();
                // Day 0 in the store lets onCreateView pick today's day when the view is
                // recreated.
                CalendarStore.getInstance(activity).day = 0;
                CalendarStore.getInstance(activity).month = month;
                CalendarStore.getInstance(activity).year = year;
                refreshViews();
                scrollToDate(calendarDate);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the current and today items get icons drawn at runtime, and other items are left
        // unchanged; refreshViews invalidates the menu, so this reruns after each navigation.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == R.id.current) {
                menuItem.setIcon(CalendarIcons.renderNumberIcon(activity));
            } else if (menuItem.getItemId() == R.id.today) {
                menuItem.setIcon(CalendarIcons.renderCalendarIcon(activity));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Chosen here rather than in onCreateView, and the stored date is aligned right after, so
        // a week view starts on the week's first day.
        viewStep = DisplayUtils.isTablet(activity) && !DisplayUtils.isSmallScreen(activity) ? 7 : 1;
        alignToWeekStart();
        // Both views must show as many days as one navigation step moves.
        this.wholeDayView.dayCount = this.viewStep;
        this.timeLineView.columnCount = this.viewStep;
        refreshViews();
    }

    // steps back to the first day of the week when more than one day is shown
    private void alignToWeekStart() {
        if (viewStep > 1) {
            CalendarDate calendarDate = new CalendarDate(year, month, day);
            final boolean slashDate = LocaleUtils.usesSlashDateFormat(activity);
            // When usesSlashDateFormat is true the week starts on Sunday, otherwise on Monday; the
            // isWeekStartDay setting swaps the two.
            int targetDayOfWeek = slashDate ? Calendar.SUNDAY : Calendar.MONDAY;
            if (AppSettings.isWeekStartDay(activity)) {
                targetDayOfWeek = slashDate ? Calendar.MONDAY : Calendar.SUNDAY;
            }

            // getDayOfWeek is compared with java.util.Calendar constants; for example, a Wednesday
            // with Monday as the target steps back two days.
            while (calendarDate.getDayOfWeek() != targetDayOfWeek) {
                calendarDate.addDays(-1);
            }

            day = calendarDate.getDayOfMonth();
            month = calendarDate.getMonth();
            year = calendarDate.getYear();
        }
    }

    // add dates to the view
    final void refreshViews() {
        // Arms the one-time scroll restore done in onRelease.
        pendingScrollRestore = true;
        // Invalidating the options menu reruns onPrepareOptionsMenu, so both date icons are
        // redrawn.
        activity.supportInvalidateOptionsMenu();
        this.wholeDayView.year = year;
        this.wholeDayView.month = month;
        this.wholeDayView.day = day;
        // The whole-day strip only needs a new layout, while the timeline's entries are reloaded
        // through loadInBackground.
        this.wholeDayView.requestLayout();
        this.timeLineView.startYear = year;
        this.timeLineView.startMonth = month;
        this.timeLineView.startDay = day;
        this.timeLineView.loadInBackground();
    }

    final void moveForward() {
        CalendarDate d = new CalendarDate(year, month, day);
        // With viewStep 7 the first shown day moves a full week ahead; the result is mirrored into
        // CalendarStore so that a recreated view opens on it.
        d.addDays(viewStep);
        year = d.getYear();
        month = d.getMonth();
        day = d.getDayOfMonth();
        CalendarStore.getInstance(activity).day = day;
        CalendarStore.getInstance(activity).month = month;
        CalendarStore.getInstance(activity).year = year;
        refreshViews();
    }

    final void moveBackward() {
        CalendarDate d = new CalendarDate(year, month, day);
        // Same as moveForward, stepping back by viewStep days.
        d.addDays(-viewStep);
        year = d.getYear();
        month = d.getMonth();
        day = d.getDayOfMonth();
        CalendarStore.getInstance(activity).day = day;
        CalendarStore.getInstance(activity).month = month;
        CalendarStore.getInstance(activity).year = year;
        refreshViews();
    }

    @Override
    public void onDeleted() {
        // Refreshes after a delete so that both views reload from the store.
        refreshViews();
    }

    @Override
    public void onZoom(float zoom) {
        // Keeps the same timeline position in view as offset / old zoom * new zoom: 600 px at zoom
        // 1.0 becomes 900 px at 1.5. this.zoom is updated only after the scroll because the
        // formula needs the old value.
        scrollView.scrollTo(0, Math.round(scrollView.getScrollY() / this.zoom * zoom));
        this.zoom = zoom;
    }

    @Override
    public void onEntryClick(RangeEvent customDate) {
        Intent intent = new Intent(activity, CustomDateAddActivity.class);
        // edit is the 1-based position in getCustomDates(); an entry not found there gives 0,
        // because indexOf returns -1.
        intent.putExtra("edit", CalendarStore.getInstance(activity).getCustomDates().indexOf(customDate) + 1);
        intent.putExtra("day", customDate.birthDay);
        intent.putExtra("month", customDate.birthMonth);
        intent.putExtra("year", customDate.birthYear);
        intent.putExtra("endDate", customDate.isRange);
        startActivity(intent);
    }

    @Override
    public void onEntryClick(RangeEvent customDate, CalendarDate date) {
        // Custom dates reuse the popup_birthday menu, and CustomDateMenuListener handles its
        // delete and share items.
        final PopupMenu popup = new PopupMenu(activity, popupAnchor);
        popup.getMenuInflater().inflate(R.menu.popup_birthday, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new CustomDateMenuListener(this, customDate));
    }

    @Override
    public void onEntryClick(CalendarEntry holiday) {
        Intent intent = new Intent(activity, CountryHolidayChooserActivity.class);
        // holiday.source is passed as key to the holiday chooser, which is started from the
        // activity rather than the fragment.
        intent.putExtra("key", holiday.source);
        activity.startActivity(intent);
    }

    /**
     * Long-pressing a holiday has no action.
     */
    @Override
    public void onEntryLongClick(CalendarEntry holiday) {
    }

    @Override
    public void onEntryClick(Schedule schedule, Occurrence occurrence) {
        // The schedule is handed over through the store's selectedSchedule, and the intent carries
        // only the rule index from occurrence.index.
        CalendarStore.getInstance(activity).selectedSchedule = schedule;
        Intent intent = new Intent(activity, SchedulingEditorActivity.class);
        intent.putExtra("planIndex", occurrence.index);
        startActivity(intent);
    }

    @Override
    public void onEntryClick(CalendarEvent calendarEvent, Occurrence occurrence) {
        // Saves the scroll offset and the occurrence's date, so that a later onRelease or
        // onCreateView returns to this position and date.
        savedScrollY = scrollView.getScrollY();
        CalendarStore.getInstance(activity).day = occurrence.time.getDayOfMonth();
        CalendarStore.getInstance(activity).month = occurrence.time.getMonth();
        CalendarStore.getInstance(activity).year = occurrence.time.getYear();
        CalendarStore.getInstance(activity).selectedSchedule = calendarEvent.schedule;
        Intent intent = new Intent(activity, SchedulingEditorActivity.class);
        // ruleIndex is used as the index into schedule.rules.
        intent.putExtra("planIndex", calendarEvent.ruleIndex);
        startActivity(intent);
    }

    @Override
    public void onEntryLongClick(final Schedule schedule, Occurrence occurrence) {
        // A null schedule opens no popup.
        if (schedule == null) return;
        final PopupMenu popup = new PopupMenu(activity, popupAnchor);
        // The class must match exactly: a OnceRule gets the one-off menu, and every other rule
        // class, subclasses of OnceRule included, gets the series menu.
        popup.getMenuInflater().inflate(schedule.rules.get(occurrence.index).getClass() == OnceRule.class ?
                R.menu.popup_schedule_once : R.menu.popup_schedule_series, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PlanMenuListener(this, schedule, occurrence));
    }

    @Override
    public void onEntryLongClick(CalendarEvent calendarEvent, Occurrence occurrence) {
        // Nothing to offer without an event or its schedule.
        if (calendarEvent == null || calendarEvent.schedule == null) return;
        // Same menu choice as for a Schedule, but the rule is looked up by calendarEvent.ruleIndex
        // rather than occurrence.index, and ScheduleMenuListener keeps using that index.
        final PopupMenu popup = new PopupMenu(activity, popupAnchor);
        popup.getMenuInflater().inflate(calendarEvent.schedule.rules.get(calendarEvent.ruleIndex).getClass() == OnceRule.class ?
                R.menu.popup_schedule_once : R.menu.popup_schedule_series, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new ScheduleMenuListener(this, calendarEvent, occurrence));
    }

    @Override
    public void onSwipeNext() {
        // One animation object is started on both views so they move in step, and its listener
        // receives this fragment.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.in_from_right);
        anim.setAnimationListener(new ForwardAnimationListener(this));
        wholeDayView.startAnimation(anim);
        timeLineView.startAnimation(anim);
    }

    @Override
    public void onSwipePrevious() {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.in_from_left);
        anim.setAnimationListener(new BackwardAnimationListener(this));
        wholeDayView.startAnimation(anim);
        timeLineView.startAnimation(anim);
    }

    @Override
    public void onScroll(CalendarDate calendarDate, int selectedDate, int lastDate) {
        // The date is stored together with selectedDate as the store's hour and lastDate as its
        // minute before the create dialog opens; the scroll offset is saved so onRelease can
        // restore it.
        savedScrollY = scrollView.getScrollY();
        CalendarStore.getInstance(activity).year = calendarDate.getYear();
        CalendarStore.getInstance(activity).month = calendarDate.getMonth();
        CalendarStore.getInstance(activity).day = calendarDate.getDayOfMonth();
        CalendarStore.getInstance(activity).hour = selectedDate;
        CalendarStore.getInstance(activity).minute = lastDate;
        CreateDialogLauncher dialogLauncher = new CreateDialogLauncher(activity, getFragmentManager());
        dialogLauncher.setListener(new CreateDialogActions(activity));
        dialogLauncher.showDialog();
    }

    @Override
    public void onRelease() {
        // Runs once per refreshViews. If the first shown day is today, the timeline scrolls to the
        // current hour; otherwise it goes to the saved offset, and with none saved (-1) it stays
        // put.
        if (pendingScrollRestore) {
            pendingScrollRestore = false;
            CalendarDate now = new CalendarDate();
            if (now.getYear() == year && now.getMonth() == month
                    && now.getDayOfMonth() == day)
                scrollToDate(now);
            else if (savedScrollY >= 0)
                scrollView.scrollTo(0, savedScrollY);
        }
    }

    private void scrollToDate(CalendarDate today) {
        // Only the hour of the given date is used, and hourToY turns it into a vertical offset.
        scrollView.scrollTo(0, timeLineView.hourToY(today.getHour()));
    }

    @Override
    public void onEntryClick(Event birthday) {
        Intent intent = new Intent(activity, BirthdayAddActivity.class);
        // Same 1-based "edit" index as for custom dates, here looked up in getBirthdays().
        intent.putExtra("edit", CalendarStore.getInstance(activity).getBirthdays().indexOf(birthday) + 1);
        intent.putExtra("day", birthday.birthDay);
        intent.putExtra("month", birthday.birthMonth);
        intent.putExtra("year", birthday.birthYear);
        startActivity(intent);
    }

    @Override
    public void onEntryClick(Event birthday, CalendarDate date) {
        final PopupMenu popup = new PopupMenu(activity, popupAnchor);
        popup.getMenuInflater().inflate(R.menu.popup_birthday, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new BirthdayMenuListener(this, birthday));
    }

    /**
     * The cast requires the hosting activity to be a HomeActivity.
     */
    @Override
    public void onDateClick(CalendarDate date) {
        ((HomeActivity) activity).selectSection(6);
    }

    AlertDialog createDeleteDialog(Schedule schedule, int position) {
        AlertDialog alertDialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(getResources().getString(R.string.delete));
        // String.replace puts the schedule title in place of every % in delete_text. The dialog is
        // not cancelable, so it closes only through yes or no. Yes goes to DeleteConfirmListener
        // with the schedule and position, and no only cancels.
        alertDialogBuilder.
                setMessage(getResources().getString(R.string.delete_text).replace("%", schedule.title))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes),
                        new DeleteConfirmListener(this, schedule, position))
                .setNegativeButton(getResources().getString(R.string.no),
                        new CancelClickListener(this));
        alertDialog = alertDialogBuilder.create();
        return alertDialog;
    }
}
