package com.alvirio.chad.debugview;

import android.app.Application;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * Attach fake sample data to your TextViews in debug mode for
 * finer content control for designers and testing layouts.
 */
public class DebugUtil {

    private static final String TAG = "DebugView";
    private static final String DV = "DebugView";

    private static final String FILE_ADJECTIVES = "Adjectives";
    private static final String FILE_DAYS = "Day";
    private static final String FILE_GENERAL_TIME = "GeneralTime";
    private static final String FILE_NOUNS = "Nouns";
    private static final String FILE_VERBS_PAST = "PastTenseVerbs";
    private static final String FILE_VERBS_PRESENT = "PresentTenseVerbs";
    private static final String FILE_NAMES = "Names";

    /**
     * These lists are filled by a background task after initialize. Each generator picks from them
     * when the posted text is built.
     */
    private static final List<String> adjectives = new ArrayList<>();
    private static final List<String> days = new ArrayList<>();
    private static final List<String> generalTime = new ArrayList<>();
    private static final List<String> nouns = new ArrayList<>();
    private static final List<String> verbsPast = new ArrayList<>();
    private static final List<String> verbsPresent = new ArrayList<>();
    private static final List<String> names = new ArrayList<>();
    /**
     * Holds 63 characters: '_', 10 digits, 26 lowercase letters and 26 uppercase letters.
     */
    private static final List<Character> emailChars = new ArrayList<>();
    private static final Random random = new Random();
    /**
     * Counts the loads still running. Until it is back to zero, posted texts wait in "waiting", and
     * the last load's onPostExecute runs them. Both are used on the main thread only.
     */
    private static int loading;
    private static final List<Runnable> waiting = new ArrayList<>();

    /**
     * Stays null until initialize runs. Until then, attach only logs an error.
     */
    private static DebugUtil _instance;
    private static Application context;

    /**
     * Initialize the library singleton.
     * Include this in your application class, and be sure to register it
     * in your manifest.
     *
     * @param appContext your application used to access assets/fileManager
     */
    public static void initialize(Application appContext) {
        Log.d(TAG, "initialized called");
        // Every call runs a new constructor, which loads the assets again and appends to the same
        // static lists.
        _instance = new DebugUtil(appContext);

    }

