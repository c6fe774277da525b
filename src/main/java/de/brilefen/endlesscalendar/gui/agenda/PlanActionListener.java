/*
 * Callbacks from schedule rows: data changed, a schedule picked, or commute requested.
 */
package de.brilefen.endlesscalendar.gui.agenda;

import de.brilefen.endlesscalendar.schedule.model.Schedule;

public interface PlanActionListener {
    public void onChanged();
    public void onPlanSelected(Schedule plan);
    void onPlanCommute(Schedule plan);
}
