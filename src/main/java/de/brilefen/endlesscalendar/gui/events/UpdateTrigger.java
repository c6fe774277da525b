package de.brilefen.endlesscalendar.gui.events;

/**
 * Holds the component that UpdateOwnerTask and UpdateOwnerTaskAlt ask to update.
 */
class UpdateTrigger {
    /**
     * A component that rebuilds what it shows when update is called.
     */
    interface Host {
        void update();
    }

    final Host host;

    UpdateTrigger(Host host)
    {
        this.host = host;
    }
}
