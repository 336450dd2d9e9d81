/*
 * Starts ExampleApplication and ExampleActivity under Robolectric and prints each annotated
 * field's name and text. It waits on the serial executor until the lists are loaded, builds the
 * activity (whose onCreate attaches), idles the main looper to apply the posted texts, then reads
 * the fields by reflection.
 */
package com.alvirio.chad.debugview.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.alvirio.chad.debugview.DebugText;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example app under Robolectric and prints what each annotated view shows:
 * mvn -q test -Dtest=ExampleRun. The default test run does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // ExampleApplication.onCreate has started loading the word lists; wait until they are in.
        FutureTask<Void> loaded = new FutureTask<>(() -> null);
        // The serial executor runs tasks in order, so this no-op finishing means the loading
        // queued by initialize has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(loaded);
        loaded.get();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The texts set by attach are posted to the main looper and appear only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        for (Field field : ExampleActivity.class.getDeclaredFields()) {
            if (field.isAnnotationPresent(DebugText.class)) {
                // The cast holds because every annotated field in ExampleActivity is a TextView;
                // EditText is a subclass.
                System.out.println(field.getName() + ": " + ((TextView) field.get(activity)).getText());
            }
        }
    }
}
