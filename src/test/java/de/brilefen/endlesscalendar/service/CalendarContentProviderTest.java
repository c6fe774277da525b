/*
 * Drives the email share path under Robolectric and checks the attached ICS file. Its content URI
 * must use the provider's authority, point into the cache directory and read back through the
 * content resolver with the schedule's title. A file outside the configured cache path must be
 * refused.
 */
package de.brilefen.endlesscalendar.service;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.gui.dialog.share.ShareDialogLauncher;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.schedule.model.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shared schedule's ICS file, served by the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class CalendarContentProviderTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The store is reset before each test, so every test starts from the same state.
        TestSupport.resetStore();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sharedScheduleIcsIsServedUnderTheProviderAuthority() throws Exception {
        Calendar t = Calendar.getInstance();
        // The one-time date is set to tomorrow so it stays in the future on any day the test runs;
        // Calendar months start at 0, hence the +1.
        t.add(Calendar.DAY_OF_MONTH, 1);
        Schedule s = new Schedule(app);
        s.title = "Gym";
        s.addRule(new OnceRule(t.get(Calendar.YEAR), t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH), 10, 0));

        // The share dialog calls it from the activity showing the schedule.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ShareDialogLauncher.shareByEmail(activity, s, false);

        // The started intent is a chooser that wraps the mail intent in EXTRA_INTENT, and the mail
        // intent's EXTRA_STREAM holds the file URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("de.brilefen.endlesscalendar.service.CalendarContentProvider", uri.getAuthority());
        assertEquals(CalendarContentProvider.contentUri.getAuthority(), uri.getAuthority());
        // The pattern allows any text between calendar and .ics, so a generated file name still
        // matches.
        assertTrue(uri.getPath(), uri.getPath().matches("/cache/calendar.*\\.ics"));
        // Left open: closing the provider's descriptor needs java.io opened to Robolectric on JDK 17.
        InputStream in = app.getContentResolver().openInputStream(uri);
        // The \A delimiter makes the Scanner return the whole stream as a single token.
        String ics = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // The summary line is expected to end in a bare newline.
        assertTrue(ics, ics.startsWith("BEGIN:VCALENDAR") && ics.contains("SUMMARY:Gym\n"));

        // Files outside the configured cache path are refused.
        File outside = new File(app.getFilesDir(), "schedule.dat");
        try {
            // FileProvider's getUriForFile throws IllegalArgumentException for a file outside its
            // configured paths, so reaching fail() means the check did not refuse it.
            CalendarContentProvider.getUriForFile(app, uri.getAuthority(), outside);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
