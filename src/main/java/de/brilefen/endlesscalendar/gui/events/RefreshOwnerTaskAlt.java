/*
 * Runnable that calls refresh on the host of the given RefreshTrigger.
 */
package de.brilefen.endlesscalendar.gui.events;

class RefreshOwnerTaskAlt implements Runnable {
    final RefreshTrigger owner;

    RefreshOwnerTaskAlt(RefreshTrigger owner)
    {
        this.owner = owner;
    }

    public void run ()
    {
        owner.host.refresh();
    }
}
