/*
 * Shows the subscription terms layout and wires its root to a window-insets listener and its close
 * button to a click listener.
 */
package uk.co.teldera.isubway.subscription;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.subscription.InsetsPaddingListener;
import app.subscription.TermsCloseClickListener;
import uk.co.teldera.barcelonametro.R;

/**
 * The subscription terms, opened from the terms line of the subscription screen.
 */
public class SubscriptionTermsActivity extends AppCompatActivity {
    public static final String TAG = SubscriptionTermsActivity.class.getSimpleName();

    public View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_terms);
        rootView = findViewById(R.id.subscription_terms_root);
        // Inset handling is delegated to InsetsPaddingListener, which receives this activity.
        rootView.setOnApplyWindowInsetsListener(new InsetsPaddingListener(this));
        // The close button's action lives in TermsCloseClickListener, which gets this activity.
        findViewById(R.id.subscription_terms_close).setOnClickListener(new TermsCloseClickListener(this));
    }
}
