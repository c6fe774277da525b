package de.brilefen.endlesscalendar.gui.events;

/**
 * Runnable that calls update on the trigger's host.
 */
class UpdateOwnerTaskAlt implements Runnable {
    final UpdateTriggerAlt owner;

    UpdateOwnerTaskAlt(UpdateTriggerAlt owner)
    {
        this.owner = owner;
    }

    public void run ()
    {
        owner.host.update();
    }
}
