/*
 * Shows the popup_items menu anchored at the clicked button of a BirthdayListAdapter row. It
 * passes choices to PopupMenuItemListener, which reads this listener's adapter, item and text
 * views.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;

/**
 * Click listener for the popup menu button of RangeEvent items
 */
class PopupMenuClickListener implements View.OnClickListener {
    /**
     * Package-visible so PopupMenuItemListener can reach the adapter's activity, listener and
     * fragment.
     */
    final BirthdayListAdapter holder;
    final CalendarDay item;
    /**
     * The constructor takes title before date, the reverse of EventPopupMenuClickListener's
     * constructor.
     */
    final TextView titleView;
    final TextView dateView;

    PopupMenuClickListener(
            BirthdayListAdapter holder,
            CalendarDay item,
            TextView titleView,
            TextView dateView) {
        this.holder = holder;
        this.item = item;
        this.titleView = titleView;
        this.dateView = dateView;
    }

    @Override
    public void onClick(View v) {
        // A new popup is built on each click, anchored to the clicked view.
        PopupMenu popup = new PopupMenu(holder.activity, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_items, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenuItemListener(this));
    }
}
