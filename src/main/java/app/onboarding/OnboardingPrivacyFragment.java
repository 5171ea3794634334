/*
 * Runs the onboarding screen where the user reads the terms and privacy text and then, once
 * billing is ready, picks a free or a paid option. onCreateView turns two placeholder phrases in
 * the message into bold, coloured links that open OnboardingTermsFragment through openWebPage. It
 * also sizes the margins from bar heights held in the activity-scoped SubscriptionViewModel. If
 * billing is not ready yet, the buttons are hidden behind a progress bar while purchaseListener
 * and a countdown timer wait; otherwise updateViews runs at once. closeOnboarding records the free
 * choice and finishes the activity, and openSubscriptions shows the subscription dialog.
 */
package app.onboarding;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.Purchase;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

import app.analytics.Analytics;
import app.network.servertest.AppLog;
import app.config.AppPreferences;
import app.subscription.SubscriptionDialogFragment;
import app.subscription.SubscriptionViewModel;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;

import static android.graphics.Typeface.BOLD;

public class OnboardingPrivacyFragment extends Fragment {

    public static final String TAG = OnboardingPrivacyFragment.class.getSimpleName();

    /**
     * These view references are looked up in onCreateView, so they are null until it has run;
     * updateViews and applyLayoutMargins depend on that order.
     */
    public CardView card;
    public LinearLayout onboardingPanel;
    public MaterialCardView existingSubscriberButton;
    public TextView choiceTitle;
    public CardView freeButton;
    public CardView vipButton;
    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance openSubscriptions
     * gets and it outlives this fragment's view.
     */
    public SubscriptionViewModel viewModel;
    /**
     * Only created when billing is not ready during onCreateView; otherwise it stays null, which
     * is why onDestroy checks it before cancelling.
     */
    public CountDownTimer timer;
    public TextView buyMessage;
    public TextView adsMessage;
    public TextView freeButtonMessage;
    public TextView vipButtonMessage;
    public ImageView freeIcon;
    public ImageView subIcon;
    public ProgressBar progress;

