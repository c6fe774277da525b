/*
 * Runnable that calls refresh on the host of the given RefreshTrigger.
 */
package de.brilefen.endlesscalendar.gui.events;

class RefreshOwnerTask implements Runnable {
    final RefreshTrigger owner;

    RefreshOwnerTask(RefreshTrigger owner)
    {
        this.owner = owner;
    }

    public void run ()
    {
        owner.host.refresh();
    }
}
