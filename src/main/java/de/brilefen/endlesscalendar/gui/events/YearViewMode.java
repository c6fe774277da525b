/*
 * Year view modes: normal, schedules, or custom ranges.
 */
package de.brilefen.endlesscalendar.gui.events;

public enum YearViewMode {
   yvNormal,
   yvSchedules,
   yvCustomRanges
}