    /**
     * Set to true by openSubscriptions and sent with the free-choice event in closeOnboarding, so
     * that event shows whether the subscription dialog had been opened first.
     */
    public boolean afterSubscriptionFail = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_onboarding_privacy, container, false);

        card = rootView.findViewById(R.id.card);
        onboardingPanel = rootView.findViewById(R.id.onboarding_panel);

        viewModel = new ViewModelProvider(getActivity()).get(SubscriptionViewModel.class);
        // The observer is bound to the fragment's lifecycle rather than its view, so LiveData
        // keeps it registered until the fragment itself is destroyed.
        viewModel.getNavigationBarHeight().observe(this, new MarginObserver(this));

        progress = rootView.findViewById(R.id.privacy_progress);

        existingSubscriberButton = rootView.findViewById(R.id.existing_subscriber_consent_button);
        existingSubscriberButton.setOnClickListener(new NextClickListener(this));

        TextView explanatoryText = rootView.findViewById(R.id.message);
        // LinkMovementMethod is what lets the ClickableSpans set below receive taps inside this
        // TextView.
        explanatoryText.setMovementMethod(LinkMovementMethod.getInstance());
        explanatoryText.setHighlightColor(Color.TRANSPARENT); // prevent TextView change background when highlighted

        String linkTextTerms = getString(R.string.onboarding_privacy_terms_placeholder);
        String linkTextPrivacy = getString(R.string.onboarding_privacy_policy_placeholder);
        // Both link phrases are substituted into the message first, so their offsets have to be
        // found by searching the final formatted text.
        String termsText = getString(R.string.onboarding_privacy_message_with_placeholders, linkTextTerms, linkTextPrivacy);

        // Each phrase must appear in termsText: indexOf gives -1 otherwise and setSpan rejects a
        // negative start. Only the first occurrence is styled. For example, a 5-character phrase
        // found at index 20 gives the range 20 to 25, end exclusive.
        int termsStartIndex = termsText.indexOf(linkTextTerms);
        int termsEndIndex = termsStartIndex + linkTextTerms.length();

        int policyStartIndex = termsText.indexOf(linkTextPrivacy);
        int policyEndIndex = policyStartIndex + linkTextPrivacy.length();

        SpannableString termAndPrivacyString = new SpannableString(termsText);
        termAndPrivacyString.setSpan(new StyleSpan(Typeface.BOLD), termsStartIndex, termsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termAndPrivacyString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accent_colour, null)), termsStartIndex, termsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each link logs and sends an analytics event, then opens its page with the placeholder
        // phrase as the toolbar title and the matching link resource as the URL.
        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppLog.log(TAG, "open Terms");
                Analytics.logFirebaseEvent("Welcome_Privacy_ReadTerms");
                openWebPage(getString(R.string.onboarding_privacy_terms_placeholder), getString(R.string.onboarding_terms_link));
            }
        };
        termAndPrivacyString.setSpan(termsClickableSpan, termsStartIndex, termsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termAndPrivacyString.setSpan(new StyleSpan(Typeface.BOLD), policyStartIndex, policyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termAndPrivacyString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.accent_colour, null)), policyStartIndex, policyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                AppLog.log(TAG, "open Privacy");
                Analytics.logFirebaseEvent("Welcome_Privacy_ReadPolicy");
                openWebPage(getString(R.string.onboarding_privacy_policy_placeholder), getString(R.string.onboarding_privacy_link));
            }
        };
        termAndPrivacyString.setSpan(privacyClickableSpan, policyStartIndex, policyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        explanatoryText.setText(termAndPrivacyString);

        choiceTitle = rootView.findViewById(R.id.choice_title);
        // The paid tier's name comes from R.string.vip and is substituted into both the title and
        // the ads message.
        String titleText = getString(R.string.onboarding_free_or_premium, getString(R.string.vip));
        choiceTitle.setText(titleText);

        adsMessage = rootView.findViewById(R.id.onboarding_privacy_ads_message);
        String adsMessageText = getString(R.string.onboarding_privacy_purchase_message, getString(R.string.vip));
        adsMessage.setText(adsMessageText);

        buyMessage = rootView.findViewById(R.id.buy_message);

        freeButton = rootView.findViewById(R.id.privacy_free_button);
        vipButton = rootView.findViewById(R.id.privacy_vip_button);
        freeButtonMessage = rootView.findViewById(R.id.button_free_message);
        vipButtonMessage = rootView.findViewById(R.id.button_vip_message);
        freeIcon = rootView.findViewById(R.id.button_free_icon);
        subIcon = rootView.findViewById(R.id.button_sub_icon);

        applyLayoutMargins();

        Analytics.logFirebaseEvent("Welcome_Privacy");

        // While billing is not ready, only the title, both messages and the progress bar show; the
        // free, paid and existing-subscriber buttons stay hidden until updateViews runs.
        if (BillingHandler.getInstance().initialisationState != BillingHandler.InitialisationState.STATE_READY) {
            choiceTitle.setVisibility(View.VISIBLE);
            buyMessage.setVisibility(View.VISIBLE);
            adsMessage.setVisibility(View.VISIBLE);
            freeButton.setVisibility(View.GONE);
            vipButton.setVisibility(View.GONE);
            existingSubscriberButton.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            // Purchases should be ready on the following listener, but if they don't show buttons anyway
            BillingHandler.getInstance().addListener(purchaseListener);
            // 10000 ms in total with a tick every 1000 ms, so the wait lasts ten seconds.
            final int timerLength = 10000;
            timer = new PrivacyCountdownTimer(this, timerLength, 1000);
            timer.start();
        } else {
            updateViews();
        }

        return rootView;
    }

    /**
     * Registered only when billing was not ready in onCreateView. The first purchase update is
     * treated as readiness: it refreshes the views, cancels the timer and removes itself, so later
     * updates no longer reach this fragment.
     */
    public BillingHandler.PurchaseListener purchaseListener = new BillingHandler.PurchaseListener() {

        @Override
        public void onSetupResult(boolean success) {
            // No need for UI update for this
        }

        @Override
        public void onPurchasesUpdated(@NonNull List<Purchase> purchases) {
            AppLog.log(TAG, "onPurchasesUpdated in Privacy fragment, we're ready");
            updateViews();
            timer.cancel();
            BillingHandler.getInstance().removeListener(this);
        }

        @Override
        public void onUserCancelled() {
        }

        @Override
        public void onPurchaseError(int responseCode) {
        }

        @Override
        public void onConsumeResult(boolean success) {
            // No need for UI update for this
        }
    };

    /**
     * Picks one of two layouts and hides the progress bar in both. With existing purchases, or
     * with billing still not ready, only the existing-subscriber button shows. Otherwise the
     * choice title, both messages and both option buttons show. For example, if this runs while
     * billing is still not ready, the user sees the existing-subscriber button rather than the
     * choice.
     */
    public final void updateViews() {
        // Leaves the views untouched when detached, such as a billing callback arriving after the
        // fragment has left its activity.
        if (getContext() == null) {
            // The fragment isn't attached to an Activity or Context yet
            return;
        }

        progress.setVisibility(View.GONE);

        if (BillingHandler.getInstance().hasPurchases() || BillingHandler.getInstance().initialisationState != BillingHandler.InitialisationState.STATE_READY) {
            existingSubscriberButton.setVisibility(View.VISIBLE);
            choiceTitle.setVisibility(View.GONE);
            buyMessage.setVisibility(View.GONE);
            adsMessage.setVisibility(View.GONE);
            freeButton.setVisibility(View.GONE);
            vipButton.setVisibility(View.GONE);
            return;
        } else {
            existingSubscriberButton.setVisibility(View.GONE);
        }

        choiceTitle.setVisibility(View.VISIBLE);
        buyMessage.setVisibility(View.VISIBLE);
        adsMessage.setVisibility(View.VISIBLE);
        freeButton.setVisibility(View.VISIBLE);
        vipButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the free option as two lines split at the first newline: the first bold at 1.2x size,
     * the second faded at 0.7x, with the newline itself in the second range. The first string
     * resource must therefore contain no newline. The accessibility text uses the plain string,
     * and tapping the card goes to a FreeOptionClickListener.
     */
    public final void bindFreeOption(CardView cardView, final TextView button, ImageView imageView) {

        String text = getString(R.string.onboarding_free_version_1)
                + "\n"
                + getString(R.string.onboarding_free_version_2);

        SpannableString descriptionText = new SpannableString(text);

        descriptionText.setSpan(
                new StyleSpan(BOLD),
                0, text.indexOf("\n"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        descriptionText.setSpan(
                new RelativeSizeSpan(1.2f),
                0, text.indexOf("\n"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        descriptionText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_on_background_faded, null)),
                text.indexOf("\n"), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        descriptionText.setSpan(
                new RelativeSizeSpan(0.7f),
                text.indexOf("\n"), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        button.setText(descriptionText);
        button.setContentDescription(getString(R.string.accessibility_button, text));

        imageView.setImageResource(R.drawable.icon_free);

        cardView.setOnClickListener(new FreeOptionClickListener(this));
    }

    /**
     * Same two-line layout as the free option, except that only the tier name within the first
     * line is bold while the whole first line is enlarged. start is the first place the name
     * occurs, so the formatted first string must contain it.
     */
    public final void bindVipOption(CardView cardView, final TextView button, ImageView imageView) {
        String text = getString(R.string.onboarding_vip_upgrade_1, getString(R.string.vip))
                + "\n"
                + getString(R.string.onboarding_vip_upgrade_2);

        final int start = text.indexOf(getString(R.string.vip));

        SpannableString descriptionText = new SpannableString(text);

        descriptionText.setSpan(
                new StyleSpan(BOLD),
                start, start + getString(R.string.vip).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        descriptionText.setSpan(
                new RelativeSizeSpan(1.2f),
                0, text.indexOf("\n"),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        descriptionText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.text_on_background_faded, null)),
                text.indexOf("\n"), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        descriptionText.setSpan(
                new RelativeSizeSpan(0.7f),
                text.indexOf("\n"), text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        button.setText(descriptionText);
        button.setContentDescription(getString(R.string.accessibility_button, text));

        imageView.setImageResource(R.drawable.icon_subscription);

        cardView.setOnClickListener(new VipOptionClickListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the timed event begun in onResume, so each visible period of this screen is timed
        // separately.
        Analytics.endTimedEvent("Onboarding Remove Adverts Decision Screen");
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.logFlurryEventTimed("Onboarding Remove Adverts Decision Screen", true);

        // Queued on every resume through AppPreferences, not only the first.
        AppPreferences.getInstance().post(new SwapPanelsTask(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        // The listener is removed unconditionally because it may still be registered if no
        // purchase update ever arrived.
        BillingHandler.getInstance().removeListener(purchaseListener);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Bottom margin of the panel is vertical_margin plus the navigation bar height, so 16 px and
     * 48 px give 64 px. The card's top margin is the status bar height alone. Both LiveData values
     * are unboxed to int and must already be set, and both parents must give margin layout params
     * for the casts to hold.
     */
    public final void applyLayoutMargins() {
        LinearLayout.MarginLayoutParams params = (LinearLayout.MarginLayoutParams) onboardingPanel.getLayoutParams();
        final int navigationBarHeight = viewModel.getNavigationBarHeight().getValue();
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.vertical_margin) + navigationBarHeight;
        onboardingPanel.setLayoutParams(params);
        params = (LinearLayout.MarginLayoutParams) card.getLayoutParams();
        final int statusBarHeight = viewModel.getStatusBarHeight().getValue();
        params.topMargin = statusBarHeight;
        card.setLayoutParams(params);
    }

    /**
     * Marks onboarding as seen, clears the purchaseChecked flag and enables analytics before
     * logging, so the two events below are sent with analytics on. The activity is finished only
     * if the fragment is still attached.
     */
    public final void closeOnboarding() {

        OnboardingPrefs.getInstance().markOnboardingSeen(getActivity(), false);
        OnboardingPrefs.purchaseChecked = false;

        Analytics.enableAnalytics(getActivity());

        Bundle bundle = new Bundle();
        bundle.putBoolean("after_subscription_fail", afterSubscriptionFail);
        Analytics.logFirebaseEventWithBundle("Welcome_Privacy_Free", bundle);
        Analytics.logFirebaseEvent("Welcome_Privacy_Accepted");
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Adds the page over R.id.container with a slide-up animation and a slide-down on pop, and
     * puts it on the back stack so closing or back removes it. The keys title and url must match
     * what OnboardingTermsFragment reads. Nothing happens unless the activity is at least RESUMED,
     * which keeps the commit from running after state is saved.
     */
    public final void openWebPage(final String title, final String url) {
        if (getActivity() != null && getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_up, 0, 0, R.anim.slide_out_down);
            Fragment onboardingTermsFragment = new OnboardingTermsFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("url", url);
            onboardingTermsFragment.setArguments(bundle);
            ft.add(R.id.container, onboardingTermsFragment, null);
            ft.addToBackStack("OnBoardingTermsFragment");
            ft.commit();
        }
    }

    /**
     * afterSubscriptionFail is set before the dialog opens, so a later free choice reports that
     * the dialog was shown. Both bar heights are unboxed into the arguments and must be non-null.
     * The dialog is built in any case but shown only while the activity is resumed.
     */
    public final void openSubscriptions(boolean tryToOfferFreeTrialFirst) {

        AppLog.log(TAG, "open subscriptions");
        Analytics.logFirebaseEvent("Welcome_Privacy_Subscribe");
        afterSubscriptionFail = true;

        SubscriptionViewModel subscriptionViewModel = new ViewModelProvider(getActivity()).get(SubscriptionViewModel.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("fromOnboarding", true);
        bundle.putBoolean("offerFreeTrial", tryToOfferFreeTrialFirst);
        bundle.putInt("statusBarHeight", subscriptionViewModel.getStatusBarHeight().getValue()); // Has the height of the status bar
        bundle.putInt("navigationBarHeight", subscriptionViewModel.getNavigationBarHeight().getValue()); // Has the height of the nav bar
        DialogFragment dialog = SubscriptionDialogFragment.newInstance(bundle);
        if (getActivity() != null && getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            dialog.show(getActivity().getSupportFragmentManager(), SubscriptionDialogFragment.TAG);
        }
    }

}
