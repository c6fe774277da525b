/*
 * Holds the state of one raised alarm (the schedule that fired, two flags, and the wake lock,
 * ringtone, vibrator and media player handles) and starts its sound, vibration and screen wake-up.
 * The methods store their handles in the AlarmNotifier held by the CalendarStore singleton rather
 * than in this object, except mediaPlayer, which is set on this object. They are meant to be
 * called on that shared instance. playRingtone reads event from it, so event must be set before
 * the call.
 */
package de.brilefen.endlesscalendar.settings;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;

import de.brilefen.endlesscalendar.schedule.model.Schedule;

public class AlarmNotifier {

    /**
     * The schedule whose alarm is raised; playRingtone takes its ringtoneUri from here, and a null
     * value makes that call throw NullPointerException.
     */
    public Schedule event = null;
    public boolean alarmActive = false;
    /**
     * Set back to false whenever a new alarm is raised.
     */
    public boolean alarmDismissed = false;

    public PowerManager.WakeLock wakeLock = null;
    public Ringtone ringtone = null;
    public Vibrator vibrator = null;
    public MediaPlayer mediaPlayer = null;

    public void playRingtone(Context context) {
        Uri alarmSound = CalendarStore.getInstance(context).alarmNotifier.event.ringtoneUri;

        // Fallback chain: the schedule's own sound, then the default alarm, then the default
        // ringtone, then the default notification sound.
        if (alarmSound == null) {
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }
        if (alarmSound == null) {
            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            if (alarmSound == null) {
                alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
        }

        // The Ringtone is the check that the chosen URI resolves, and also the fallback player if
        // the MediaPlayer setup fails.
        CalendarStore.getInstance(context).alarmNotifier.ringtone = RingtoneManager.getRingtone(context, alarmSound);

        if (CalendarStore.getInstance(context).alarmNotifier.ringtone != null) {
            // play
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, alarmSound);
                final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                // When the ring stream volume is zero, the player is built but never prepared or
                // started, and no fallback plays either.
                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                // Any failure while setting up, preparing or starting the MediaPlayer falls back
                // to playing the Ringtone.
                CalendarStore.getInstance(context).alarmNotifier.ringtone.play();
            }
        }
    }

    public void vibrate(Context context) {
        if (AppSettings.isNotifyVibrate(context)) {
            CalendarStore.getInstance(context).alarmNotifier.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Entries alternate off and on in milliseconds, starting with a 500 ms wait; repeat
            // index 5 is a 1500 ms on entry, so after the first pass the cycle restarts there and
            // repeats until the vibrator is cancelled.
            final long[] pattern = new long[] { 500, 1500, 500, 1500, 500, 1500, 500, 1500, 500, 1500, 500, 1500, 500, 1500 };
            if (CalendarStore.getInstance(context).alarmNotifier.vibrator != null) {
                CalendarStore.getInstance(context).alarmNotifier.vibrator.vibrate(pattern, 5);
            }
        }
    }

    public void acquireWakeLock(Context context) {
        PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; acquire()
        // without a timeout keeps it held until release() is called on it.
        CalendarStore.getInstance(context).alarmNotifier.wakeLock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "EndlessCalendar:Alarm");
        CalendarStore.getInstance(context).alarmNotifier.wakeLock.acquire();
    }

}
