/*
 * Opens the popup_items menu anchored on the tapped row button. It hands itself to
 * BirthdayMenuItemClickListener, which reads the adapter, day and the row's title and date views
 * kept here.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.model.calendar.CalendarDay;

class BirthdayPopupClickListener2 implements View.OnClickListener {
    final EventListAdapter adapter;
    final CalendarDay birthday;
    final TextView title;
    final TextView date;

    /**
     * Argument order is date before title, the reverse of the field order.
     */
    BirthdayPopupClickListener2(EventListAdapter adapter, CalendarDay birthday, TextView date, TextView title) {
        this.adapter = adapter;
        this.birthday = birthday;
        this.title = title;
        this.date = date;
    }

    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(adapter.activity, v);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_items, popup.getMenu());

        popup.show();
        popup.setOnMenuItemClickListener(new BirthdayMenuItemClickListener(this));
    }
}
