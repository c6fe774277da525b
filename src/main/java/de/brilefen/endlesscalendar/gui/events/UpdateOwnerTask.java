/*
 * Runnable that calls update on the host of the given UpdateTrigger.
 */
package de.brilefen.endlesscalendar.gui.events;

class UpdateOwnerTask implements Runnable {
    final UpdateTrigger owner;

    UpdateOwnerTask(UpdateTrigger owner)
    {
        this.owner = owner;
    }

    public void run ()
    {
        owner.host.update();
    }
}
