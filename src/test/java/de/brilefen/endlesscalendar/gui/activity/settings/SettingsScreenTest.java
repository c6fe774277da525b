/*
 * Robolectric tests that open the settings screen through the open, click and choose helpers from
 * SettingsDataTest, then check what each preference changed: values in AppSettings, summaries,
 * recorded broadcasts and the intents of activities it starts. setUp resets the store and fetches
 * the application before every test. widgetUpdates reads the broadcasts recorded since the last
 * clear, so tests clear them right before the action whose widget refresh they check.
 */
package de.brilefen.endlesscalendar.gui.activity.settings;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.provider.Settings;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.gui.activity.settings.bluetooth.BluetoothActivity;
import de.brilefen.endlesscalendar.service.notification.NotificationChannels;
import de.brilefen.endlesscalendar.service.widget.MonthCalendarWidget;
import de.brilefen.endlesscalendar.service.widget.NotificationWidget;
import de.brilefen.endlesscalendar.settings.AppSettings;
import de.brilefen.endlesscalendar.util.LocaleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import static de.brilefen.endlesscalendar.gui.activity.settings.SettingsDataTest.choose;
import static de.brilefen.endlesscalendar.gui.activity.settings.SettingsDataTest.click;
import static de.brilefen.endlesscalendar.gui.activity.settings.SettingsDataTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Preference jobs of the settings screen: widgets, overlay, notifications, display, screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * The Robolectric application, fetched again in each setUp; the broadcasts recorded on its
     * shadow are what widgetUpdates reads.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        // Resetting first keeps settings written by one test from changing the defaults that the
        // next test's single clicks depend on.
        TestSupport.resetStore();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Keeps only ACTION_APPWIDGET_UPDATE broadcasts and returns the class name of each target
     * component, in sending order and with duplicates, so a contains check means at least one
     * update reached that widget.
     */
    List<String> widgetUpdates() {
        List<String> r = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())) r.add(i.getComponent().getClassName());
        return r;
    }

    @Test
    public void widgetPreferencesUpdateBothWidgets() throws Exception {
        SettingsActivity a = open();
        // Cleared after opening, so only updates caused by changing the month count are counted
        // below.
        shadowOf(app).clearBroadcastIntents();
        choose(a, "widgetMonths", "3");
        assertEquals(3, AppSettings.getWidgetMonths(app));
        // The month summary carries a unit ("3 months"), while the day summary further down is
        // just the number.
        assertEquals("3 months", a.findPreference("widgetMonths").getSummary());
        assertTrue(widgetUpdates().contains(MonthCalendarWidget.class.getName()));
        assertTrue(widgetUpdates().contains(NotificationWidget.class.getName()));

        // Cleared again so the check below counts only updates caused by the day count; for this
        // setting only the NotificationWidget refresh is asserted.
        shadowOf(app).clearBroadcastIntents();
        choose(a, "widgetDays", "5");
        assertEquals(5, AppSettings.getWidgetDays(app));
        assertEquals("5", a.findPreference("widgetDays").getSummary());
        assertTrue(widgetUpdates().contains(NotificationWidget.class.getName()));
    }

    @Test
    public void startedForAWidgetBackReturnsItsId() throws Exception {
        // the widgets name this screen as their configuration, and it answers the host's intent
        for (int info : new int[] {R.xml.widget_month_info, R.xml.widget_notification_info}) {
            // For each widget provider XML, skip to the first start tag (the provider element) and
            // read its android:configure attribute, which must name SettingsActivity.
            XmlResourceParser x = app.getResources().getXml(info);
            while (x.getEventType() != XmlResourceParser.START_TAG) x.next();
            assertEquals(SettingsActivity.class.getName(), x.getAttributeValue("http://schemas.android.com/apk/res/android", "configure"));
        }
        // Resolving the configure action within this package checks that the manifest routes that
        // action to SettingsActivity.
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.getPackageName());
        ResolveInfo r = app.getPackageManager().resolveActivity(i, 0);
        assertEquals(SettingsActivity.class.getName(), r.activityInfo.name);
        // 42 is an arbitrary widget id; the result intent must echo it back to the host.
        i.setClassName(app, r.activityInfo.name).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42);
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, i).setup();
        // Cleared after setup so the non-empty check below sees only updates sent while leaving
        // the screen.
        shadowOf(app).clearBroadcastIntents();
        c.get().onBackPressed();
        // The result code, the result intent and the widget updates are read after pausing, so
        // work done either on back or on pause counts.
        c.pause();
        assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
        assertEquals(42, shadowOf(c.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertFalse(widgetUpdates().isEmpty());

        // Opened with no widget id, so going back leaves the default canceled result and no result
        // intent.
        SettingsActivity plain = open();
        plain.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());
        assertNull(shadowOf(plain).getResultIntent());
    }

    @Test
    public void overlaySwitchAsksForThePermissionOnlyWhenMissing() throws Exception {
        // Reports the overlay permission as missing, so switching overlay on should send the user
        // to the system permission screen.
        ShadowSettings.setCanDrawOverlays(false);
        SettingsActivity a = open();
        click(a, "overlay");
        assertTrue(AppSettings.isOverlay(app));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        // The intent targets this app through a "package:" data URI.
        assertEquals("package:" + app.getPackageName(), next.getDataString());

        click(a, "overlay");   // off: nothing to ask
        assertFalse(AppSettings.isOverlay(app));
        // With the permission granted, switching on starts nothing; getNextStartedActivity
        // consumes the queue, so the null also shows the off click started nothing.
        ShadowSettings.setCanDrawOverlays(true);
        click(a, "overlay");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void notificationEntriesOpenTheirChannelSettings() throws Exception {
        SettingsActivity a = open();
        // These two keys have no preference on the screen, yet schedule and birthday notifications
        // still read as enabled.
        assertNull(a.findPreference("notify_schedule"));
        assertNull(a.findPreference("notify_vibrate"));
        assertTrue(AppSettings.isNotifySchedule(app) && AppSettings.isNotifyBirthday(app));
        // Each row pairs a preference key with the notification channel id its click must open.
        String[][] entries = {
                {"channel_schedules", NotificationChannels.SCHEDULES_CHANNEL_ID},
                {"channel_birthdays", NotificationChannels.BIRTHDAYS_CHANNEL_ID},
                {"channel_customdates", NotificationChannels.CUSTOMDAYS_CHANNEL_ID},
                {"channel_holidays", NotificationChannels.HOLIDAYS_CHANNEL_ID}};
        // Every click must start the system channel settings screen with both the channel id and
        // this package as extras.
        for (String[] e : entries) {
            click(a, e[0]);
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, next.getAction());
            assertEquals(e[1], next.getStringExtra(Settings.EXTRA_CHANNEL_ID));
            assertEquals(app.getPackageName(), next.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        }
    }

    @Test
    public void displaySwitchesChangeWhatTheScreensRead() throws Exception {
        SettingsActivity a = open();
        // The 24-hour switch is checked relative to the current format, so the test holds whether
        // or not the locale default uses AM/PM.
        boolean amPm = LocaleUtils.isAmPmFormat(app);
        click(a, "time24");
        assertEquals(!amPm, LocaleUtils.isAmPmFormat(app));
        // Week numbers start on (one click turns them off); week start day and both black themes
        // start off.
        click(a, "weeknumbers");
        assertFalse(AppSettings.isWeekNumbers(app));
        click(a, "weekstartday");
        assertTrue(AppSettings.isWeekStartDay(app));
        click(a, "black_theme_widget");
        assertTrue(AppSettings.isBlackThemeWidget(app));
        click(a, "black_theme");
        assertTrue(AppSettings.isBlackTheme(app));
        // A screen opened after the black theme is enabled must take the AppTheme_Dark style.
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(open()).callGetThemeResId());
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        SettingsActivity a = open();
        click(a, "country");
        // Both entries start their screens by explicit component, which is what the class-name
        // checks compare.
        assertEquals(CountryHolidayChooserActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, "bluetooth");
        assertEquals(BluetoothActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
