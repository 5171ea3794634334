/*
 * Turns every intent extra into a string map and shows a single OK button whose
 * NotificationButtonListener acts on that map.
 */
package uk.co.teldera.isubway.ui;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import app.ui.screens.NotificationButtonListener;

/**
 * An in-app message: its extras are the message's data, and its button opens the message's link.
 */
public class InternalNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> data = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Bundle.getString returns null for a value that is not a String, so such extras
                // map to null.
                data.put(key, extras.getString(key));
            }
        }
        // The button is the whole content view, built in code with no layout file.
        Button button = new Button(this);
        button.setText(android.R.string.ok);
        button.setOnClickListener(new NotificationButtonListener(this, data));
        setContentView(button);
    }
}
