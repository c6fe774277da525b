/*
 * Year calendar screen with four digit wheels for the year, a YearCalendarView, and filter bars
 * for schedule icons and event colours. The year shown is either read from the wheels
 * (refreshYear) or pushed into them (updateYear with rollWheel), and every year or filter change
 * ends in calendarView.startReloadAsync. The static mode, shared with the two toggle listeners,
 * picks the view's display DayType and which filter bar is visible. The position is restored from
 * CalendarStore's day, month and year, and onScrolled writes it back there before switching
 * HomeActivity's section.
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
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.CalendarIcons;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.gui.activity.misc.NotificationActivity;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.gui.view.calendar.YearCalendarView;
import de.brilefen.endlesscalendar.gui.view.calendar.YearListener;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.schedule.model.IconMapper;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.Calendar;
import java.util.Date;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class YearCalendarFragment extends CallbackFragment implements YearListener, OnWheelScrollListener {
   YearCalendarView calendarView;
   WheelView thousandsWheel;
   WheelView hundredsWheel;
   WheelView tensWheel;
   WheelView onesWheel;
   /**
    * The selected date, taken from CalendarStore or from today; within this class only year is
    * passed on to showYear.
    */
   int year;
   int month;
   int day;
   /**
    * Number of wheel scrolls in progress. The year is re-read only when the last of them ends.
    */
   int scrollDepth = 0;
   ImageButton[] iconButtons;
   HorizontalScrollView scheduleFilter;
   Button[] colorButtons;
   HorizontalScrollView vacationFilter;
   /**
    * Static, so the chosen mode outlives any single fragment instance and is shared with
    * VacationToggleListener and ScheduleToggleListener.
    */
   static YearViewMode mode = YearViewMode.yvNormal;
   /**
    * Steps forward within 0 to 9999, wrapping 9999 to 0, and rolls the wheels to match.
    */
   final void nextYear() {
      calendarView.year = calendarView.year + 1;
      if (calendarView.year > 9999) {
         calendarView.year = 0;
      }
      showYear(calendarView.year, true);
   }
   /**
    * Clicking the active icon again clears the filter to -1; any other index selects that icon.
    * Every button is then recoloured, opaque blue for the active one and grey for the rest, before
    * the view reloads.
    */
   void toggleIconFilter(int iconIndex) {
      if (calendarView.scheduleFilter == iconIndex) {
         calendarView.scheduleFilter = -1;
      } else {
         calendarView.scheduleFilter = iconIndex;
      }
      for (int i = 0; i < iconButtons.length; ++i) {
         iconButtons[i].setBackgroundColor(calendarView.scheduleFilter == i ? 0xFF0000FF : 0xFF888888);
      }
      calendarView.startReloadAsync();
   }
   /**
    * Changes the year with rollWheel as given but never animates the wheels.
    */
   private void showYear(int newYear, boolean rollWheel) {
      updateYear(newYear, false, rollWheel);
   }
   private void updateYear(int newYear, boolean animated, boolean rollWheel) {
      if (rollWheel) {
         // Zero-padding to four characters gives each wheel one digit. For example, 987 becomes
         // 0987, so the thousands wheel gets 0, hundreds 9, tens 8 and ones 7.
         String y = newYear + "";
         while (y.length() < 4) {
            y = "0" + y;
         }
         thousandsWheel.setCurrentItem(Integer.valueOf(y.substring(0, 1)), animated);
         hundredsWheel.setCurrentItem(Integer.valueOf(y.substring(1, 2)), animated);
         tensWheel.setCurrentItem(Integer.valueOf(y.substring(2, 3)), animated);
         onesWheel.setCurrentItem(Integer.valueOf(y.substring(3, 4)), animated);
      }
      calendarView.year = newYear;
      // Schedules mode shows DayType.schedule, custom ranges show DayType.event, and normal shows
      // DayType.onceAYear.
      calendarView.displayMode = mode == YearViewMode.yvSchedules ? DayType.schedule : (mode == YearViewMode.yvCustomRanges ? DayType.event : DayType.onceAYear);
      // The filter bars are still null during the first showYear call from onCreateView, which
      // runs before they are looked up, so these checks skip them then.
      if (scheduleFilter != null) {
         scheduleFilter.setVisibility(mode == YearViewMode.yvSchedules ? View.VISIBLE : View.GONE);
      }
      if (vacationFilter != null) {
         vacationFilter.setVisibility(mode == YearViewMode.yvCustomRanges ? View.VISIBLE : View.GONE);
      }
      calendarView.startReloadAsync();
   }
   private void goToToday(boolean hmtl5) {
      // java.util.Date counts months from 0 and years from 1900, hence the +1 and +1900. A short
      // toast with the current date and time follows.
      Date today = new Date();
      day = today.getDate();
      month = today.getMonth() + 1;
      year = today.getYear() + 1900;
      showYear(year, true);
      Toast.makeText(activity, new Date().toLocaleString(), Toast.LENGTH_SHORT).show();
   }

   /**
    * Steps back within 0 to 9999, wrapping below 0 to 9999, and rolls the wheels to match.
    */
   final void previousYear() {
      calendarView.year = calendarView.year - 1;
      if (calendarView.year < 0) {
         calendarView.year = 9999;
      }
      showYear(calendarView.year, true);
   }
   /**
    * Same toggle as toggleIconFilter, but for the event colour. The active button shows X and the
    * others show blank text.
    */
   void toggleColorFilter(int color) {
      if (calendarView.eventFilter == color) {
         calendarView.eventFilter = -1;
      } else {
         calendarView.eventFilter = color;
      }
      for (int i = 0; i < colorButtons.length; ++i) {
         colorButtons[i].setText(calendarView.eventFilter == i ? "X" : "");
      }
      calendarView.startReloadAsync();
   }

   /**
    * Builds the year from the four wheel digits. For example, thousands 0, hundreds 3, tens 4 and
    * ones 5 give 345. rolling is passed on as rollWheel.
    */
   void refreshYear(boolean rolling) {
      showYear(onesWheel.getCurrentItem()
               + tensWheel.getCurrentItem() * 10
               + hundredsWheel.getCurrentItem() * 100
               + thousandsWheel.getCurrentItem() * 1000,
               rolling);
   }
   @Override
   public void onScrolled(int month, int year) {
      CalendarStore store = CalendarStore.getInstance(activity);
      store.month = month;
      store.year = year;
      store.day = -1;
      ((HomeActivity) activity).selectSection(6);
   }
   @Override
   public void onPrevious() {
      Animation anim = AnimationUtils.loadAnimation(activity, R.anim.in_from_right);
      anim.setAnimationListener(new PreviousAnimationListener(this));
      calendarView.startAnimation(anim);
   }
   @Override
   public void onNext() {
      Animation anim = AnimationUtils.loadAnimation(activity, R.anim.in_from_left);
      anim.setAnimationListener(new NextAnimationListener(this));
      calendarView.startAnimation(anim);
   }
   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.yearcalendar_menu, menu);
      super.onCreateOptionsMenu(menu, inflater);
   }
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.yearcalendar, container, false);
      LinearLayout bg = (LinearLayout) view.findViewById(R.id.bg);
      if (bg != null) {
         bg.setBackgroundResource(AppSettings.isBlackTheme(activity) ? R.color.dark_primary : R.color.primary);
      }
      onesWheel = (WheelView) view.findViewById(R.id.year1);
      tensWheel = (WheelView) view.findViewById(R.id.year10);
      hundredsWheel = (WheelView) view.findViewById(R.id.year100);
      thousandsWheel = (WheelView) view.findViewById(R.id.year1000);
      calendarView = (YearCalendarView) view.findViewById(R.id.calendarview);
      // The week starts on Sunday where LocaleUtils reports a slash date format and on Monday
      // otherwise; the week-start setting swaps that choice.
      calendarView.firstDayOfWeek = LocaleUtils.usesSlashDateFormat(activity) ? Calendar.SUNDAY : Calendar.MONDAY;
      if (AppSettings.isWeekStartDay(activity)) {
         if (calendarView.firstDayOfWeek == Calendar.SUNDAY) {
            calendarView.firstDayOfWeek = Calendar.MONDAY;
         } else {
            calendarView.firstDayOfWeek = Calendar.SUNDAY;
         }
      }
      calendarView.setListener(this);
      // One adapter, with its theme text colour, is shared by all four wheels.
      NumericWheelAdapter adapter = new NumericWheelAdapter(activity);
      adapter.setTextColor(getResources().getColor(AppSettings.isBlackTheme(activity) ? R.color.dark_bartext : R.color.bartext));
      onesWheel.setViewAdapter(adapter);
      tensWheel.setViewAdapter(adapter);
      hundredsWheel.setViewAdapter(adapter);
      thousandsWheel.setViewAdapter(adapter);
      onesWheel.setResource_WheelBg(AppSettings.isBlackTheme(activity) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
      onesWheel.setResource_WheelVal(AppSettings.isBlackTheme(activity) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
      tensWheel.setResource_WheelBg(AppSettings.isBlackTheme(activity) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
      tensWheel.setResource_WheelVal(AppSettings.isBlackTheme(activity) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
      hundredsWheel.setResource_WheelBg(AppSettings.isBlackTheme(activity) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
      hundredsWheel.setResource_WheelVal(AppSettings.isBlackTheme(activity) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
      thousandsWheel.setResource_WheelBg(AppSettings.isBlackTheme(activity) ? R.drawable.wheel_bg_dark : R.drawable.wheel_bg);
      thousandsWheel.setResource_WheelVal(AppSettings.isBlackTheme(activity) ? R.drawable.wheel_val_dark : R.drawable.wheel_val);
      int[] f = ColorPalettes.getFrameColors(activity);
      onesWheel.setShadowGradientColors(f);
      tensWheel.setShadowGradientColors(f);
      hundredsWheel.setShadowGradientColors(f);
      thousandsWheel.setShadowGradientColors(f);
      onesWheel.setVisibleItems(2);
      tensWheel.setVisibleItems(2);
      hundredsWheel.setVisibleItems(2);
      thousandsWheel.setVisibleItems(2);
      onesWheel.setCyclic(true);
      tensWheel.setCyclic(true);
      hundredsWheel.setCyclic(true);
      thousandsWheel.setCyclic(true);
      // A month of 0 means no stored position, so the view starts at today. Otherwise
      // day, month and year are restored from the store.
      if (CalendarStore.getInstance(activity).month == 0) {
         goToToday(false);
      } else {
         day = CalendarStore.getInstance(activity).day;
         month = CalendarStore.getInstance(activity).month;
         year = CalendarStore.getInstance(activity).year;
         showYear(year, true);
      }
      thousandsWheel.addScrollingListener(this);
      hundredsWheel.addScrollingListener(this);
      tensWheel.addScrollingListener(this);
      onesWheel.addScrollingListener(this);
      view.findViewById(R.id.toVacation).setOnClickListener(new VacationToggleListener(this));
      view.findViewById(R.id.toSchedule).setOnClickListener(new ScheduleToggleListener(this));
      scheduleFilter = (HorizontalScrollView) view.findViewById(R.id.schedulefilter);
      // Slots 0 to 24 are filled below. Each slot index becomes the value that toggleIconFilter
      // compares with calendarView.scheduleFilter.
      iconButtons = new ImageButton[IconMapper.defaultIconIndex];
      iconButtons[0] = (ImageButton) view.findViewById(R.id.icon0);
      iconButtons[1] = (ImageButton) view.findViewById(R.id.icon1);
      iconButtons[2] = (ImageButton) view.findViewById(R.id.icon2);
      iconButtons[3] = (ImageButton) view.findViewById(R.id.icon3);
      iconButtons[4] = (ImageButton) view.findViewById(R.id.icon4);
      iconButtons[5] = (ImageButton) view.findViewById(R.id.icon5);
      iconButtons[6] = (ImageButton) view.findViewById(R.id.icon6);
      iconButtons[7] = (ImageButton) view.findViewById(R.id.icon7);
      iconButtons[8] = (ImageButton) view.findViewById(R.id.icon8);
      iconButtons[9] = (ImageButton) view.findViewById(R.id.icon9);
      iconButtons[10] = (ImageButton) view.findViewById(R.id.icon10);
      iconButtons[11] = (ImageButton) view.findViewById(R.id.icon11);
      iconButtons[12] = (ImageButton) view.findViewById(R.id.icon12);
      iconButtons[13] = (ImageButton) view.findViewById(R.id.icon13);
      iconButtons[14] = (ImageButton) view.findViewById(R.id.icon14);
      iconButtons[15] = (ImageButton) view.findViewById(R.id.icon15);
      iconButtons[16] = (ImageButton) view.findViewById(R.id.icon16);
      iconButtons[17] = (ImageButton) view.findViewById(R.id.icon17);
      iconButtons[18] = (ImageButton) view.findViewById(R.id.icon18);
      iconButtons[19] = (ImageButton) view.findViewById(R.id.icon19);
      iconButtons[20] = (ImageButton) view.findViewById(R.id.icon20);
      iconButtons[21] = (ImageButton) view.findViewById(R.id.icon21);
      iconButtons[22] = (ImageButton) view.findViewById(R.id.icon22);
      iconButtons[23] = (ImageButton) view.findViewById(R.id.icon23);
      iconButtons[24] = (ImageButton) view.findViewById(R.id.icon24);
      for (int i = 0; i < iconButtons.length; ++i) {
         iconButtons[i].setOnClickListener(new IconFilterListener(this, i));
      }
      vacationFilter = (HorizontalScrollView) view.findViewById(R.id.vacationfilter);
      // Sixteen colour buttons; each button's index is the eventFilter value it toggles.
      colorButtons = new Button[16];
      colorButtons[0] = (Button) view.findViewById(R.id.color0);
      colorButtons[1] = (Button) view.findViewById(R.id.color1);
      colorButtons[2] = (Button) view.findViewById(R.id.color2);
      colorButtons[3] = (Button) view.findViewById(R.id.color3);
      colorButtons[4] = (Button) view.findViewById(R.id.color4);
      colorButtons[5] = (Button) view.findViewById(R.id.color5);
      colorButtons[6] = (Button) view.findViewById(R.id.color6);
      colorButtons[7] = (Button) view.findViewById(R.id.color7);
      colorButtons[8] = (Button) view.findViewById(R.id.color8);
      colorButtons[9] = (Button) view.findViewById(R.id.color9);
      colorButtons[10] = (Button) view.findViewById(R.id.color10);
      colorButtons[11] = (Button) view.findViewById(R.id.color11);
      colorButtons[12] = (Button) view.findViewById(R.id.color12);
      colorButtons[13] = (Button) view.findViewById(R.id.color13);
      colorButtons[14] = (Button) view.findViewById(R.id.color14);
      colorButtons[15] = (Button) view.findViewById(R.id.color15);
      for (int i = 0; i < colorButtons.length; ++i) {
         colorButtons[i].setOnClickListener(new ColorFilterListener(this, i));
      }
      // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
      // fragment.
      setHasOptionsMenu(true);
      return view;
   }
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case R.id.current:
            Intent i = new Intent(activity, NotificationActivity.class);
            startActivity(i);
            break;
         case R.id.next:
            nextYear();
            break;
         case R.id.prev:
            previousYear();
            break;
         case R.id.today:
            // Today only moves the year to CalendarDate's current year; the day and month fields
            // are left as they are.
            showYear(new CalendarDate().getYear(), true);
            break;
      }
      return super.onOptionsItemSelected(item);
   }
   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      // The current and today items get icons drawn at run time by CalendarIcons; other items keep
      // their menu icons.
      for (int i = 0; i < menu.size(); ++i) {
         if (menu.getItem(i).getItemId() == R.id.current) {
            menu.getItem(i).setIcon(CalendarIcons.renderNumberIcon(activity));
         } else if (menu.getItem(i).getItemId() == R.id.today) {
            menu.getItem(i).setIcon(CalendarIcons.renderCalendarIcon(activity));
         }
      }
   }
   @Override
   public void onScrollingFinished(WheelView wheel) {
      // Only the end of the outermost scroll re-reads the wheels. For example, if two wheels
      // scroll at once, the depth goes 1 then 2; the first finish sees 2 and skips, the second
      // sees 1 and refreshes once.
      if (scrollDepth == 1) {
         refreshYear(false);
      }
      scrollDepth--;
   }
   @Override
   public void onScrollingStarted(WheelView wheel) {
      scrollDepth++;
   }
   @Override
   public void onStart() {
      super.onStart();
      // When the store is flagged as modified, the flag is cleared and the stored position is
      // shown. Otherwise the year is re-read from the wheels and the wheels are rolled to it.
      if (CalendarStore.getInstance(activity).modified) {
         CalendarStore.getInstance(activity).modified = false;
         day = CalendarStore.getInstance(activity).day;
         month = CalendarStore.getInstance(activity).month;
         year = CalendarStore.getInstance(activity).year;
         showYear(CalendarStore.getInstance(activity).year, true);
      } else {
         refreshYear(true);
      }
   }
}
