/*
 * Shows a balance web page in a WebView with pull-to-refresh and a progress bar. onCreateView
 * inflates the layout, pads it below the toolbar, selects the balance drawer item and loads the
 * page URL from string resources. It also attaches a WebViewClient that keeps navigation inside
 * the view, hides the spinners when a page finishes and loads a bundled offline page on main-frame
 * errors. Swiping reloads the starting URL, and onResume reports the screen to analytics.
 */
package app.ui.screens;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.Analytics;
import uk.co.teldera.barcelonametro.R;

public class OysterWebViewFragment extends BaseFragment {

    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_oyster_webview, container, false);

        // The toolbar height is read when the view is created. If the toolbar has not been laid
        // out yet, getHeight returns 0 and no top padding is added.
        rootView.setPadding(rootView.getPaddingStart(), getHomeActivity().toolbar.getHeight(), rootView.getPaddingEnd(), rootView.getPaddingBottom());

        getHomeActivity().setSelectedItem(R.id.drawer_balance);


        webView = rootView.findViewById(R.id.oyster_webview);
        swipeRefresh = rootView.findViewById(R.id.ow_swiperefresh);
        progressBar = rootView.findViewById(R.id.ow_progress);

        if (getActivity() != null) {
            getHomeActivity().setTitle(getString(R.string.title_oyster));
        }

        webView.loadUrl(getString(R.string.oyster_url));

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The link is loaded here and true is returned, so every link, including links to
                // other sites, opens in this WebView and not in a browser.
                view.loadUrl(String.valueOf(request.getUrl()));

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clears both indicators, whether the load came from a swipe or from the first
                // load.
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                int errorCode = error.getErrorCode();
                // ERROR_UNKNOWN and failures of sub-resources such as images are ignored, so only
                // a failed main page is replaced by the offline page.
                if (errorCode != WebViewClient.ERROR_UNKNOWN && request.isForMainFrame()) {
                    swipeRefresh.setRefreshing(false);
                    // The progress bar is left alone here; it is hidden when the offline page
                    // finishes loading and onPageFinished runs.
                    webView.loadUrl("file:///android_asset/NoInternetConnection.html");
                }
            }

        });

        // Reloads the starting URL, not the current page, so a refresh after navigating away or
        // after the offline page goes back to the start.
        swipeRefresh.setOnRefreshListener(() -> webView.loadUrl(getString(R.string.oyster_url)));

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The screen name is reported each time the fragment resumes, not only when it is first
        // created.
        Analytics.setCurrentScreen(this, "Menu - Balance Screen");
    }

}
