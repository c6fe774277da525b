/*
 * Shows a popup menu anchored at the clicked button and passes menu choices to
 * EventPopupMenuItemListener. That listener reads the adapter, the item and the two text views
 * kept here.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;

/**
 * Click listener of the popup menu of the event item
 */
class EventPopupMenuClickListener implements View.OnClickListener {
    /**
     * The fields are package-visible because the item listener reads them through its
     * parentListener reference.
     */
    final CustomDateListAdapter holder;
    final CalendarDay item;
    final TextView dateView;
    final TextView titleView;

    EventPopupMenuClickListener(
            CustomDateListAdapter holder,
            CalendarDay item,
            TextView dateView,
            TextView titleView) {
        this.holder = holder;
        this.item = item;
        this.dateView = dateView;
        this.titleView = titleView;
    }

    @Override
    public void onClick(View v) {
        // A new menu is built from the popup_items menu resource on each click, anchored to the
        // clicked view.
        PopupMenu popup = new PopupMenu(holder.context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_items, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new EventPopupMenuItemListener(this));
    }
}