    private DebugUtil(Application appContext) {
        Log.d(TAG, "instance created");
        context = appContext;
        loading++;
        // Asset reads block, so they run in doInBackground on a worker thread. onPostExecute then
        // runs on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                addAssets(adjectives, FILE_ADJECTIVES);
                addAssets(days, FILE_DAYS);
                addAssets(generalTime, FILE_GENERAL_TIME);
                addAssets(nouns, FILE_NOUNS);
                addAssets(verbsPast, FILE_VERBS_PAST);
                addAssets(verbsPresent, FILE_VERBS_PRESENT);
                addAssets(names, FILE_NAMES);

                // Generate email char list
                emailChars.add('_');
                for (char i = '0'; i <= '9'; i++) {
                    emailChars.add(i);
                }
                for (char i = 'a'; i <= 'z'; i++) {
                    emailChars.add(i);
                }
                for (char i = 'A'; i <= 'Z'; i++) {
                    emailChars.add(i);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Log.d(TAG, "Assets received: " +
                        "\nadjectives:" + adjectives.size() +
                        "\ndays: " + days.size() +
                        "\ngeneralTime: " + generalTime.size() +
                        "\nnouns: " + nouns.size() +
                        "\nverbsPast: " + verbsPast.size() +
                        "\nverbsPresent: " + verbsPresent.size() +
                        "\nnames: " + names.size()
                );
                if (--loading == 0) {
                    for (Runnable runnable : waiting) runnable.run();
                    waiting.clear();
                }
            }
        }.execute();
    }

    /**
     * Attach the TextViews you wish to display rand content using an
     * annotation (Type/Size)
     * Place @DebugText on any/all of your TextViews, then call attach
     * on your object. This object will be searched for fields that
     * are a TextView. If TextView is annotated to display sample data,
     * it will be replaced with a sample content for development
     *
     * @param object Object to fetch children from
     */
    public static void attach(Object object) {
        if (_instance != null) {
            // getDeclaredFields returns only this class's own fields, not inherited ones, but it
            // does include private fields. That is why setAccessible is called.
            final Field[] fields = object.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.isAnnotationPresent(DebugText.class)) {
                    final Class<?> cls = field.getType();
                    field.setAccessible(true);
                    // Annotated fields whose type is not a TextView or a subclass of it are
                    // skipped without notice.
                    if (TextView.class.isAssignableFrom(cls)) {
                        try {
                            // The field must already hold its view, because setDebugTextView calls
                            // methods on the value it reads.
                            _instance.setDebugTextView(object, field);
                        } catch (IllegalAccessException e) {
                            Log.e(TAG, "attach: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            Log.e(TAG, "To use DebugView, you must call " +
                    "DebugUtil.initialize() in your " +
                    "application class");
        }
    }

    /**
     * Each line is split on commas and every piece is appended without trimming. For example,
     * "a,,b" adds "a", "" and "b". If an IOException occurs, the list keeps whatever was read
     * before it.
     */
    private void addAssets(List<String> set, String filename) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(filename), "UTF-8"));

            //* Trying to break string into a list
            String line;
            while ((line = reader.readLine()) != null) {
                set.addAll(Arrays.asList(line.split(",")));
            }
        } catch (IOException e) {
            Log.e(TAG, "readAssets error: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "readAssets error: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the fields annotation and then sets a generated text
     * to the default text of the annotated field TextView
     *
     * @param context Object
     * @param field   Field
     * @throws IllegalAccessException potentially thrown from field.get call
     */
    private void setDebugTextView(Object context, Field field) throws IllegalAccessException {
        final DebugText dv = field.getAnnotation(DebugText.class);
        final DebugTextType type;
        final Size size;
        // Here "context" is the parameter, meaning the object that owns the field. It hides the
        // static Application field of the same name.
        final TextView tv = (TextView) field.get(context);

        // If we want to read the TextView to determine best Type to display
        if (dv.type() == DebugTextType.INPUT_TYPE) {
            // The name is lowercased before matching. Order matters: "title" is checked first, so
            // a field named "emailTitle" gets TITLE.
            final String name = field.getName().toLowerCase();
            if (name.contains("title")) {
                type = DebugTextType.TITLE;
                size = dv.size();
            } else if (name.contains("password")) {
                type = DebugTextType.PASSWORD;
                size = dv.size();
            } else if (name.contains("email")) {
                type = DebugTextType.EMAIL;
                size = dv.size();
            } else {
                // contains is a bit-subset test for classes and flags, so flags combined with the
                // input class still match. A variation must equal the one in the input type.
                final int inputType = tv.getInputType();
                // The message flags are checked before number, email and password. Any
                // capitalization or multi-line flag on a text field therefore yields MESSAGE.
                if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                        && contains(inputType,
                        InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE,
                        InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE,
                        InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                        InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
                        InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE)) {
                    type = DebugTextType.MESSAGE;
                    if (contains(inputType, InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE)) {
                        size = Size.SMALL;
                    } else if (contains(inputType,
                            InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE,
                            InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE,
                            InputType.TYPE_TEXT_FLAG_MULTI_LINE)) {
                        size = Size.LARGE;
                    } else {
                        size = dv.size();
                    }
                } else {
                    size = dv.size();
                    if (contains(inputType, InputType.TYPE_CLASS_NUMBER)
                            && !contains(inputType, InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
                        if (contains(inputType, InputType.TYPE_NUMBER_FLAG_SIGNED)) {
                            type = DebugTextType.NUMBER_SIGNED;
                        } else {
                            type = DebugTextType.NUMBER;
                        }
                    } else if (contains(inputType, InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
                        if (contains(inputType, InputType.TYPE_NUMBER_FLAG_SIGNED)) {
                            type = DebugTextType.DECIMAL_SIGNED;
                        } else {
                            type = DebugTextType.DECIMAL;
                        }
                    } else if (contains(inputType,
                            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                            InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)) {
                        type = DebugTextType.EMAIL;
                    } else if (contains(inputType,
                            InputType.TYPE_TEXT_VARIATION_PASSWORD,
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                            InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
                        type = DebugTextType.PASSWORD;
                    } else if (contains(inputType,
                            InputType.TYPE_TEXT_VARIATION_PERSON_NAME)) {
                        type = DebugTextType.NAME;
                    } else {
                        Log.d(TAG, "No InputType found for " + inputType);
                        // In this branch dv.type() is INPUT_TYPE, so generate falls to its default
                        // and produces a single word.
                        type = dv.type();
                    }
                }
            }
        } else {
            type = dv.type();
            size = dv.size();
        }

        // The text is set later by a queued Runnable, not during attach, and not before the lists
        // are loaded. It replaces any text set on the view in the meantime.
        tv.post(new Runnable() {
            @Override
            public void run() {
                if (loading > 0) waiting.add(this);
                else tv.setText(generate(type, size));
            }
        });
    }

    private String generate(DebugTextType type, Size size) {
        Log.d(TAG, "generate: " +
                "\nDebugTextType: " + type.name() +
                "\nSize: " + size.name());

        switch (type) {
            case EMAIL:
                return generateEmail(size);
            case NAME:
                return generateName(size);
            case WORD:
                return generateWord(size);
            case PASSWORD:
                // Always this literal, whatever the size.
                return "password";
            case NUMBER:
                return String.valueOf(generateNumber(false, size));
            case NUMBER_SIGNED:
                return String.valueOf(generateNumber(true, size));
            case DECIMAL:
                return String.valueOf(generateDecimal(false, size));
            case DECIMAL_SIGNED:
                return String.valueOf(generateDecimal(true, size));
            case MESSAGE:
                return generateSentences(size);
            case TITLE:
                return generateTitle();
            default:
                return generateWord(size);
        }
    }

    private String generateTitle() {
        return from(adjectives) + " " + from(nouns);
    }

    /**
     * ANY falls into default and gets 1000, the same as MED.
     */
    private int sizeToNumber(Size size) {
        switch (size) {
            default:
            case MED:
                return 1000;
            case SMALL:
                return 100;
            case LARGE:
                return 10000;
        }
    }

    /**
     * random includes both ends, so MED yields 0 to 1000. The signed form takes half the range
     * off, so MED yields -500 to 500.
     */
    private int generateNumber(boolean signed, Size size) {
        int range = sizeToNumber(size);
        int n = random(0, range);
        if (signed) return n - range / 2;
        else return n;

    }

    private double generateDecimal(boolean signed, Size size) {
        int range = sizeToNumber(size);
        // Counted in hundredths, so it has up to two decimal places and MED gives 0.0 to 1000.0.
        // The signed form takes half the range off, so MED gives -500.0 to 500.0.
        double d = random(0, range * 100);
        if (signed) return (d - range * 50) / 100.0;
        else return d / 100.0;
    }

    /**
     * The bounds are exclusive: MED accepts lengths 6 to 7, SMALL 3 to 4 and LARGE 9 to 24. The
     * value -1 means any length.
     */
    private String generateWord(Size size) {
        switch (size) {
            default:
            case ANY:
                return from(nouns, -1, -1);
            case MED:
                return from(nouns, 5, 8);
            case SMALL:
                return from(nouns, 2, 5);
            case LARGE:
                return from(nouns, 8, 25);

        }
    }

    /**
     * The bounds are exclusive: MED accepts 5 to 7, SMALL only 3 and LARGE 9 to 24.
     */
    private String generateName(Size size) {
        switch (size) {
            default:
            case ANY:
                return from(names, -1, -1);
            case MED:
                return from(names, 4, 8);
            case SMALL:
                return from(names, 2, 4);
            case LARGE:
                return from(names, 8, 25);
        }
    }

    /**
     * These bounds are inclusive, and exactly "length" characters come before the "@".
     */
    private String generateEmail(Size size) {
        int length;
        switch (size) {
            default:
            case ANY:
                length = random(4, 25);
                break;
            case MED:
                length = random(10, 15);
                break;
            case SMALL:
                length = random(4, 10);
                break;
            case LARGE:
                length = random(15, 25);
                break;
        }
        StringBuilder sb = new StringBuilder();
        int n;
        while (sb.length() < length) {
            // emailChars must already be filled; with an empty list, nextInt(0) throws
            // IllegalArgumentException.
            n = random.nextInt(emailChars.size());
            sb.append(emailChars.get(n));
        }
        sb.append("@").append(DV).append(from(".net", ".com", ".org", ".biz", ".info"));
        return sb.toString();
    }

    /**
     * A negative min, or a max not above min, means any entry may be picked. Candidates are
     * removed from a copy so the shared list stays as it is. If no entry fits, the last candidate
     * tried is returned whatever its length.
     */
    private String from(List<String> set, int min, int max) {
        if (min < 0 || max <= min) return from(set);
        List<String> setClone = new ArrayList<>(set);
        String elem;
        do {
            elem = from(setClone);
            if (elem.length() < max && elem.length() > min) {
                setClone.clear();
                return elem;
            }
            // Drop the rejected candidate so the loop ends when none fits
            setClone.remove(elem);
        } while (!setClone.isEmpty());
        return elem;
    }

    /**
     * ***********  HELPER METHODS ***************
     */

    public String generateSentences(Size size) {
        // ANY gives 1 to 5 sentences.
        int count;
        switch (size) {
            default:
                count = random(1, 5);
                break;
            case LARGE:
                count = 4;
                break;
            case MED:
                count = 2;
                break;
            case SMALL:
                count = 1;
                break;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            if (sb.length() > 0) sb.append(" ");

            List<String> words = new ArrayList<>();
            // There is a 1 in 4 chance that the sentence opens with a time phrase.
            if (random.nextInt(4) == 0) {
                generateTimeClause(words);
            }
            addAgent(words);
            addPredicate(words);

            // Only the first character is capitalized, and edge whitespace from asset words is
            // trimmed. For example, "the red dog eats a cat" becomes "The red dog eats a cat.".
            sb.append(StringUtils.capitalize(StringUtils.join(words, " ")).trim())
                    .append(".");
        }

        return sb.toString();
    }

    /**
     * ***********  LIST HELPERS ***************
     */

    private void generateTimeClause(List<String> words) {
        if (random.nextInt(2) == 0) {
            // yesterday, in ten minutes, etc
            words.add(from(generalTime));
        } else {
            // this tuesday morning, last friday evening, etc
            words.add(from("this", "last"));
            words.add(from(days));
            words.add(from("morning", "afternoon", "evening"));
        }
    }

    private void addAgent(List<String> words) {
        words.add(from("a", "the"));
        // An adjective is added with a 2 in 3 chance.
        if (random.nextInt(3) != 0) {
            words.add(from(adjectives));
        }
        words.add(from(nouns));
    }

    private void addPredicate(List<String> words) {
        words.add(from(verbsPresent));
        addAgent(words);
        // There is a 1 in 3 chance of adding a second object phrase.
        if (random.nextInt(3) == 0) {
            addAgent(words);
        }
    }

    /**
     * options must not be empty; nextInt(0) throws IllegalArgumentException.
     */
    private String from(List<String> options) {
        int n = random.nextInt(options.size());
        return options.get(n);
    }

    private String from(String... options) {
        int n = random.nextInt(options.length);
        return options[n];
    }

    /**
     * Both ends are inclusive, so random(4, 10) yields 4 to 10. A max below min makes the bound
     * zero or negative, and nextInt throws.
     */
    private int random(int min, int max) {
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Returns true if any one flag has all of its bits set in n. A zero flag would always match.
     * Variations are values, not bits, so a variation must equal n's variation.
     */
    private boolean contains(int n, int... flags) {
        for (int flag : flags) {
            int mask = (flag & InputType.TYPE_MASK_VARIATION) != 0
                    ? InputType.TYPE_MASK_VARIATION : flag;
            if ((n & mask) == flag) {
                return true;
            }
        }
        return false;
    }
}
