/*
 * Hook that a delete dialog's yes handler calls once the item has been removed.
 */
package de.brilefen.endlesscalendar.gui.dialog;

public interface DeleteCallback {
    void onDeleted();
}
