/*
 * Runnable that calls update on the host of the given UpdateTrigger.
 */
package de.brilefen.endlesscalendar.gui.events;

class UpdateOwnerTaskAlt implements Runnable {
    final UpdateTrigger owner;

    UpdateOwnerTaskAlt(UpdateTrigger owner)
    {
        this.owner = owner;
    }

    public void run ()
    {
        owner.host.update();
    }
}
