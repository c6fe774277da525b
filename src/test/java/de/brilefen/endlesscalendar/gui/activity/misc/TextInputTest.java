/*
 * Checks TextInputActivity, which turns free text into a new calendar entry. The text may be
 * typed, come back from a speech recognizer, be taken from the clipboard or be picked from a list
 * of examples. Each path ends with one of three editors being started. The tests read that
 * intent's extras, or the store's selectedSchedule for schedules, to see which kind of entry the
 * text became and with which dates. The store is reset before each test, so selectedSchedule can
 * only come from the text under test.
 */
package de.brilefen.endlesscalendar.gui.activity.misc;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import de.brilefen.endlesscalendar.R;
import de.brilefen.endlesscalendar.TestSupport;
import de.brilefen.endlesscalendar.gui.activity.edit.BirthdayAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.CustomDateAddActivity;
import de.brilefen.endlesscalendar.gui.activity.edit.SchedulingEditorActivity;
import de.brilefen.endlesscalendar.recurrence.OnceRule;
import de.brilefen.endlesscalendar.settings.CalendarStore;
import de.brilefen.endlesscalendar.util.date.CalendarDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Typed, spoken and pasted text and the examples. */
@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
    /**
     * One application context serves the package manager, the clipboard and the store lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStore();
    }

    /**
     * Sets the field and taps the first child of the speak button's parent, which these tests
     * treat as the enter button. The layout must therefore keep that button at index 0 of the same
     * parent.
     */
    private static void typeAndEnter(TextInputActivity a, String text) {
        ((EditText) a.findViewById(R.id.textinput)).setText(text);
        ((ViewGroup) a.findViewById(R.id.speakButton).getParent()).getChildAt(0).performClick();
    }

    /**
     * Takes the next started intent and fails if it targets a different editor. Since the intent
     * is consumed, call this once per expected start.
     */
    private static Intent next(Activity a, Class<?> editor) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(editor.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void typedTextOpensTheMatchingEditor() {
        TextInputActivity a = Robolectric.buildActivity(TextInputActivity.class).setup().get();
        // no recognizer installed: no speak button
        assertEquals(View.GONE, a.findViewById(R.id.speakButton).getVisibility());

        // Two dates joined by a dash give a range, read day first: 8 January to 15 January 2049.
        // Start and end arrive as separate day, month and year extras.
        typeAndEnter(a, "Vacation 8.1.2049 - 15.1.2049");
        Intent range = next(a, CustomDateAddActivity.class);
        assertTrue(range.getBooleanExtra("endDate", false));
        assertEquals(2049, range.getIntExtra("year", 0));
        assertEquals(2049, range.getIntExtra("year2", 0));
        assertEquals("8.1. - 15.1.", range.getIntExtra("day", 0) + "." + range.getIntExtra("month", 0) + ". - "
                + range.getIntExtra("day2", 0) + "." + range.getIntExtra("month2", 0) + ".");

        // The slash date is read month first, as 24 December, and "3 pm" becomes hour 15, as the
        // OnceRule's date shows. The whole text is used as the title.
        typeAndEnter(a, "Meeting on 12/24/2049 at 3 pm");
        next(a, SchedulingEditorActivity.class);
        CalendarStore store = CalendarStore.getInstance(app);
        assertEquals("Meeting on 12/24/2049 at 3 pm", store.selectedSchedule.title);
        OnceRule rule = (OnceRule) store.selectedSchedule.rules.get(0);
        assertEquals(new CalendarDate(2049, 12, 24, 15, 0, 0), rule.getDate());

        // A leading "Birthday" sends the text, unchanged, to the birthday editor as the title
        // extra.
        typeAndEnter(a, "Birthday Peter 3.5.1980");
        assertEquals("Birthday Peter 3.5.1980", next(a, BirthdayAddActivity.class).getStringExtra("title"));

        // no date in the text: a schedule without a date for the editor to complete
        typeAndEnter(a, "Buy milk");
        next(a, SchedulingEditorActivity.class);
        assertEquals("Buy milk", store.selectedSchedule.title);
    }

    @Test
    public void voiceUsesTheRecognizersFirstResult() {
        // Registers a fake handler for ACTION_RECOGNIZE_SPEECH before the activity is built.
        // During creation the activity finds a recognizer and shows the speak button.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "org.example.speech";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        TextInputActivity a = Robolectric.buildActivity(TextInputActivity.class).setup().get();
        View speak = a.findViewById(R.id.speakButton);
        assertEquals(View.VISIBLE, speak.getVisibility());

        // The speak button starts the recognizer and waits for its result.
        speak.performClick();
        Intent asked = shadowOf(a).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());

        // an empty result list changes nothing
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>()));
        assertNull(shadowOf(a).getNextStartedActivity());

        // Given two candidates, only the first is parsed and used.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Birthday Anna 7.9.1990", "Birthday Hannah"))));
        assertEquals("Birthday Anna 7.9.1990", next(a, BirthdayAddActivity.class).getStringExtra("title"));
    }

    @Test
    public void clipboardTextIsEnteredAtOnceAndTheScreenClosesOnReturn() {
        // The clipboard is filled before the activity exists. With the "clipboard" extra, the
        // activity takes the text during setup, with no tap.
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("x", "Vacation 8.1.2049 - 15.1.2049"));
        Intent start = new Intent(app, TextInputActivity.class).putExtra("clipboard", true);
        ActivityController<TextInputActivity> c = Robolectric.buildActivity(TextInputActivity.class, start).setup();
        Intent range = next(c.get(), CustomDateAddActivity.class);
        assertEquals("Vacation 8.1.2049 - 15.1.2049", range.getStringExtra("title"));
        // Right after starting the editor, the screen is still open.
        assertFalse(c.get().isFinishing());
        // Stopping and restarting, as when the user returns from the editor, makes the activity
        // finish.
        c.pause().stop().restart().start();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void anExampleFillsTheField() {
        TextInputActivity a = Robolectric.buildActivity(TextInputActivity.class).setup().get();
        ListView examples = a.findViewById(R.id.examples);
        // The examples list holds 13 entries.
        assertEquals(13, examples.getAdapter().getCount());
        // Position 5 is the sixth item, which is why inputexample6 is expected. The tap only fills
        // the field and starts nothing.
        shadowOf(examples).performItemClick(5);
        assertEquals(a.getString(R.string.inputexample6), ((EditText) a.findViewById(R.id.textinput)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
