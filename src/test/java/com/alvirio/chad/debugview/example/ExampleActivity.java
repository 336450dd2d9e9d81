/*
 * Sample Activity that builds four views in code, marks them with @DebugText, and passes itself to
 * DebugUtil.attach once they exist. title and amount rely on inference, by field name and by
 * numeric input type; message and contact name their type directly.
 */
package com.alvirio.chad.debugview.example;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvirio.chad.debugview.DebugText;
import com.alvirio.chad.debugview.DebugTextType;
import com.alvirio.chad.debugview.DebugUtil;
import com.alvirio.chad.debugview.Size;

/**
 * An app's Activity: builds its views in code, marks them, and attaches DebugView.
 */
public class ExampleActivity extends Activity {

    @DebugText
    TextView title;
    @DebugText
    EditText amount;
    @DebugText(type = DebugTextType.MESSAGE, size = Size.LARGE)
    TextView message;
    @DebugText(type = DebugTextType.EMAIL)
    TextView contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        amount = new EditText(this);
        amount.setInputType(InputType.TYPE_CLASS_NUMBER);
        message = new TextView(this);
        contact = new TextView(this);
        layout.addView(title);
        layout.addView(amount);
        layout.addView(message);
        layout.addView(contact);
        setContentView(layout);
        // The annotated fields are null until the assignments above, so attach comes last, after
        // every view is created and added.
        DebugUtil.attach(this);
    }
}
