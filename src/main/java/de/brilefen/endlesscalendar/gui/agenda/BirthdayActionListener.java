/*
 * Callbacks from birthday rows: data changed, or a day picked.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.model.calendar.CalendarDay;

public interface BirthdayActionListener {
    void onChanged();
    void onBirthdaySelected(CalendarDay day);
}
