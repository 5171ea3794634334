/*
 * Shows the rating prompt and logs when it appears, is accepted or is dismissed, each event tagged
 * with the eventLocation extra; either button closes the screen.
 */
package uk.co.teldera.isubway.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.analytics.Analytics;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.utils.Utils;

/**
 * Asks the user to rate the app: "Rate now" opens its store page, "Not now" closes. Extra eventLocation:
 * where the prompt was asked for.
 */
public class RateAppActivity extends Activity {
    public String eventLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_app);
        eventLocation = getIntent().getStringExtra("eventLocation");
        // Logged in onCreate, so a recreated activity logs the prompt again.
        Analytics.logFlurryEvent("Rating Shown: " + eventLocation);
        findViewById(R.id.rate_app_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logFlurryEvent("Rating Accepted: " + eventLocation);
                // The store page opens first and this screen then finishes, so going back skips
                // the prompt.
                Utils.openAppStore(RateAppActivity.this);
                finish();
            }
        });
        findViewById(R.id.rate_app_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logFlurryEvent("Rating Dismissed: " + eventLocation);
                finish();
            }
        });
    }
}
