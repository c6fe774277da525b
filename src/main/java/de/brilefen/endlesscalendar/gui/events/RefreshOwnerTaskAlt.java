package de.brilefen.endlesscalendar.gui.events;

/**
 * Runnable that calls refresh on the trigger's host.
 */
class RefreshOwnerTaskAlt implements Runnable {
    final RefreshTriggerAlt owner;

    RefreshOwnerTaskAlt(RefreshTriggerAlt owner)
    {
        this.owner = owner;
    }

    public void run ()
    {
        owner.host.refresh();
    }
}
