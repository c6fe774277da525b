/*
 * Robolectric tests, with native graphics, of the month widget, the agenda widget and their redraw
 * after a configuration change. place puts a widget of exact dp size on the shadow
 * AppWidgetManager; update sends the provider its own APPWIDGET_UPDATE; image reads the bitmap
 * shown in R.id.calendarview. The drawings are checked by scanning pixel columns: columnEmpty
 * finds the transparent gaps between months, and runs measures the drawn blocks of the agenda.
 * pref writes a string preference that the widgets read on their next update.
 */
package de.brilefen.endlesscalendar.service.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.day.CalendarEntry;
import de.brilefen.endlesscalendar.day.Holidays;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.HomeActivity;
import de.brilefen.endlesscalendar.service.CalendarApplication;
import de.brilefen.endlesscalendar.settings.CalendarStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Month widget, agenda widget and their refresh on a configuration change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    private Application app;
    private AppWidgetManager manager;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        widgets = shadowOf(manager);
    }

    /** A placed widget of the given size in dp (min = max). */
    private int place(Class<? extends android.appwidget.AppWidgetProvider> provider, int w, int h) {
        // Created with the widget layout, so R.id.calendarview exists before the provider draws
        // into it.
        int id = widgets.createWidget(provider, R.layout.widget);
        Bundle b = new Bundle();
        b.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, w);
        b.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, w);
        b.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, h);
        b.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, h);
        // Min and max are equal, so the provider sees one exact size; a widget without options has
        // no known size.
        manager.updateAppWidgetOptions(id, b);
        return id;
    }

    private void pref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
    }

    private Bitmap image(int id) {
        ImageView iv = widgets.getViewFor(id).findViewById(R.id.calendarview);
        // Null when the view is missing or holds no bitmap, so tests can assert that nothing was
        // drawn.
        return iv == null || !(iv.getDrawable() instanceof BitmapDrawable) ? null : ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    private static boolean columnEmpty(Bitmap b, int x) {
        // A column is empty only when every pixel in it is fully transparent.
        for (int y = 0; y < b.getHeight(); y++) if (Color.alpha(b.getPixel(x, y)) != 0) return false;
        return true;
    }

    /** Lengths of the drawn runs down column x (one run per agenda day). */
    private static List<Integer> runs(Bitmap b, int x) {
        List<Integer> r = new ArrayList<>();
        int len = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            // Counts drawn pixels and closes a run at each transparent one; alpha pattern 0, x, x,
            // 0, x gives runs [2, 1].
            if (Color.alpha(b.getPixel(x, y)) != 0) len++;
            else if (len > 0) { r.add(len); len = 0; }
        }
        if (len > 0) r.add(len);
        return r;
    }

    /**
     * The system's APPWIDGET_UPDATE broadcast with the provider's ids, handed to the provider itself:
     * Robolectric delivers an explicit broadcast to every receiver whose filter matches its action, so
     * sendUpdateBroadcast would also reach the other widget provider.
     */
    private void update(android.appwidget.AppWidgetProvider provider) {
        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Only this provider's ids are sent, so the other widget provider is not updated.
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(new android.content.ComponentName(app, provider.getClass())));
        provider.onReceive(app, i);
    }

    @Test
    public void monthWidgetDrawsMonthsAsSetAndOpensHome() {
        // 330 x 110 dp; unsized has no options and is expected to get no image.
        int id = place(MonthCalendarWidget.class, 330, 110);
        int unsized = widgets.createWidget(MonthCalendarWidget.class, R.layout.widget);
        update(new MonthCalendarWidget());
        Bitmap b = image(id);
        // The bitmap is 330 pixels wide, the same as the placed dp width.
        assertEquals(330, b.getWidth());
        // widgetMonths -1 and width >= 2.8 x height: three months side by side, 10 px gaps at 106..115.
        assertTrue(columnEmpty(b, 110));
        // Columns 50, 165 and 280 fall inside the first, second and third month.
        assertFalse(columnEmpty(b, 50));
        assertFalse(columnEmpty(b, 165));
        assertFalse(columnEmpty(b, 280));
        assertNull(image(unsized));   // no size known: no image

        // Two months: column 165 is now the gap and column 110 lies inside the first month.
        pref("widgetMonths", "2");
        update(new MonthCalendarWidget());
        b = image(id);
        assertTrue(columnEmpty(b, 165));   // two months: gap at 160..169
        assertFalse(columnEmpty(b, 110));

        pref("widgetMonths", "1");
        update(new MonthCalendarWidget());
        b = image(id);
        // One month fills the width, so neither column is blank.
        assertFalse(columnEmpty(b, 110));
        assertFalse(columnEmpty(b, 165));

        // A tap on the image starts HomeActivity.
        widgets.getViewFor(id).findViewById(R.id.calendarview).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resizeBroadcastRedrawsTheWidget() {
        int id = place(MonthCalendarWidget.class, 330, 110);
        // Replaced by a layout without calendarview, so a later redraw can be told apart from the
        // placed state.
        manager.updateAppWidget(id, new RemoteViews(app.getPackageName(), R.layout.overlay));
        Intent resize = new Intent("com.sec.android.widgetapp.APPWIDGET_RESIZE");
        resize.putExtra("widgetId", id);
        resize.putExtra("widgetspanx", 4);
        // Only widgetspanx is set here; widgetspany is added below.
        new MonthCalendarWidget().onReceive(app, resize);   // a span missing: ignored
        assertNull(widgets.getViewFor(id).findViewById(R.id.calendarview));
        resize.putExtra("widgetspany", 3);
        new MonthCalendarWidget().onReceive(app, resize);
        assertEquals(296, image(id).getWidth());   // 4 x 3 cells of 74 dp
        assertEquals(222, image(id).getHeight());

        int agenda = place(NotificationWidget.class, 420, 200);
        resize.putExtra("widgetId", agenda).putExtra("widgetspanx", 2).putExtra("widgetspany", 4);
        new NotificationWidget().onReceive(app, resize);
        // Spans 2 x 4 at 74 dp per cell give 148 x 296, replacing the placed 420 x 200.
        assertEquals(148, image(agenda).getWidth());
        assertEquals(296, image(agenda).getHeight());
    }

    private static Calendar day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    private static <T extends Event> T at(T e, String title, Calendar c) {
        e.title = title;
        e.birthYear = 1990;
        e.birthMonth = c.get(Calendar.MONTH) + 1;
        e.birthDay = c.get(Calendar.DAY_OF_MONTH);
        return e;
    }

    /**
     * Counts important holidays on exactly this day; each adds one row to that day's agenda block.
     */
    private int holidaysOn(Calendar c) {
        int n = 0;
        for (CalendarEntry h : Holidays.getHolidays(c.get(Calendar.YEAR), app, false))
            if (h.important && h.month == c.get(Calendar.MONTH) + 1 && h.day == c.get(Calendar.DAY_OF_MONTH)) n++;
        return n;
    }

    @Test
    public void agendaWidgetShowsNextDaysWithEntriesAndOpensHome() {
        CalendarStore store = CalendarStore.getInstance(app);
        // Anna and Bob today, Exam tomorrow, so today has two entry rows and tomorrow one.
        store.getBirthdays().add(at(new Event(), "Anna", day(0)));
        store.getBirthdays().add(at(new Event(), "Bob", day(0)));
        store.getCustomDates().add(at(new RangeEvent(), "Exam", day(1)));
        int id = place(NotificationWidget.class, 180, 300);
        update(new NotificationWidget());
        // widgetDays 2: today (header + 2 rows) and tomorrow (header + 1 row), one column below 200 dp.
        List<Integer> r = runs(image(id), 90);
        assertEquals(2, r.size());
        // Row height from tomorrow's block of header + Exam + holidays; with no holidays, a run of
        // 60 gives rows of 30 and today is expected to be 3 x 30 = 90.
        int row = r.get(1) / (2 + holidaysOn(day(1)));
        assertEquals((3 + holidaysOn(day(0))) * row, (int) r.get(0));

        pref("widgetDays", "1");
        update(new NotificationWidget());
        // With widgetDays 1 only today's block is drawn.
        assertEquals(1, runs(image(id), 90).size());

        widgets.getViewFor(id).findViewById(R.id.calendarview).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void configurationChangeUpdatesBothWidgets() {
        int month = place(MonthCalendarWidget.class, 330, 110);
        int agenda = place(NotificationWidget.class, 180, 300);
        // Both widgets are blanked first, so the images found afterwards come from the redraw.
        RemoteViews blank = new RemoteViews(app.getPackageName(), R.layout.overlay);
        manager.updateAppWidget(month, blank);
        manager.updateAppWidget(agenda, blank);
        assertNull(image(month));
        ((CalendarApplication) app).onConfigurationChanged(app.getResources().getConfiguration());
        // The redraw is checked only after the main looper has run what onConfigurationChanged
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(image(month));
        assertNotNull(image(agenda));
    }
}
