package de.brilefen.endlesscalendar.gui.events;

import de.brilefen.endlesscalendar.gui.agenda.Refreshable;

/**
 * Holds the component that RefreshOwnerTask and RefreshOwnerTaskAlt ask to refresh.
 */
class RefreshTrigger {
    final Refreshable host;

    RefreshTrigger(Refreshable host)
    {
        this.host = host;
    }
}
