/*
 * Shows a travel guide web page whose title and URL come from the remote app config. A progress
 * bar shows until a page finishes, and pull-to-refresh reloads the configured URL. The
 * WebViewClient keeps link navigation inside the WebView and clears both loading indicators when a
 * page finishes. It loads a bundled offline page when the main frame fails with a known error.
 */
package app.ui.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppPreferences;
import uk.co.teldera.barcelonametro.R;

public class TravelGuideFragment extends BaseFragment {
    public WebView webView;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_travel_guides, container, false);
        // Uses the toolbar height at view creation as top padding; getHomeActivity() and its
        // toolbar must both be non-null at this point.
        layout.setPadding(layout.getPaddingStart(), getHomeActivity().toolbar.getHeight(), layout.getPaddingEnd(), layout.getPaddingBottom());
        getHomeActivity().setSelectedItem(R.id.drawer_travel_guides);
        final String travelGuideTitle = AppPreferences.getInstance().config.getString("travel_guide_title");
        final String travelGuideLink = AppPreferences.getInstance().config.getString("travel_guide_link");
        progressBar = (ProgressBar) layout.findViewById(R.id.tg_progress);
        progressBar.setVisibility(View.VISIBLE);
        swipeRefresh = (SwipeRefreshLayout) layout.findViewById(R.id.tg_swiperefresh);
        if (getActivity() != null) {
            getActivity().setTitle(travelGuideTitle);
        }
        webView = (WebView) layout.findViewById(R.id.webview_travel_guides);
        webView.loadUrl(travelGuideLink);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                swipeRefresh.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerr) {
                // -1 is WebViewClient.ERROR_UNKNOWN; errors with that code are ignored, and so are
                // failures of subresources such as images or scripts.
                if (rerr.getErrorCode() != -1 && request.isForMainFrame()) {
                    swipeRefresh.setRefreshing(false);
                    // Once the asset page finishes loading, onPageFinished runs and hides the
                    // progress bar; this branch itself stops only the spinner.
                    webView.loadUrl("file:///android_asset/NoInternetConnection.html");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link, on any host, inside
                // this WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the originally configured link rather than the current page, so a
                // refresh after following links returns to the start page.
                webView.loadUrl(travelGuideLink);
            }
        });
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
