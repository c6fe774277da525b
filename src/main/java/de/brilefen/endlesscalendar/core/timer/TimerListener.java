package de.brilefen.endlesscalendar.core.timer;

//******************************************************************
// Timer listener interface
//******************************************************************
public interface TimerListener
{
    /**
     * Fired when timer expires 
     * @param timer Timer object that fired this event.
     */
    void onTimer( RepeatingTimer timer );
}
