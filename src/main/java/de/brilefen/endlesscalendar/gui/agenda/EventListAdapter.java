/*
 * Feeds a list view with one row per CalendarDay entry. Each row shows an icon, a label, the
 * weekday and short date, and a relative day text colored by whether the date is today, ahead or
 * past. A row view is inflated only when no recycled one is given, but its click, long click,
 * touch and popup listeners are set again on each bind so they refer to the entry now shown.
 * Swipes on the row root go through a forwarding listener, and delete callbacks go on to the
 * controller.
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
import de.brilefen.endlesscalendar.gui.swipe.SwipeListener;
import de.brilefen.endlesscalendar.gui.swipe.SwipeTouchListener;
import de.brilefen.endlesscalendar.gui.dialog.DeleteCallback;
import de.brilefen.endlesscalendar.gui.fragment.CallbackFragment;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.util.Calendar;
import java.util.List;

public class EventListAdapter extends BaseAdapter implements DeleteCallback {
	BirthdayActionListener controller;
	/**
	 * Each element must be a CalendarDay, because getView casts to that type.
	 */
	List items;
	LayoutInflater inflater;
	Activity activity;
    public SwipeListener listener = null;
    CallbackFragment callback;

	public EventListAdapter(List NFAItems, BirthdayActionListener controller, Activity activity, CallbackFragment callback) {
        this.activity = activity;
        this.callback = callback;
		this.controller = controller;
		this.items = NFAItems;
		inflater = LayoutInflater.from(this.activity);
	}

    /**
     * Called after a delete; the controller is told to reload only if one was given.
     */
    @Override
    public void onDeleted() {
        if (controller != null) {
            controller.onChanged();
        }
    }

    @Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is the position, so it is stable only while the list order does not change.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// A recycled view already has its root touch listener, so that listener is added only when
		// the row is first inflated.
		if (view == null) {
			view = inflater.inflate(R.layout.menu, viewGroup, false);
            view.setOnTouchListener(new SwipeTouchListener(activity, new ForwardingListener2(this)));
		}

		final CalendarDay event = (CalendarDay) items.get(i);
		final ImageView eventImage = (ImageView) view.findViewById(R.id.icon);
		// The died icon is used only when a death year is set and the shown year is later.
		// Example: deathYear 2010 and year 2015 give icon_died, while year 2010 or deathYear 0
		// give icon_birthday.
		eventImage.setBackgroundResource(event.holiday.deathYear > 0 && event.year > event.holiday.deathYear?R.drawable.icon_died:R.drawable.icon_birthday);
		
		final TextView titleView = (TextView) view.findViewById(R.id.title);
        // The same past-death test picks the form of the label.
        titleView.setText(event.getLabel(event.year, event.holiday.deathYear > 0 && event.year > event.holiday.deathYear));
        final TextView dateView = (TextView) view.findViewById(R.id.date);
        dateView.setText(event.getWeekdayShortName(event.year, activity)+", "+event.formatShortDate(event.year,activity));

		final TextView daysUntil = (TextView) view.findViewById(R.id.relative);
		daysUntil.setText(event.describeRelativeDay(event.year, activity));
		// colorize if birthday is today!
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so one is added: January becomes 1 before it is
		// compared with event.month.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);

		// Only month and day are compared, so an entry falling on today's date is highlighted
		// whatever its year.
		if (month == event.month && day == event.day) {
			daysUntil.setTextColor(AppSettings.isBlackTheme(activity) ? Color.YELLOW : Color.BLUE);
		} else {
			// If event.year is not positive, the store's year is used as the year. A
			// negative result turns the text gray; zero or more turns it green.
			long dayUntil = event.daysUntil(event.year > 0 ? event.year : CalendarStore.getInstance(activity).year, event.holiday.deathYear > 0 && event.year > event.holiday.deathYear);
			int textColor = (dayUntil < 0) ? Color.GRAY : Color.rgb(0, 128, 0);
			daysUntil.setTextColor(textColor);
		}

		// New listeners are made on every bind, because a recycled row may now show a different
		// entry.
		view.findViewById(R.id.item).setOnClickListener(new BirthdayClickListener(this, event));
        view.findViewById(R.id.item).setOnLongClickListener(new BirthdayLongClickListener(this, event));
        view.findViewById(R.id.item).setOnTouchListener(new SwipeTouchListener(activity, new SecondaryForwardingListener(this)));

		view.findViewById(R.id.popup_menu).setOnClickListener(new BirthdayPopupClickListener2(this, event, dateView, titleView));

            return view;
	}

}
