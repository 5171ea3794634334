/*
 * Builds a full-screen WebView from the intent's extras, each setting defaulting to off, loads the
 * given URL, and logs an analytics event named after the screen each time it resumes.
 */
package uk.co.teldera.isubway.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.analytics.Analytics;

/**
 * A web page in a screen of its own. Extras: url, title, analytics (the screen's name), js_enabled,
 * zoom_enabled, zoom_controls.
 */
public class GenericWebViewActivity extends Activity {
    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        // JavaScript, zoom and zoom controls stay off unless the caller asks for them.
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("js_enabled", false));
        webView.getSettings().setSupportZoom(getIntent().getBooleanExtra("zoom_enabled", false));
        webView.getSettings().setBuiltInZoomControls(getIntent().getBooleanExtra("zoom_controls", false));
        // Setting a WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning to the page counts again; a missing extra makes the
        // name end in null.
        Analytics.logFlurryEvent("Web Page " + getIntent().getStringExtra("analytics"));
    }
}
