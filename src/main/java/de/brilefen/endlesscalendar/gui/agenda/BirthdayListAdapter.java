/*
 * Fills list rows for CalendarDay entries, each row showing an icon, a label, a short date and a
 * relative-day line. getView binds the views and attaches click, long-click, touch and popup
 * listeners built from this adapter and the row's day. The adapter also serves as the
 * DeleteCallback for deletions and passes them on to the action listener's onChanged. The caller's
 * list object is kept as given, not copied, so changes to it show up on the next bind.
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
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;
import de.brilefen.endlesscalendar.util.calendar.DateMath;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.ColorPalettes;
import de.brilefen.endlesscalendar.gui.dialog.DeleteCallback;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;
import de.brilefen.endlesscalendar.gui.swipe.SwipeTouchListener;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.Calendar;
import java.util.List;

public class BirthdayListAdapter extends BaseAdapter implements DeleteCallback {
    /**
     * Raw list; getView casts every element to CalendarDay, so it must hold only those.
     */
    List items;
    BirthdayActionListener listener;
    LayoutInflater inflater;
    Activity activity;
    CallbackFragment fragment;
    public SwipeListener clickListener = null;

    public BirthdayListAdapter(List items, BirthdayActionListener listener, Activity activity, CallbackFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
        this.items = items;
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Called after a deletion; forwards to the listener only when one is set.
     */
    @Override
    public void onDeleted() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when items are inserted or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // The swipe touch listener is attached only when a row is first inflated; recycled
            // rows keep the one they already have.
            rowView = inflater.inflate(R.layout.menu, parent, false);
            ((View)rowView).setOnTouchListener(new SwipeTouchListener(activity, new HolderCallbackForwarder(this)));
        }

        CalendarDay birthday = (CalendarDay) items.get(position);

        ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.icon_vacation);

        TextView title = (TextView) rowView.findViewById(R.id.title);
        title.setText(birthday.getLabel(birthday.year, false));

        TextView item = (TextView) rowView.findViewById(R.id.date);
        String s = birthday.formatShortDate(birthday.year, activity);
        // Only an event whose class is exactly RangeEvent, not a subclass, and whose isRange is
        // set gets the range key as date text and a dark palette colour behind the icon.
        if(birthday.holiday != null&&birthday.holiday.getClass() == RangeEvent.class) {
            RangeEvent rangeEvent = ((RangeEvent)birthday.holiday);
            if(rangeEvent.isRange) {
                s = rangeEvent.buildKey(activity);
                icon.setBackgroundColor(ColorPalettes.getDarkColor(rangeEvent.colorIndex));
            }
        }
        item.setText(s);

        TextView word2 = (TextView) rowView.findViewById(R.id.relative);
        // A positive year on the day is used as is; zero or less falls back to the year held in
        // CalendarStore. The text and colour below make the same choice again.
        long daysUntil = birthday.daysUntil(birthday.year > 0 ? birthday.year : CalendarStore.getInstance(activity).year, false);

        // Beyond 10000 days the relative text is cleared for this row.
        if(Math.abs(daysUntil) < 10000) {
            word2.setText(birthday.describeRelativeDay(birthday.year > 0 ? birthday.year : CalendarStore.getInstance(activity).year , activity));

            Calendar c = Calendar.getInstance();
            int currentMonth = c.get(Calendar.MONTH)+1;
            int currentDay = c.get(Calendar.DAY_OF_MONTH);


            // Colour rule: today's month and day give yellow on the black theme or blue otherwise,
            // a negative day count gives gray, and anything else gives green. The year is not
            // compared, so the highlight returns on that day each year.
            word2.setTextColor(currentMonth == birthday.month&&currentDay == birthday.day?(AppSettings.isBlackTheme(activity)?Color.YELLOW:Color.BLUE):birthday.daysUntil(birthday.year > 0 ? birthday.year : CalendarStore.getInstance(activity).year , false) < 0?Color.GRAY:Color.rgb(0, 128, 0));
        } else {
            word2.setText("");
        }

        (rowView.findViewById(R.id.item)).setOnClickListener(new EndDateEditClickListener(this, birthday));
        (rowView.findViewById(R.id.item)).setOnTouchListener(new SwipeTouchListener(activity, new HolderCallbackForwarderCopy(this)));
        (rowView.findViewById(R.id.item)).setOnLongClickListener(new HolderItemLongClickListener(this, birthday));
        ((rowView.findViewById(R.id.popup_menu))).setOnClickListener(new PopupMenuClickListener(this, birthday, item, title));

        // while the range is running, show the days left until its end
        CalendarDate now = new CalendarDate();
        // Rows reaching this point need a RangeEvent as their event. Because this step comes last,
        // the remaining-days text and red colour replace whatever relative line and colour were
        // set above.
        if(((RangeEvent)birthday.holiday).isActiveOn(now.getYear(), now.getMonth(), now.getDayOfMonth())) {
            long timeDiffDays = DateMath.daysBetween(now.getYear(), now.getMonth(), now.getDayOfMonth(), ((RangeEvent)birthday.holiday).endYear, ((RangeEvent)birthday.holiday).endMonth, ((RangeEvent)birthday.holiday).endDay);
            // Every '%n' in days_remaining becomes the day count returned by DateMath.daysBetween.
            word2.setText(activity.getResources().getString(R.string.days_remaining).replace("%n", (timeDiffDays+"")));
            word2.setTextColor(Color.RED);
        }

        return rowView;
    }
}
