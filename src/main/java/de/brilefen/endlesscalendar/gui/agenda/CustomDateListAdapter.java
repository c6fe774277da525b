/*
 * Adapts a list of CalendarDay objects into rows that show an icon, a label, a date and a
 * relative-day text. That text is colored by whether the date is today, past or upcoming. getView
 * reuses a recycled row when it gets one and fills it from the item at that position. On every
 * call it attaches new click, long-click, touch and popup-menu listeners, so they refer to the
 * current item. Those listeners read the adapter's package-visible fields (context, presenter,
 * holder, callback). The adapter is also the DeleteCallback handed to delete dialogs, so a
 * finished deletion ends in presenter.onChanged().
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;
import de.brilefen.endlesscalendar.gui.swipe.SwipeTouchListener;
import de.brilefen.endlesscalendar.gui.dialog.DeleteCallback;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.Calendar;
import java.util.List;

public class CustomDateListAdapter extends BaseAdapter implements DeleteCallback {

    Activity context;
    LayoutInflater inflater;
    /**
     * Raw list. Every element is cast to CalendarDay in getView, so any other element type throws
     * ClassCastException when its row is drawn.
     */
    List list;
    /**
     * May be null. Every use checks for null before reporting selections or changes.
     */
    BirthdayActionListener presenter;
    CallbackFragment holder;
    /**
     * Receives swipes on rows and is assigned from outside after construction. While it is null,
     * the forwarders drop every swipe.
     */
    public SwipeListener callback = null;

    public CustomDateListAdapter(List list, BirthdayActionListener presenter,
                             Activity context, CallbackFragment holder) {
        this.context = context;
        this.holder = holder;
        this.presenter = presenter;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only notifies the presenter when one is set. The adapter does not change list itself.
     */
    @Override
    public void onDeleted() {
        if (presenter != null) {
            presenter.onChanged();
        }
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
     * The position serves as the id, so ids shift when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Only a newly inflated row gets the row-level swipe listener. A recycled row keeps the
        // one it already has, which forwards to this adapter.
        if (convertView == null) {
            v = inflater.inflate(R.layout.menu, parent, false);

            v.setOnTouchListener(new SwipeTouchListener(context, new EventListAdapterCallbackForwarder(this)));
        } else {
            v = convertView;
        }

        final CalendarDay item = (CalendarDay) list.get(position);

        ((ImageView) v.findViewById(R.id.icon)).setBackgroundResource(
                R.drawable.icon_customdate);
        TextView titleView = (TextView) v.findViewById(R.id.title);
        titleView.setText(item.getLabel(item.year, false));
        TextView dateView = (TextView) v.findViewById(R.id.date);
        // The default date text is the short date for the item's own year. A RangeEvent that spans
        // a range replaces it with its built key.
        String date = item.formatShortDate(item.year, context);
        // Comparing getClass() for equality excludes subclasses of RangeEvent, which instanceof
        // would accept.
        if (item.holiday != null && item.holiday.getClass() == RangeEvent.class) {
            RangeEvent event = (RangeEvent) item.holiday;
            if (event.isRange) {
                date = event.buildKey(context);
            }
        }
        dateView.setText(date);

        TextView relative = (TextView) v.findViewById(R.id.relative);
        // Relative text is shown only within 10000 days either side of the store's year.
        if (Math.abs(item.daysUntil(CalendarStore.getInstance(context).year, false)) < 10000) {
            String text = item.describeRelativeDay(CalendarStore.getInstance(context).year, context);
            relative.setText(text);

            // text color: today blue (yellow on the black theme), past gray, otherwise green
            int color;
            // Today is judged by month and day on the device clock only, so the same calendar day
            // in any year is colored as today.
            Calendar cal = Calendar.getInstance();
            int currentMonth = cal.get(Calendar.MONTH) + 1;
            int currentDay = cal.get(Calendar.DAY_OF_MONTH);
            if (currentMonth == item.month && currentDay == item.day) {
                color = AppSettings.isBlackTheme(context) ? Color.YELLOW : Color.BLUE;
            } else {
                // A year of 0 or below falls back to the store's year.
                int year = item.year > 0 ? item.year : CalendarStore.getInstance(context).year;
                long relativeDay = item.daysUntil(year, false);
                // A negative day count means the date has passed relative to that year and gives
                // gray. Zero or more gives dark green, rgb(0, 128, 0).
                if (relativeDay < 0) {
                    color = Color.GRAY;
                } else {
                    color = Color.rgb(0, 128, 0);
                }
            }

            relative.setTextColor(color);
        } else {
            // Clearing the text matters because a recycled row may still show the previous item's
            // relative text.
            relative.setText("");
        }

        // New listeners are built on each bind so each one captures the item now shown in this
        // row. They replace the ones set on a recycled row.
        View.OnLongClickListener dialog = new EventItemLongClickListener(this, item);
        View.OnClickListener intentLauncher = new EventItemClickListener(this, item);
        v.findViewById(R.id.item).setOnClickListener(intentLauncher);
        v.findViewById(R.id.item).setOnLongClickListener(dialog);
        // The inner item view gets its own swipe listener, which forwards to the same callback as
        // the row.
        v.findViewById(R.id.item).setOnTouchListener(new SwipeTouchListener(context, new EventListAdapterTouchForwarder(this)));

        // The date and title views are passed along so the popup's share action can read their
        // current text.
        v.findViewById(R.id.popup_menu).setOnClickListener(
                new EventPopupMenuClickListener(this, item, dateView, titleView));

        return v;
    }
}
