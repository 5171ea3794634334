/*
 * Swipe-dismiss callback for the Twitter follow card: it allows dismissal for any token, hides the
 * dismissed view and records the dismissal in the twitterCardPrefs preferences.
 */
package app.ui.screens;

import android.view.View;

import app.network.servertest.TouchListener;

public class TwitterTouchCallback implements TouchListener.TouchCallback {
    public final TwitterStatusFragment fragment;

    public TwitterTouchCallback(TwitterStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean canDismiss(Object token) {
        // Returns true for every token, so the card can be swiped away at any time.
        return true;
    }

    // the dismissed card stays hidden: TwitterStatusFragment reads this pref
    @Override
    public void onDismiss(View view, Object token) {
        view.setVisibility(View.GONE);
        fragment.getHomeActivity().getSharedPreferences("twitterCardPrefs", 0).edit().putBoolean("Twitter Card Dismissed", true).apply();
    }
}
