package de.brilefen.endlesscalendar;

import android.os.Looper;

import de.brilefen.endlesscalendar.settings.CalendarStore;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the Robolectric tests: the store (and the file provider's roots) are process-wide and bound to
 * the first context they get, so each test starts them anew on its own application's files.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetStore() throws Exception {
        Field f = CalendarStore.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // The file provider keeps each authority's roots statically too: the last test's cache folder must not stay.
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper's due tasks, and those that background threads post, for about ms milliseconds. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
