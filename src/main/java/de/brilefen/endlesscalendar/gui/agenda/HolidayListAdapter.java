/*
 * Binds holiday CalendarDay items to rows showing weekday and date, a label and a relative-day
 * text, all computed for the store's current year. Colors depend on the theme and on today's month
 * and day from the device clock. Today is highlighted, titles can turn red, and past relative text
 * is gray. Each bind attaches new click, long-click and swipe listeners to the row's background
 * layout. A click moves the store to the date, a long press opens the holiday chooser, and swipes
 * go to the callback field.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.day.DayType;
import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;
import de.brilefen.endlesscalendar.gui.swipe.SwipeTouchListener;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.Calendar;
import java.util.List;

/**
 * Lists holiday days, with weekday and date taken from the store's year and rows shaded
 * alternately.
 */
public class HolidayListAdapter extends BaseAdapter {

    Activity context;
    /**
     * Elements are cast to CalendarDay when drawn.
     */
    List list;
    LayoutInflater inflater;
    /**
     * Swipe receiver, assigned after construction. While it is null, the forwarder drops swipes on
     * rows.
     */
    public SwipeListener callback = null;

    public HolidayListAdapter(List list, Activity context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Ids are positions, so they shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // No listener is attached at inflation. Every listener goes on the bg layout on each bind.
        if (convertView == null) {
            v = inflater.inflate(R.layout.holiday_item, parent, false);
        } else {
            v = convertView;
        }

        final CalendarDay item = (CalendarDay) list.get(position);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.bg);
        // Today means the same month and day on the device clock, whatever the item's year.
        Calendar cal = Calendar.getInstance();
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        // Odd positions get pure black or white. Even positions get a near tone: 10,10,10 on the
        // black theme, 245,245,245 otherwise. For example, on the light theme position 0 is light
        // gray and position 1 is white.
        int bgColor = position % 2 == 1 ? (AppSettings.isBlackTheme(context) ? Color.BLACK : Color.WHITE)
                : Color.argb(255, AppSettings.isBlackTheme(context) ? 10 : 245, AppSettings.isBlackTheme(context) ? 10 : 245,
                AppSettings.isBlackTheme(context) ? 10 : 245);
        // Default text color, contrasting with the theme background.
        int lineColor = AppSettings.isBlackTheme(context) ? Color.WHITE : Color.BLACK;
        TextView dataView = (TextView) v.findViewById(R.id.date);
        // Weekday and date are computed for the store's year, not for item.year.
        String text = item.getWeekdayShortName(CalendarStore.getInstance(context).year,
                context) + ", " + item.formatShortDate(
                CalendarStore.getInstance(context).year, context);
        dataView.setText(text);
        dataView.setTextColor((currentMonth == item.month && currentDay == item.day) ?
                (AppSettings.isBlackTheme(context) ? Color.YELLOW : Color.BLUE) : lineColor);

        TextView titleView = (TextView) v.findViewById(R.id.title);
        // The label is also built for the store's year, not for item.year.
        text = item.getLabel(CalendarStore.getInstance(context).year, false);
        titleView.setText(text);
        // Today takes precedence. Otherwise the title is red unless the reminder exists and has
        // type event.
        titleView.setTextColor((currentMonth == item.month && currentDay == item.day) ? (AppSettings.isBlackTheme(context) ? Color.YELLOW : Color.BLUE) :
                (item.reminder == null || item.reminder.type != DayType.event)
                        ? Color.RED : lineColor);

        // text color: today blue (yellow on the black theme), past gray, otherwise green
        if (Math.abs(item.daysUntil(CalendarStore.getInstance(context).year, false)) < 10000) {
            TextView relative = (TextView) v.findViewById(R.id.relative);
            // Reached only when the day count from the store's year is under 10000 in magnitude.
            // For example, -9999 shows text and -10000 clears it.
            text = item.describeRelativeDay(CalendarStore.getInstance(context).year, context);
            relative.setText(text);
            int color;
            if (currentMonth == item.month && currentDay == item.day) {
                color = AppSettings.isBlackTheme(context) ? Color.YELLOW : Color.BLUE;
            } else {
                // A negative day count relative to the store's year marks the date as past.
                color = item.daysUntil(CalendarStore.getInstance(context).year, false) < 0
                        ? Color.GRAY : Color.rgb(0, 128, 0);
            }

            relative.setTextColor(color);
        } else {
            ((TextView) v.findViewById(R.id.relative)).setText("");
        }

        // The background is set on every bind because a recycled row may still carry another
        // position's shade.
        layout.setBackgroundColor(bgColor);
        // New listeners on each bind capture the current item and replace those set on a recycled
        // layout.
        View.OnLongClickListener dialog = new HolidayItemLongClickListener(this, item);
        layout.setOnLongClickListener(dialog);

        View.OnClickListener intentLauncher = new HolidayItemClickListener(this, item);
        layout.setOnClickListener(intentLauncher);

        // Swipes on the layout reach this adapter's callback through the forwarder, which looks
        // the field up at swipe time.
        layout.setOnTouchListener(new SwipeTouchListener(context, new HolidayListAdapterTouchForwarder(this)));
        return v;
    }
}
