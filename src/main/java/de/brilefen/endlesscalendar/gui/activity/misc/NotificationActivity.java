/*
 * Shows the current event list in a window that may appear over the lock screen. On every start it
 * first runs the notification service's rescue step for expired schedules, using the present
 * moment, and then installs a fresh event list fragment. Pressing back stops that fragment's
 * alert, and the fragment's dismiss callback finishes the activity.
 */
package de.brilefen.endlesscalendar.gui.activity.misc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.util.date.CalendarDate;
import de.brilefen.endlesscalendar.gui.fragment.FragmentCallback;
import de.brilefen.endlesscalendar.gui.eventlist.EventListFragment;
import de.brilefen.endlesscalendar.service.notification.ScheduleNotificationService;

public class NotificationActivity extends AppCompatActivity implements FragmentCallback {
    /**
     * Replaced on every onStart; onBackPressed relies on it having been set.
     */
    EventListFragment contentFragment;

    @Override
    public void onDismiss() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views are inflated with it.
        if (AppSettings.isBlackTheme(this)) {
            setTheme(R.style.AppTheme_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_fragment_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable ex) {
            toolbar.setVisibility(View.GONE);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.current));
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // FLAG_SHOW_WHEN_LOCKED lets the window be shown above the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs before the fragment is created, with a new CalendarDate as the reference time.
        ScheduleNotificationService.RescueExpiredSchedules(this, new CalendarDate());
        this.contentFragment = new EventListFragment();
        showFragment(this.contentFragment);
    }

    protected void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The alert is stopped after the superclass call, which may already have started finishing
        // the activity.
        this.contentFragment.stopAlert();
    }

    /**
     * String and integer selections from the fragment are ignored on this screen.
     */
    @Override
    public void onStringSelected(String tag, String value) {
    }

    @Override
    public void onIntegerSelected(String tag, Integer value) {
    }
}
