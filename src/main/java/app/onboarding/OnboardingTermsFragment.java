/*
 * Shows a web page inside onboarding, taking the title and URL from the arguments that
 * OnboardingPrivacyFragment.openWebPage sets, under a toolbar padded down by the status bar
 * height. The page loads only if the activity is resumed when the view is created. A main-frame
 * load error shows a toast and calls closeTerms, which pops the back stack entry openWebPage
 * added.
 */
package app.onboarding;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import app.network.servertest.AppLog;
import app.subscription.SubscriptionViewModel;

import uk.co.teldera.barcelonametro.R;

public class OnboardingTermsFragment extends Fragment {
    public static final String TAG = OnboardingTermsFragment.class.getSimpleName();

    public SubscriptionViewModel viewModel;
    public Toolbar toolbar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_onboarding_terms, container, false);

        viewModel = new ViewModelProvider(getActivity()).get(SubscriptionViewModel.class);

        toolbar = rootView.findViewById(R.id.onboarding_url_toolbar);
        toolbar.setNavigationIcon(R.drawable.arrow_down_ondark);
        if (getContext() != null) {
            toolbar.setBackgroundColor(getContext().getColor(R.color.onboarding_button));
        }
        toolbar.setNavigationContentDescription(R.string.close);
        toolbar.setNavigationOnClickListener(new CloseTermsClickListener(this));

        // The status bar height becomes the toolbar's top padding because the window is set to lay
        // out without limits below, which lets content reach under the status bar.
        int statusBarHeight = viewModel.getStatusBarHeight().getValue();
        AppLog.log(TAG, "terms padding top = " + statusBarHeight);
        toolbar.setPadding(0, statusBarHeight, 0, 0);

        // getArguments() must be non-null here, holding the url and title keys.
        String url = getArguments().getString("url");
        AppLog.log(TAG, "webview url = " + url);

        String title = getArguments().getString("title");
        toolbar.setTitle(title);

        AppLog.log(TAG, "webview title = " + title);

        WebView mWebViewContent = rootView.findViewById(R.id.about_url_webview);

        // If the activity is not resumed, the WebView gets no client and no URL and stays empty.
        if (getActivity() != null && getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            WebSettings settings = mWebViewContent.getSettings();
            settings.setJavaScriptEnabled(true);

            mWebViewContent.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @TargetApi(23)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    super.onReceivedError(view, req, rerr);
                    // Only main-frame failures with a known error code close the screen; failing
                    // sub-resources, or ERROR_UNKNOWN, leave the page open.
                    if (getActivity() != null && req.isForMainFrame() && rerr.getErrorCode() != ERROR_UNKNOWN) {
                        Toast.makeText(getActivity(), R.string.failed_to_load_webview, Toast.LENGTH_SHORT).show();
                        closeTerms();
                    }
                }
            });
            mWebViewContent.loadUrl(url);
        }
        if (getActivity() != null) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        return rootView;
    }

    /**
     * Pops the top back stack entry, which is this fragment when openWebPage added it, then sets
     * the no-limits flag again. When the activity is not resumed, the back stack is left alone and
     * an error is logged.
     */
    public final void closeTerms() {
        if (getActivity() != null && getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            AppLog.error(TAG, "Activity not available");
        }
    }
}
