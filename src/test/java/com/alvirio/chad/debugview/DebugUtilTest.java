/*
 * Checks, under Robolectric, that DebugUtil fills each @DebugText-marked TextView field of a
 * holder object with generated text. The text is chosen by the annotation's type and size, else by
 * the field name, else by the view's input type. Each test gets a fresh Activity and layout,
 * builds a holder whose field initializers create views through view(), then calls initialize and
 * attach. Because the lists load on AsyncTask.SERIAL_EXECUTOR and texts are posted to the main
 * looper, the helpers drain both before any assertion. Random output is checked against ranges,
 * patterns and the shipped asset lists rather than exact strings.
 */
package com.alvirio.chad.debugview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DebugUtilTest {

    /**
     * Recreated in setUp for every test; view() adds each new EditText to layout, so holders can
     * only be built after setUp has run.
     */
    private Activity activity;
    private LinearLayout layout;

    @Before
    public void setUp() {
        // setup() drives the Activity through create, start and resume, so it is a live context
        // for the views below.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new LinearLayout(activity);
        activity.setContentView(layout);
    }

    /** Initializes on the application and waits until the background task has loaded the lists. */
    private void initialize() throws Exception {
        DebugUtil.initialize(RuntimeEnvironment.getApplication());
        loaded();
    }

    /**
     * Queues a no-op FutureTask on the serial executor and blocks on it. That executor runs tasks
     * one at a time in order, so when this task finishes, every task queued before it (such as the
     * list loading started by initialize) has finished too. Idling the main looper then runs
     * whatever those tasks posted back.
     */
    private void loaded() throws Exception {
        FutureTask<Void> loaded = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Attaches the holder and runs the posted texts. */
    private void attach(Object holder) {
        DebugUtil.attach(holder);
        // attach posts its texts to the main looper, so without this idle the assertions would
        // still see the starting text.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText view(int inputType) {
        EditText view = new EditText(activity);
        view.setInputType(inputType);
        // A known starting text lets a test tell a view that attach left alone from one it filled.
        view.setText("kept");
        layout.addView(view);
        return view;
    }

    /**
     * Reads the whole asset, trims it and splits on commas, so "red,blue\n" gives [red, blue];
     * tests use it to check generated words against the lists DebugUtil loads.
     */
    private List<String> asset(String name) throws Exception {
        byte[] bytes = activity.getAssets().open(name).readAllBytes();
        return Arrays.asList(new String(bytes, "UTF-8").trim().split(","));
    }

    private static void assertBetween(double min, double max, double value) {
        assertTrue(min + " <= " + value + " <= " + max, min <= value && value <= max);
    }

    private static void assertLength(int min, int max, TextView view) {
        assertBetween(min, max, view.getText().length());
    }

    private static double number(TextView view) {
        return Double.parseDouble(view.getText().toString());
    }

    private static int sentences(TextView view) {
        // String.split drops trailing empty parts, so "One two. Three four." splits into 2 pieces,
        // which is the sentence count.
        return view.getText().toString().split("\\.").length;
    }

    private static void assertEmail(int min, int max, TextView view) {
        String text = view.getText().toString();
        assertTrue(text, text.matches("[_0-9a-zA-Z]+@DebugView\\.(net|com|org|biz|info)"));
        assertBetween(min, max, text.indexOf('@'));
    }

    /**
     * An inner, non-static class, so its field initializers can call view() on the running test
     * instance.
     */
    class Title {
        @DebugText(type = DebugTextType.TITLE) TextView heading = view(0);
    }

    @Test
    public void initializeLoadsTheShippedLists() throws Exception {
        // Hold the background executor, so that attach comes before the lists are loaded.
        CountDownLatch held = new CountDownLatch(1);
        // This task occupies the serial executor until the latch opens, so the list loading queued
        // by initialize waits behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException ignored) {
            }
        });
        DebugUtil.initialize(RuntimeEnvironment.getApplication());
        Title holder = new Title();
        try {
            attach(holder);
            // The lists are not loaded yet, so attach is expected to leave the starting text in
            // place.
            assertEquals("kept", holder.heading.getText().toString());
        } finally {
            // Released in finally, so a failed assertion does not leave the executor blocked and
            // the loaded() call below waiting forever.
            held.countDown();
        }
        loaded();

        // No second attach is made here, so the test expects the earlier attach to take effect
        // once loading completes: an adjective followed by a noun.
        String[] words = holder.heading.getText().toString().split(" ");
        assertEquals(2, words.length);
        assertTrue(words[0], asset("Adjectives").contains(words[0]));
        assertTrue(words[1], asset("Nouns").contains(words[1]));
    }

    /**
     * One field per type and size pair; numberAny leaves size out to check the default range, and
     * secret gives no size at all.
     */
    class Explicit {
        @DebugText(type = DebugTextType.EMAIL, size = Size.SMALL) TextView emailSmall = view(0);
        @DebugText(type = DebugTextType.EMAIL, size = Size.MED) TextView emailMed = view(0);
        @DebugText(type = DebugTextType.EMAIL, size = Size.LARGE) TextView emailLarge = view(0);
        @DebugText(type = DebugTextType.NAME, size = Size.SMALL) TextView nameSmall = view(0);
        @DebugText(type = DebugTextType.NAME, size = Size.MED) TextView nameMed = view(0);
        @DebugText(type = DebugTextType.NAME, size = Size.LARGE) TextView nameLarge = view(0);
        @DebugText(type = DebugTextType.WORD, size = Size.SMALL) TextView wordSmall = view(0);
        @DebugText(type = DebugTextType.WORD, size = Size.MED) TextView wordMed = view(0);
        @DebugText(type = DebugTextType.WORD, size = Size.LARGE) TextView wordLarge = view(0);
        @DebugText(type = DebugTextType.PASSWORD) TextView secret = view(0);
        @DebugText(type = DebugTextType.NUMBER, size = Size.SMALL) TextView numberSmall = view(0);
        @DebugText(type = DebugTextType.NUMBER) TextView numberAny = view(0);
        @DebugText(type = DebugTextType.NUMBER, size = Size.LARGE) TextView numberLarge = view(0);
        @DebugText(type = DebugTextType.DECIMAL, size = Size.MED) TextView decimal = view(0);
        @DebugText(type = DebugTextType.NUMBER_SIGNED, size = Size.SMALL) TextView numberSigned = view(0);
        @DebugText(type = DebugTextType.DECIMAL_SIGNED, size = Size.MED) TextView decimalSigned = view(0);
        @DebugText(type = DebugTextType.MESSAGE, size = Size.SMALL) TextView messageSmall = view(0);
        @DebugText(type = DebugTextType.MESSAGE, size = Size.MED) TextView messageMed = view(0);
        @DebugText(type = DebugTextType.MESSAGE, size = Size.LARGE) TextView messageLarge = view(0);
    }

    @Test
    public void attachFillsEachViewByItsTypeAndSize() throws Exception {
        initialize();
        Explicit holder = new Explicit();
        attach(holder);

        // Local part lengths grow with size: 4 to 10 for small, 10 to 15 for medium, 15 to 25 for
        // large.
        assertEmail(4, 10, holder.emailSmall);
        assertEmail(10, 15, holder.emailMed);
        assertEmail(15, 25, holder.emailLarge);
        assertLength(3, 3, holder.nameSmall);
        assertLength(5, 7, holder.nameMed);
        assertLength(9, 24, holder.nameLarge);
        assertLength(3, 4, holder.wordSmall);
        assertLength(6, 7, holder.wordMed);
        assertLength(9, 24, holder.wordLarge);
        // The password type is expected to give the same literal every time.
        assertEquals("password", holder.secret.getText().toString());
        assertBetween(0, 100, number(holder.numberSmall));
        assertBetween(0, 1000, number(holder.numberAny));
        assertBetween(0, 10000, number(holder.numberLarge));
        // A decimal is expected as digits, a dot, and one or two more digits.
        assertTrue(holder.decimal.getText().toString().matches("\\d+\\.\\d{1,2}"));
        assertBetween(0, 1000, number(holder.decimal));
        assertEquals(1, sentences(holder.messageSmall));
        assertEquals(2, sentences(holder.messageMed));
        assertEquals(4, sentences(holder.messageLarge));
        // Four sentences, each a capital letter followed by lowercase letters and spaces, ending
        // in a period and separated by single spaces.
        assertTrue(holder.messageLarge.getText().toString().matches("([A-Z][a-z ]+\\. ){3}[A-Z][a-z ]+\\."));

        // The signed forms take half the range off, so they go below zero.
        double lowest = 0;
        // Signed values are random, so 30 re-attaches give many chances to see one below zero;
        // each round also checks the shifted ranges, e.g. small runs from -50 to 50 instead of 0
        // to 100.
        for (int i = 0; i < 30; i++) {
            attach(holder);
            assertBetween(-50, 50, number(holder.numberSigned));
            assertBetween(-500, 500, number(holder.decimalSigned));
            lowest = Math.min(lowest, Math.min(number(holder.numberSigned), number(holder.decimalSigned)));
        }
        assertTrue("a signed value below zero", lowest < 0);
    }

    /**
     * No annotation arguments here: the three plain TextViews with input type 0 are expected to be
     * typed by their field names, the EditTexts by their input type flags.
     */
    class ByInputType {
        @DebugText TextView title = view(0);
        @DebugText TextView password = view(0);
        @DebugText TextView email = view(0);
        @DebugText EditText amount = view(InputType.TYPE_CLASS_NUMBER);
        @DebugText EditText address = view(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        @DebugText EditText secret = view(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        @DebugText EditText notes = view(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        @DebugText EditText sms = view(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        @DebugText EditText letter = view(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
        @DebugText EditText price = view(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        @DebugText EditText balance = view(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        @DebugText EditText person = view(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        @DebugText EditText webAddress = view(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
    }

    @Test
    public void attachPicksTheTypeFromTheFieldNameElseTheInputType() throws Exception {
        initialize();
        ByInputType holder = new ByInputType();
        attach(holder);

        // Named title, so it is expected to get the two-word title form.
        assertEquals(2, holder.title.getText().toString().split(" ").length);
        assertEquals("password", holder.password.getText().toString());
        assertEmail(4, 25, holder.email);
        assertTrue(holder.amount.getText().toString().matches("\\d+"));
        assertBetween(0, 1000, number(holder.amount));
        assertEmail(4, 25, holder.address);
        assertEquals("password", holder.secret.getText().toString());
        // A multi-line text field gets the same four-sentence text as a long message.
        assertEquals(4, sentences(holder.notes));
        assertEquals(1, sentences(holder.sms));
        assertEquals(4, sentences(holder.letter));
        assertTrue(holder.price.getText().toString().matches("\\d+\\.\\d+"));
        assertBetween(0, 1000, number(holder.price));
        assertTrue(holder.balance.getText().toString().matches("-?\\d+"));
        // Signed numbers without a size are expected between -500 and 500, with an optional
        // leading minus sign.
        assertBetween(-500, 500, number(holder.balance));
        // A person-name field is expected to take a whole entry from the Names list.
        assertTrue(asset("Names").contains(holder.person.getText().toString()));
        assertEmail(4, 25, holder.webAddress);
    }

    /**
     * notText is annotated but is not a TextView; attach is expected to pass over it without
     * failing, and unmarked has no annotation at all.
     */
    class Mixed {
        @DebugText(type = DebugTextType.WORD) TextView marked = view(0);
        TextView unmarked = view(0);
        @DebugText View notText = new View(activity);
    }

    @Test
    public void attachChangesOnlyAnnotatedTextViewsAndNothingBeforeInitialize() throws Exception {
        // Sets the private static _instance back to null by reflection, since an earlier test may
        // already have initialized DebugUtil.
        Field instance = DebugUtil.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Mixed holder = new Mixed();
        attach(holder);

        // Before initialize, attach is expected to leave the text alone and log an error under the
        // DebugView tag.
        assertEquals("kept", holder.marked.getText().toString());
        assertTrue(ShadowLog.getLogsForTag("DebugView").stream()
                .anyMatch(log -> log.type == android.util.Log.ERROR
                        && log.msg.contains("you must call DebugUtil.initialize()")));

        initialize();
        attach(holder);
        // After initialize, attaching the same holder again fills the WORD field with an entry
        // from the Nouns list.
        assertTrue(asset("Nouns").contains(holder.marked.getText().toString()));
        assertEquals("kept", holder.unmarked.getText().toString());
    }
}
