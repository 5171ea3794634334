package app.ui.screens;

import app.network.servertest.TouchListener;

public class TwitterTouchCallback implements TouchListener.TouchCallback {
    public final TwitterStatusFragment fragment;

    public TwitterTouchCallback(TwitterStatusFragment fragment) {
        this.fragment = fragment;
    }
}
