/*
 * Shows planned service changes in a WebView. The page comes from a string resource unless the
 * remote config holds a non-empty override. The WebViewClient stops the refresh spinner and
 * progress bar when a page finishes, and replaces the page with a bundled no-connection page on
 * main-frame errors. It also keeps link navigation inside the WebView. A swipe reloads the same
 * URL, and opening with arguments posts a DialogRunnable about one second later.
 */
package app.ui.screens;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.Analytics;
import app.config.AppPreferences;
import uk.co.teldera.barcelonametro.R;

public class ServiceChangesFragment extends BaseFragment {

    public static final String TAG = ServiceChangesFragment.class.getSimpleName();
    public SwipeRefreshLayout refreshLayout;
    /**
     * Resolved once in onCreateView; the swipe-refresh reloads this value rather than the page
     * currently shown.
     */
    public String url;
    public ProgressBar progressBar;
    public WebView webView;
    public Bundle arguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_changes_webview, container, false);
        view.setPadding(view.getPaddingStart(), getHomeActivity().toolbar.getHeight(), view.getPaddingEnd(), view.getPaddingBottom());

        getHomeActivity().setSelectedItem(R.id.drawer_planned_service_changes);

        webView = view.findViewById(R.id.planned_services_webview);
        refreshLayout = view.findViewById(R.id.ps_swiperefresh);
        progressBar = view.findViewById(R.id.ps_progress);
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.title_planned_changes));
        }
        url = getString(R.string.planned_changes_url);
        // a configured URL, when present and not empty, replaces the bundled one
        if (AppPreferences.getInstance().config.getString("planned_services_changes_url_key") != null && !AppPreferences.getInstance().config
                .getString("planned_services_changes_url_key").equals("")) {
            url = AppPreferences.getInstance().config.getString("planned_services_changes_url_key");
        }
        webView.loadUrl(url);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures swap in the local page; failed images, scripts or other
                // sub-resources are ignored.
                if (request.isForMainFrame()) {
                    refreshLayout.setRefreshing(false);
                    webView.loadUrl("file:///android_asset/NoInternetConnection.html");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Loads the tapped URL itself and returns true, so links open inside this WebView
                // instead of an external browser.
                view.loadUrl(String.valueOf(request.getUrl()));
                return true;
            }
        });

        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Because the stored URL is reloaded, a swipe from the no-connection page
                        // retries the original page.
                        webView.loadUrl(url);
                    }
                }
        );
        // Arguments are kept in a field before the delayed DialogRunnable is posted.
        if (getArguments() != null) {
            arguments = getArguments();
            new Handler().postDelayed(new DialogRunnable(this), 1000L);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this fragment as the current analytics screen each time it resumes.
        Analytics.setCurrentScreen(this, "Menu - Planned Service Changes");
    }
}
