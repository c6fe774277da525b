/*
 * Feeds a list view with one row per CalendarDay, filling each row with a label, a coloured
 * relative-day text and an icon. getView picks the icon, row click listener and popup-menu
 * listener from whichever of the day's holiday (an exact Event or RangeEvent), schedule or
 * reminder is set, checked in that order. The mode value is passed to the day's label and
 * date-formatting methods. When a delete finishes, onDeleted asks the Refreshable listener to
 * reload.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.dialog.DeleteCallback;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;
import de.brilefen.endlesscalendar.gui.swipe.SwipeTouchListener;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.DisplayUtils;
import de.brilefen.endlesscalendar.util.LocaleUtils;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.schedule.model.IconMapper;
import de.brilefen.endlesscalendar.schedule.model.Occurrence;
import de.brilefen.endlesscalendar.recurrence.Rule;

import java.util.Calendar;
import java.util.List;

public class MonthListAdapter extends BaseAdapter implements DeleteCallback {

    LayoutInflater inflater;

    Activity activity;
    /**
     * Raw list; getEntry casts each element to CalendarDay, so an element of any other type throws
     * ClassCastException.
     */
    List items;

    CallbackFragment clickHandler;
    /**
     * May be null, in which case onDeleted does nothing.
     */
    Refreshable listener;

    /**
     * Passed to the label and short-date methods, and compared with an event's death year when the
     * row icon is chosen.
     */
    int mode = -1;

    public SwipeListener swipeListener = null;

    public MonthListAdapter(List items, int mode, Refreshable listener, Activity activity, CallbackFragment clickHandler) {
        this.mode = mode;
        this.activity = activity;
        this.clickHandler = clickHandler;
        this.listener = listener;

        this.items = items;

        inflater = LayoutInflater.from(activity);
    }

    public CalendarDay getEntry(int position) {
        return (CalendarDay) items.get(position);
    }

    /**
     * Callback for finished deletes; the listener is expected to reload the items so the deleted
     * row disappears.
     */
    @Override
    public void onDeleted() {
        if (listener != null) {
            listener.refresh();
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int arg0) {
        return getEntry(arg0);
    }

    /**
     * The id is the position itself, so ids shift whenever items are inserted or removed.
     */
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // The swipe touch listener is attached only when a row is first inflated; recycled rows
        // keep the one they already have, while click listeners are reset below on every call.
        if (v == null) {
            v = inflater.inflate(R.layout.item_monthlist, parent, false);

            v.setOnTouchListener(new SwipeTouchListener(activity, new ForwardingListener(this)));
        }

        final CalendarDay d = getEntry(position);

        final ImageView iconView = (ImageView) v.findViewById(R.id.icon);
        final TextView text = (TextView) v.findViewById(R.id.title);

        // True only for an Event (or subclass) with a death year set whose death month and day
        // equal this row's date.
        boolean deathday = false;
        if (d.holiday != null && d.holiday instanceof Event) {
            Event e = (Event) d.holiday;
            deathday = e.deathYear > 0 && e.deathMonth == d.month && e.deathDay == d.day;
        }

        String label = d.getLabel(mode, deathday);
        text.setText(label);

        TextView dayText = (TextView) v.findViewById(R.id.relative);

        // On tablets that are not phones, the relative-day text gets wrap-content size, vertical
        // centring and a 5 dp right margin.
        if (DisplayUtils.isTablet(activity) && !DisplayUtils.isPhone(activity)) {

            TableRow.LayoutParams l = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            l.gravity = Gravity.CENTER_VERTICAL;

            l.rightMargin = DisplayUtils.dpToPx(activity, 5);

            dayText.setLayoutParams(l);

        }

        Calendar dnow = Calendar.getInstance();

        // Calendar.MONTH counts from 0, so January gives 0 and becomes 1 to match d.month.
        int monthNow = dnow.get(Calendar.MONTH) + 1;
        int dayNow = dnow.get(Calendar.DATE);

        int itemColor;

        // Only month and day are compared, so a row matches today in any year; otherwise a
        // negative day count (using the row's year, or the stored year when the row has none)
        // means past, else future.
        if (monthNow == d.month && dayNow == d.day) {
            //If is today
            itemColor = AppSettings.isBlackTheme(activity) ? Color.YELLOW : Color.BLUE;
        } else if (d.daysUntil(d.year > 0 ? d.year : CalendarStore.getInstance(activity).year, deathday) < 0) {
            //If is in the past
            itemColor = Color.GRAY;
        } else {
            //If is the future
            itemColor = Color.rgb(0, 128, 0);
        }

        dayText.setTextColor(itemColor);

        // Absolute distance in days, always computed against the stored calendar year.
        long daysUntil = Math.abs(d.daysUntil(CalendarStore.getInstance(activity).year, deathday));

        String dayTextC;

        // Within 1 day (English country) or 2 days (elsewhere) a relative description is shown;
        // e.g. a distance of 2 gives weekday and date for English countries but a relative text
        // for others.
        if (daysUntil < (LocaleUtils.isEnglishCountry() ? 2 : 3)) {
            dayTextC = d.describeRelativeDay(daysUntil < 10000 ? (d.year > 0 ? d.year : CalendarStore.getInstance(activity).year) : mode, activity);
        } else {
            dayTextC = d.getWeekdayShortName(mode, activity) + ", " + d.formatShortDate(mode, activity);
        }

        dayText.setText(dayTextC);


        // An exact class match, so Event subclasses fall through to the later branches; the image
        // is cleared because the icon is drawn as background and the recycled row may still hold a
        // foreground image.
        if (d.holiday != null && d.holiday.getClass() == Event.class) {
            Event e = (Event) d.holiday;
            iconView.setBackgroundResource(e.deathYear > 0 && mode >= e.deathYear && e.deathMonth == d.month && e.deathDay == d.day
                    ? R.drawable.icon_died : R.drawable.icon_birthday);
            iconView.setImageDrawable(null);
            v.setOnClickListener(new BirthdayEditClickListener(this, d));
            v.findViewById(R.id.popup_menu).setVisibility(View.VISIBLE);
            v.findViewById(R.id.popup_menu).setOnClickListener(new BirthdayPopupClickListener(this, dayText, text, d));
        } else if (d.holiday != null && d.holiday.getClass() == RangeEvent.class) {
            RangeEvent r = (RangeEvent) d.holiday;
            if (r.isRange) {
                iconView.setImageResource(R.drawable.icon_vacation);
                iconView.setBackgroundColor(ColorPalettes.getDarkColor(r.colorIndex));
            } else {
                iconView.setImageDrawable(null);
                iconView.setBackgroundResource(R.drawable.icon_customdate);
            }
            v.setOnClickListener(new CustomDateEditClickListener(this, d));
            if (r.isRange) {
                dayText.setText(r.buildKey(activity));
            }
            v.findViewById(R.id.popup_menu).setVisibility(View.VISIBLE);
            v.findViewById(R.id.popup_menu).setOnClickListener(new CustomDatePopupClickListener(this, dayText, text, d));
        } else if (d.schedule != null) {
            // Category icon over the schedule's light palette colour.
            iconView.setImageResource(IconMapper.iconForCategory(d.schedule.iconIndex));
            iconView.setBackgroundColor(ColorPalettes.getLightColor(d.schedule.colorIndex));
            v.setOnClickListener(new ScheduleEditClickListener(this, d));

            CalendarDate now = new CalendarDate();
            Occurrence occurrence = d.schedule.findOccurrence(new CalendarDate());
            // an occurrence that started before midnight still belongs to the previous day
            if (occurrence != null && now.getTimeOfDay() < occurrence.time.getTimeOfDay()) {
                now.addDays(-1);
            }

            // The red "now" label needs the schedule stale but not needing a refresh, the row date
            // equal to the (possibly shifted) current date, and the row's rule being the found
            // occurrence's rule.
            if (d.schedule.isStale(new CalendarDate()) && !d.schedule.needsRefresh(new CalendarDate())
                    && d.day == now.getDayOfMonth() && d.month == now.getMonth() && d.year == now.getYear()
                    && occurrence != null && d.ruleIndex == occurrence.index) {
                dayText.setTextColor(Color.RED);
                dayText.setText(activity.getResources().getString(R.string.now));
            } else if (monthNow == d.month && now.getYear() == d.year && dayNow == d.day
                    && d.schedule.rules.get(d.ruleIndex).durationMinutes > 0) {
                Rule time = d.schedule.rules.get(d.ruleIndex);
                CalendarDate current = new CalendarDate();
                CalendarDate start = new CalendarDate();
                start.setTimeOfDay(time.hour, time.minute, 0);
                // minutes until start, rounded down to steps of five
                long minutes = (long) Math.floor((start.toDate().getTime() - current.toDate().getTime()) / 60000.0F / 5.0F) * 5L;
                // Minutes are 0 only when the start is 0 to under 5 minutes away; a start already
                // passed floors to -5 or less, and above 60 the earlier text is kept.
                if (minutes > 0L && minutes <= 60L) {
                    dayText.setText(activity.getResources().getString(R.string.countdown_m).replace("%n", "" + minutes));
                } else if (minutes == 0L) {
                    dayText.setText(activity.getResources().getString(R.string.immediate));
                }
            }

            v.findViewById(R.id.popup_menu).setVisibility(View.VISIBLE);
            // The occurrence may be null here if none was found.
            v.findViewById(R.id.popup_menu).setOnClickListener(new SchedulePopupClickListener(this, d, dayText, text, occurrence));
        } else if (d.reminder != null) {
            // Reminder rows use the holiday icon and open the holiday chooser on click.
            iconView.setBackgroundResource(R.drawable.icon_holiday);
            iconView.setImageDrawable(null);
            v.setOnClickListener(new HolidayChooserClickListener(this, d));
            v.findViewById(R.id.popup_menu).setVisibility(View.VISIBLE);
            v.findViewById(R.id.popup_menu).setOnClickListener(new HolidayPopupClickListener(this, dayText, text, d));
        }

        return v;
    }

}
