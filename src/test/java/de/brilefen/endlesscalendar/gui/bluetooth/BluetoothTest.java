/*
 * Robolectric tests of the Bluetooth screen, the device picker and the exchange of calendar
 * records over a shadow Bluetooth socket. Records travel as "type~payload|" strings built with
 * CalendarCodec; a test writes bytes into the socket's input feeder and reads what the app sent
 * from its output sink. Helpers use reflection to clear BluetoothFragment's static fields before
 * each test and to reach private objects (connection, connectedThread, acceptThread and their
 * sockets). The connection threads post results to the main looper, so tests poll with until,
 * which idles that looper between checks.
 */
package de.brilefen.endlesscalendar.gui.bluetooth;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.event.base.Event;
import de.brilefen.endlesscalendar.event.range.RangeEvent;
import de.brilefen.endlesscalendar.gui.activity.settings.bluetooth.BluetoothActivity;
import de.brilefen.endlesscalendar.gui.activity.settings.bluetooth.DeviceListActivity;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.recurrence.WeeklyRule;
import de.brilefen.endlesscalendar.schedule.model.Attendee;
import de.brilefen.endlesscalendar.schedule.model.Schedule;
import de.brilefen.endlesscalendar.settings.CalendarCodec;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.bluetooth.BluetoothConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static de.brilefen.endlesscalendar.gui.activity.settings.SettingsDataTest.once;
import static de.brilefen.endlesscalendar.gui.activity.settings.SettingsDataTest.person;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth screen, the device list, sending and receiving over the socket. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * The Robolectric application, fetched again in each setUp.
     */
    Application app;
    /**
     * The controller of the activity last built by start; tearDown pauses, stops and destroys it.
     */
    ActivityController<BluetoothActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
        app = RuntimeEnvironment.getApplication();
        // Passing null as the target sets static fields, so adapter, handler and instance values
        // kept by an earlier test's fragment do not carry over.
        for (String f : new String[] {"bluetoothAdapter", "handler", "instance"}) set(BluetoothFragment.class, null, f, null);
        // The static list of connected device names is shared across tests and would otherwise
        // keep peers from earlier connections.
        BluetoothConnectionManager.connectedDeviceNames.clear();
        // Bluetooth starts switched on; tests that need it off or missing change it before calling
        // start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Only the controller from the latest start is torn down here; the refusal test destroys
        // its first activity itself.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Walks from the object's runtime class up through its superclasses and returns the first
     * declared field with that name, so private fields of a superclass are reached too; throws
     * NoSuchFieldException only when no class in the chain declares it.
     */
    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) { }
        throw new NoSuchFieldException(name);
    }

    /**
     * Looks only at fields declared directly on c, not inherited ones; a null o targets a static
     * field.
     */
    static void set(Class<?> c, Object o, String name, Object v) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    BluetoothActivity start() throws Exception {
        controller = Robolectric.buildActivity(BluetoothActivity.class).setup();
        // Lets work posted during setup run before the test looks at the screen.
        TestSupport.idle(50);
        return controller.get();
    }

    /** Taps connect, picks the device in the list and lets the connection come up; returns the open socket. */
    BluetoothSocket connect(BluetoothActivity a, String address, String name) throws Exception {
        // The name set on the shadow device is what the subtitle shows, so the until below can
        // wait for "Connected to <name>".
        BluetoothDevice dev = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(dev).setName(name);
        a.findViewById(R.id.connect).performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DeviceListActivity.class.getName(), next.intent.getComponent().getClassName());
        // Stands in for the user picking the device: the picker's result carries the address the
        // fragment connects to.
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address));
        until(() -> subtitle(a).equals("Connected to " + name));
        // Follows the fragment's private connection to its connected thread and that thread's
        // socket, whose shadow streams the tests feed and read.
        return (BluetoothSocket) get(get(get(fragment(a), "connection"), "connectedThread"), "socket");
    }

    /** Runs the main looper, to which the connection threads post, until the condition holds (at most 5 s). */
    static void until(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any idling, so one that already holds returns at once;
        // otherwise the looper idles in steps of 20 until it holds, and the assert fails once five
        // seconds have passed.
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); TestSupport.idle(20))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }

    static String subtitle(BluetoothActivity a) {
        // String.valueOf turns a null subtitle into "null", so comparisons with equals do not
        // throw.
        return String.valueOf(a.getSupportActionBar().getSubtitle());
    }

    static BluetoothFragment fragment(BluetoothActivity a) {
        return (BluetoothFragment) a.getSupportFragmentManager().findFragmentById(R.id.sample_content_fragment);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String log(BluetoothActivity a) {
        // The R.id.in list holds the activity's log lines; each is joined with a trailing newline,
        // so an empty list gives "".
        ListView lv = a.findViewById(R.id.in);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(lv.getAdapter().getItem(i)).append('\n');
        return sb.toString();
    }

    static String sent(BluetoothSocket s) throws Exception {
        // Reads the bytes available in the output sink; reading consumes them, so the next call
        // returns only what was written afterwards.
        java.io.InputStream in = shadowOf(s).getOutputStreamSink();
        byte[] buf = new byte[in.available()];
        in.read(buf);
        // Decoded with the platform default charset.
        return new String(buf);
    }

    static void feed(BluetoothSocket s, byte[] data, int from, int to) throws Exception {
        // Writes data[from, to) into the socket's input; the flush lets the reading thread see the
        // chunk at once.
        shadowOf(s).getInputStreamFeeder().write(data, from, to - from);
        shadowOf(s).getInputStreamFeeder().flush();
    }

    /**
     * The birth fields hold the start date; an end year of 0 makes a single day with isRange
     * false.
     */
    static RangeEvent day(String title, int y, int m, int d, int ey, int em, int ed) {
        RangeEvent r = new RangeEvent();
        r.title = title; r.birthYear = y; r.birthMonth = m; r.birthDay = d;
        r.isRange = ey > 0; r.endYear = ey; r.endMonth = em; r.endDay = ed;
        return r;
    }

    @Test
    public void withoutAdapterTheScreenSaysSoAndCloses() throws Exception {
        // Without Bluetooth support the screen must show a toast and finish.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothActivity a = start();
        assertEquals(app.getString(R.string.bt_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void disabledBluetoothIsRequestedAndARefusalLeaves() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        BluetoothActivity a = start();
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, req.intent.getAction());
        // A refusal shows the leaving toast and finishes the screen.
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Destroyed here because the next start replaces controller, and tearDown only handles the
        // latest one.
        controller.pause().stop().destroy();

        BluetoothActivity b = start();
        req = shadowOf(b).getNextStartedActivityForResult();
        shadowOf(b).receiveResult(req.intent, Activity.RESULT_OK, null);
        assertFalse(b.isFinishing());
        // Once Bluetooth is enabled the screen stays open, shows not connected and hides the
        // exchange section.
        assertTrue(text(b, R.id.thisdevice).endsWith("(" + app.getString(R.string.title_not_connected) + ")"));
        assertEquals(View.GONE, b.findViewById(R.id.exchange).getVisibility());
    }

    @Test
    public void deviceListShowsPairedAndFoundDevicesAndReturnsTheAddress() throws Exception {
        ActivityController<DeviceListActivity> c = Robolectric.buildActivity(DeviceListActivity.class).setup();
        DeviceListActivity empty = c.get();
        ListView paired = empty.findViewById(R.id.paired_devices);
        // With no bonded devices the paired list holds a single placeholder row.
        assertEquals(app.getString(R.string.none_paired), paired.getAdapter().getItem(0));
        empty.findViewById(R.id.button_scan).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // A discovery that ends with nothing found leaves the found list with its placeholder row.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = empty.findViewById(R.id.new_devices);
        assertEquals(app.getString(R.string.none_found), found.getAdapter().getItem(0));
        tap(paired, 0);
        // Neither placeholder row carries an address, so the picker must stay open.
        tap(found, 0);   // the placeholder rows carry no address: nothing happens
        assertFalse(empty.isFinishing());
        c.pause().stop().destroy();

        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(phone).setName("Phone");
        shadowOf(phone).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(phone);
        // The bonded device is listed as "name\naddress".
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        DeviceListActivity a = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        assertEquals("Phone\n00:11:22:33:44:55", ((ListView) a.findViewById(R.id.paired_devices)).getAdapter().getItem(0));
        a.findViewById(R.id.button_scan).performClick();
        BluetoothDevice tablet = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
        shadowOf(tablet).setName("Tablet");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, tablet));
        // The phone is reported as found too, but it is already paired, so the found list must
        // hold only Tablet.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        found = a.findViewById(R.id.new_devices);
        assertEquals(1, found.getAdapter().getCount());
        // Picking a found device finishes the picker with RESULT_OK and that device's address.
        tap(found, 0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("AA:BB:CC:DD:EE:FF", shadowOf(a).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    static void tap(ListView lv, int pos) {
        // Builds the row view and clicks it, passing the position as both position and id.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
    }

    @Test
    public void connectingShowsThePeerAndALostLinkShowsNotConnected() throws Exception {
        BluetoothActivity a = start();
        assertEquals(View.GONE, a.findViewById(R.id.exchange).getVisibility());
        shadowOf(a).clickMenuItem(R.id.discoverable);
        Intent visible = shadowOf(a).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, visible.getAction());
        // Asks the system to make the device discoverable for 300 seconds.
        assertEquals(300, visible.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        BluetoothSocket s = connect(a, "00:11:22:33:44:55", "Peer");
        assertEquals("Peer", text(a, R.id.connecteddevices));
        assertTrue(text(a, R.id.thisdevice).endsWith("(" + app.getString(R.string.bt_connected_and_ready) + ")"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.exchange).getVisibility());

        // Closing the feeder ends the input stream, which the connected thread treats as a lost
        // link.
        shadowOf(s).getInputStreamFeeder().close();
        until(() -> subtitle(a).equals(app.getString(R.string.title_not_connected)));
        assertEquals("", text(a, R.id.connecteddevices));
        assertEquals(View.GONE, a.findViewById(R.id.exchange).getVisibility());

        // listening again: a device that connects in is shown as well
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
        shadowOf(other).setName("Other");
        // After the link drops, the fragment listens again; a remote device connecting to its
        // accept thread's server socket must be shown like an outgoing connection.
        Object accept = get(get(fragment(a), "connection"), "acceptThread");
        shadowOf((BluetoothServerSocket) get(accept, "serverSocket")).deviceConnected(other);
        until(() -> subtitle(a).equals("Connected to Other"));
        assertEquals("Other", text(a, R.id.connecteddevices));
    }

    Schedule monday(int minutes, Attendee who) {
        // A weekly schedule titled Gym with day index 0 active, the given duration and one added
        // attendee.
        Schedule s = new Schedule(app);
        s.title = "Gym";
        WeeklyRule w = new WeeklyRule();
        w.setDayActive(0, true);
        w.durationMinutes = minutes;
        s.addRule(w);
        s.attendees.add(who);
        return s;
    }

    @Test
    public void receivedRecordsReplaceMatchingEntriesOrAreAdded() throws Exception {
        // Local data: Anna with contactId 7, Trip from 1 to 10 July, Party as a single day on 3
        // March, the weekly Gym with Bob, and Dentist with a sound URI.
        CalendarStore store = CalendarStore.getInstance(app);
        Event anna = person("Anna", 1980, 5, 12);
        anna.contactId = 7L;
        store.getBirthdays().add(anna);
        store.getCustomDates().add(day("Trip", 2030, 7, 1, 2030, 7, 10));
        store.getCustomDates().add(day("Party", 2030, 3, 3, 0, 0, 0));
        store.addDate(app, monday(60, new Attendee(3, "Bob", "")));
        Schedule dentist = once("Dentist", 5);
        dentist.soundUri = Uri.parse("content://x/1");
        store.addDate(app, dentist);
        BluetoothActivity a = start();
        BluetoothSocket s = connect(a, "00:11:22:33:44:55", "Peer");

        // A new schedule holding two rules, which matches nothing stored.
        Schedule fresh = once("New", 2);
        fresh.addRule(once("x", 9).rules.get(0));
        byte[] msg = ("birthday~" + CalendarCodec.formatBase(person("Anna", 1981, 5, 12)) + "|"
                + "customdate~" + CalendarCodec.formatEvent(day("Trip", 2030, 7, 5, 2030, 7, 15)) + "|"
                + "customdate~" + CalendarCodec.formatEvent(day("Party", 2030, 3, 4, 0, 0, 0)) + "|"
                + "schedule~" + CalendarCodec.formatCalendar(monday(90, new Attendee(4, "Carl", ""))) + "|"
                + "schedule~" + CalendarCodec.formatCalendar(once("Dentist", 6)) + "|"
                + "schedule~" + CalendarCodec.formatCalendar(fresh) + "|").getBytes();
        feed(s, msg, 0, msg.length);
        until(() -> !log(a).isEmpty());

        Event p = store.getBirthdays().get(0);
        // The birthday is replaced in place: still one entry, with the received year 1981 but the
        // local contactId 7 kept.
        assertEquals("1 1981 7", store.getBirthdays().size() + " " + p.birthYear + " " + p.contactId);
        StringBuilder days = new StringBuilder();   // the overlapping range is replaced, the other day added
        for (RangeEvent r : store.getCustomDates()) days.append(r.title).append(r.birthDay).append('-').append(r.endDay).append(' ');
        // The received Trip (5–15 July) overlaps the stored one (1–10), so it replaces it; Party
        // on the 4th matches no stored day and is added, and single days keep end day 0.
        assertEquals("Trip5-15 Party3-0 Party4-0 ", days.toString());
        // Gym and Dentist are replaced in place, and New is appended as the third schedule.
        assertEquals(3, store.getDates().size());
        Schedule g = store.getDates().get(0), d = store.getDates().get(1), n = store.getDates().get(2);
        // The stored Gym keeps one rule with the received 90 minutes and ends with two attendees,
        // the second without a contactId.
        assertEquals("Gym 1 90 2 null", g.title + " " + g.rules.size() + " " + g.rules.get(0).durationMinutes + " " + g.attendees.size() + " " + g.attendees.get(1).contactId);
        // Dentist keeps its local sound URI while its rule becomes the received one, compared by
        // string form with a rule built the same way.
        assertEquals("Dentist content://x/1 " + once("x", 6).rules.get(0), d.title + " " + d.soundUri + " " + d.rules.get(0));
        // New arrives with both of its rules.
        assertEquals("New 2", n.title + " " + n.rules.size());
    }

    @Test
    public void sendButtonsSendTheThreeListsInTheMessageFormat() throws Exception {
        CalendarStore store = CalendarStore.getInstance(app);
        Event anna = person("Anna", 1980, 5, 12);
        store.getBirthdays().add(anna);
        RangeEvent trip = day("Trip", 2030, 7, 1, 2030, 7, 10);
        store.getCustomDates().add(trip);
        Schedule gym = once("Gym", 3);
        gym.addRule(new WeeklyRule());
        store.addDate(app, gym);
        store.addDate(app, once("Dentist", 4));
        BluetoothActivity a = start();
        a.findViewById(R.id.button_send_birthday).performClick();
        // Before any connection, a send button only shows the not-connected toast.
        assertEquals(app.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());

        BluetoothSocket s = connect(a, "00:11:22:33:44:55", "Peer");
        a.findViewById(R.id.button_send_birthday).performClick();
        a.findViewById(R.id.button_send_custom).performClick();
        a.findViewById(R.id.button_send_schedule).performClick();
        // Idles so the log lines posted by the sends appear before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Each button writes one "type~payload|" record per entry, in button order.
        assertEquals("birthday~" + CalendarCodec.formatBase(anna) + "|"
                + "customdate~" + CalendarCodec.formatEvent(trip) + "|"
                + "schedule~" + CalendarCodec.formatCalendar(store.getDates().get(0)) + "|"
                + "schedule~" + CalendarCodec.formatCalendar(store.getDates().get(1)) + "|", sent(s));
        assertEquals("Sent 1 birthdays\nSent 1 special days\nSent 2 appointments\n", log(a));

        store.getBirthdays().clear();
        // Earlier bytes were consumed by sent, so "" means this click wrote nothing at all.
        a.findViewById(R.id.button_send_birthday).performClick();   // nothing to send
        assertEquals("", sent(s));
    }

    @Test
    public void aLetterSplitAcrossTwoChunksArrivesWhole() throws Exception {
        BluetoothActivity a = start();
        BluetoothSocket s = connect(a, "00:11:22:33:44:55", "Peer");
        byte[] msg = ("birthday~" + CalendarCodec.formatBase(person("Jürgen", 1970, 1, 2)) + "|").getBytes("UTF-8");
        int cut = 0;
        while (msg[cut] != (byte) 0xC3) cut++;   // the first chunk ends after the first byte of "ü"
        // The first chunk ends mid-character, so the name decodes correctly only if the receiver
        // joins bytes across reads before decoding.
        feed(s, msg, 0, cut + 1);
        // Lets the first chunk be read on its own before the rest arrives.
        TestSupport.idle(200);
        feed(s, msg, cut + 1, msg.length);
        until(() -> !log(a).isEmpty());
        assertEquals("Jürgen", CalendarStore.getInstance(app).getBirthdays().get(0).title);
    }

    @Test
    public void receivedRecordsAreStoredSavedArmedAndLogged() throws Exception {
        BluetoothActivity a = start();
        BluetoothSocket s = connect(a, "00:11:22:33:44:55", "Peer");
        Schedule dentist = once("Dentist", 4);
        dentist.addReminderOffset(30);
        byte[] msg = ("birthday~" + CalendarCodec.formatBase(person("Juergen", 1970, 1, 2)) + "|"
                + "birthday;no separator|holiday~X;1;2;3|"
                + "customdate~" + CalendarCodec.formatEvent(day("Trip", 2030, 7, 1, 2030, 7, 10)) + "|"
                + "schedule~" + CalendarCodec.formatCalendar(dentist) + "|").getBytes();
        // The cut falls inside the first birthday's name, so that record is split across two
        // reads.
        int cut = new String(msg).indexOf("rgen");   // the first chunk ends inside a record
        feed(s, msg, 0, cut);
        TestSupport.idle(200);
        // Nothing is stored until the rest of the record, up to its "|", arrives.
        assertEquals(0, CalendarStore.getInstance(app).getBirthdays().size());
        feed(s, msg, cut, msg.length);
        until(() -> !log(a).isEmpty());
        assertEquals("Received 1 birthdays from Peer\nReceived 1 special days from Peer\nReceived 1 appointments from Peer\n", log(a));
        // Receiving a schedule with a reminder offset must arm an alarm.
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        // The checks after this reset expect the received records to survive it, so they must have
        // been saved and not only held in memory.
        TestSupport.resetStore();
        CalendarStore store = CalendarStore.getInstance(app);
        assertEquals(1, store.getBirthdays().size());
        assertEquals("Juergen", store.getBirthdays().get(0).title);
        assertEquals("Trip", store.getCustomDates().get(0).title);
        assertEquals("Dentist", store.getDates().get(0).title);
    }
}
