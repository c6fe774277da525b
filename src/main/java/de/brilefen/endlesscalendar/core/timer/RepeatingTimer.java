/*
 * Calls a listener over and over on the thread whose Looper backs its Handler. The constructor
 * posts the timer once, each run calls the listener and posts it again after interval ms, and stop
 * ends the cycle.
 */
package de.brilefen.endlesscalendar.core.timer;

import android.os.Handler;

//******************************************************************
// Timer that triggers repeatedly on the message queue
//******************************************************************
public class RepeatingTimer implements Runnable
{
    int interval = 100;
    TimerListener listener = null;
    boolean stopped = false;
    Handler handler;

    public RepeatingTimer( int millisInDelay )
    {
        this.interval = millisInDelay;
        // The no-argument Handler binds to the calling thread's Looper, so construction needs a
        // thread that has one.
        handler = new Handler();
        handler.removeCallbacks( this );
        handler.postDelayed( this, millisInDelay );
    }

    public RepeatingTimer( int millisInDelay, TimerListener listener )
    {
        this.interval = millisInDelay;
        this.listener = listener; 
        handler = new Handler();
        handler.removeCallbacks( this );
        handler.postDelayed( this, millisInDelay );
    }

    private void fire()
    {
        // There is no null check here, so with the one-argument constructor setListener must be
        // called before the first tick.
        listener.onTimer( this );
    }

    // Stop timer
    public void stop() 
    {
        stopped = true;
        handler.removeCallbacks( this );
    }

    public void setListener( TimerListener listener ) { this.listener = listener; }    
    
    @Override
    public void run()
    {            
        // The flag also catches a run that was already taken off the queue when stop was called.
        if ( !stopped )
        {
            fire();
            // The delay is counted from after the listener returns.
            handler.postDelayed( this, interval );
        }
    }
}
