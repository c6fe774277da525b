/*
 * Declares a single refresh() callback with no arguments and no result.
 */
package de.brilefen.endlesscalendar.gui.agenda;

public interface Refreshable {
	void refresh();
}
