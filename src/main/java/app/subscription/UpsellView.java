/*
 * Three-plan subscription picker. bind finds the buttons, starts a SKU load and observes skuData,
 * which holds the SkuDetails chosen for purchase. onSkuDetailsLoaded maps the left, center and
 * right slots to SKU ids from the remote plan config or from the billing handler's defaults,
 * attaches the matching details, and publishes the preselected one. onUpgradeClicked either
 * reloads SKUs or starts a purchase for skuData's value through the PurchaseAnimator. showFailure
 * turns the upgrade button into a try-again button, which changes what the next click does.
 */
package app.subscription;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;
import app.config.AppPreferences;
import app.network.servertest.AppLog;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.utils.InteractionHandler;
import uk.co.teldera.isubway.utils.Utils;

public class UpsellView implements SubscriptionView, BillingHandler.SubscriptionQueryListener {

    public static final String TAG = "f0";

    /**
     * Null until a load finds a selected slot with matching details; bind observes it with the
     * fragment as lifecycle owner.
     */
    public MutableLiveData<SkuDetails> skuData = new MutableLiveData<>();

    public SubscriptionDialogFragment fragment;
    public ConstraintLayout layout;
    public ProgressBar loadingBar;

    public SubscriptionTierView leftOption = new SubscriptionTierView();
    public SubscriptionTierView centerOption = new SubscriptionTierView();
    public SubscriptionTierView rightOption = new SubscriptionTierView();
    /**
     * The three slots are stored here only by onSkuDetailsLoaded, so before that every entry is
     * null.
     */
    public SubscriptionTierView[] options = new SubscriptionTierView[3];

    public Button upgradeButton;
    public View leftButton;
    public View centerButton;
    public View rightButton;
    public PurchaseAnimator callbacks;

    /**
     * Set by attach; decides which analytics event a normal upgrade tap logs.
     */
    public boolean fromWelcome = false;


    /**
     * Blocks a second upgrade tap from reloading or purchasing while the gate reports busy.
     */
    public InteractionHandler clickGate = new InteractionHandler();

    /**
     * Waits until the left button has a real height, so resizeLayout measures laid-out views;
     * earlier layout passes leave the listener registered.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            AppLog.log(TAG, "v2 global layout");

            if (layout != null && leftButton.getHeight() > 0) {
                fragment.resizeLayout();
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    };

    @Override
    public void showFailure(boolean tracked, boolean cancelled) {

        // Hides the spinner shown by a reload from onUpgradeClicked.
        loadingBar.setVisibility(View.GONE);

        // update the buttons
        upgradeButton.setVisibility(View.VISIBLE);
        try {
            final Animation a = AnimationUtils.loadAnimation(upgradeButton.getContext(), R.anim.shake_x);
            upgradeButton.postDelayed(new UpsellAnimationRunnable(this, a), 500);
        } catch (Exception e) {e.printStackTrace();}
        // onUpgradeClicked compares the button text with this string to choose its retry branches.
        upgradeButton.setText(R.string.try_again);

        // Logs only for tracked failures with a chosen SKU, using the label of the first slot
        // whose SKU matches; break stops at that slot.
        if (tracked && skuData.getValue() != null) {
            for(SubscriptionTierView option : options) {
                if(option != null && skuData.getValue().getSku().equals(option.sku)) {
                    Bundle b = new Bundle();
                    b.putString("product", option.label);
                    b.putBoolean("cancelled", cancelled);
                    Analytics.logFirebaseEventWithBundle("Sub_PurchaseScreen_SubFail", b);
                    break;
                }
            }
        }
    }

    @Override
    public void onError() {
        showFailure(false, false);
    }

    @Override
    public void bind(SubscriptionDialogFragment fragment, View root, PurchaseAnimator callbacks) {
        this.fragment = fragment;
        this.layout = root.findViewById(R.id.sub_choice_layout);
        this.loadingBar = root.findViewById(R.id.subscription_loading_bar);

        this.upgradeButton = root.findViewById(R.id.sub_upgrade_button);
        leftButton = root.findViewById(R.id.button_left);
        centerButton = root.findViewById(R.id.button_center);
        rightButton = root.findViewById(R.id.button_right);

        this.callbacks = callbacks;

        leftOption.selectedAnimation = root.findViewById(R.id.god_ray_left);
        centerOption.selectedAnimation = root.findViewById(R.id.god_ray_center);
        rightOption.selectedAnimation = root.findViewById(R.id.god_ray_right);

        // The upgrade tap is handled by onUpgradeClicked on this object.
        upgradeButton.setOnClickListener(this::onUpgradeClicked);

        leftButton.setOnClickListener(new LeftPlanClickListener(this));
        centerButton.setOnClickListener(new CenterPlanClickListener(this));
        rightButton.setOnClickListener(new RightPlanClickListener(this));

        loadSkus();

        // The observer receives values only while the fragment's lifecycle is at least started.
        skuData.observe(fragment, new SkuDetailsObserver(this));

        // removed again once the left button has been laid out
        layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void reportSuccess() {

        if (skuData.getValue() != null) {
            // No break here, so if two slots carry the same SKU the success event is logged once
            // for each.
            for(SubscriptionTierView option : options) {
                if(option != null && skuData.getValue().getSku().equals(option.sku)) {
                    Analytics.logFirebaseEventWithValue("Sub_PurchaseScreen_SubSuccess", "product", option.label);
                }
            }
        }
    }

    @Override
    public void attach(Activity a, ViewGroup parent, boolean fromWelcome) {
        this.fromWelcome = fromWelcome;
        // With a null root, the layout_* attributes of the inflated root are ignored, and addView
        // applies the parent's default layout params.
        final View inflatedView = LayoutInflater.from(a).inflate(R.layout.subscription_upsell_choices, null);
        parent.addView(inflatedView);
    }

    @Override
    public void onLayoutResized() {
        AppLog.log(TAG, "onLayoutResized");
    }

    @Override
    public void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList) {

        // Handle "no skus" errors.
        if (skuDetailsList.size() == 0) {
            // An empty result shows the try-again button without a failure event, so the next tap
            // reloads because hasAnySku is still false.
            Analytics.logFirebaseEvent("WARNING_no_subscriptions_loaded");
            showFailure(false, false);
            return;
        }

        AppLog.log(TAG, "onSubscriptionsReceivedFromBillingManager");
        AppLog.log(TAG, "gotSkus " + skuDetailsList.toString());

        // In the config branch each slot's root is always set, but the other fields change only
        // when that plan has an Android id; otherwise they keep earlier values.
        if(SubscriptionConfig.isValidConfiguration()) {
            AppLog.log(TAG, "valid remote config, setting up");

            // valid configuration, initialise options from sku/button data.
            final SubscriptionConfig.PlanConfig left = SubscriptionConfig.getPlan("left");
            leftOption.root = leftButton;
            if(left != null && left.hasAndroidId()) {
                AppLog.log(TAG, "left valid, init");
                leftOption.selected = left.isSelected();
                leftOption.sku = left.getAndroidId();
                leftOption.popular = left.isShowPopular();
                leftOption.showMonthlyPrice = left.isShowMonthlyBreakdown();
                leftOption.label = left.getAnalyticProductId();
            }
            AppLog.log(TAG, new StringBuilder("remote left [").append(leftOption.sku)
                    .append("] [").append(leftOption.label).append("]").toString());

            final SubscriptionConfig.PlanConfig center = SubscriptionConfig.getPlan("center");
            centerOption.root = centerButton;
            if(center != null && center.hasAndroidId()) {
                AppLog.log(TAG, "center valid, init");
                centerOption.selected = center.isSelected();
                centerOption.sku = center.getAndroidId();
                centerOption.popular = center.isShowPopular();
                centerOption.showMonthlyPrice = center.isShowMonthlyBreakdown();
                centerOption.label = center.getAnalyticProductId();
            }
            AppLog.log(TAG, new StringBuilder("remote center [").append(centerOption.sku)
                    .append("] [").append(centerOption.label).append("]").toString());


            final SubscriptionConfig.PlanConfig right = SubscriptionConfig.getPlan("right");
            rightOption.root = rightButton;
            if(right != null && right.hasAndroidId()) {
                AppLog.log(TAG, "right valid, init");
                rightOption.selected = right.isSelected();
                rightOption.sku = right.getAndroidId();
                rightOption.popular = right.isShowPopular();
                rightOption.showMonthlyPrice = right.isShowMonthlyBreakdown();
                rightOption.label = right.getAnalyticProductId();
            }
            AppLog.log(TAG, new StringBuilder("remote right [").append(rightOption.sku)
                    .append("] [").append(rightOption.label).append("]").toString());

        } else {
            AppLog.log(TAG, "invalid remote config, setting up defaults");
            // the remote configuration was invalid, so fall back on defaults.

            ArrayList<String> defaultSkus = BillingHandler.getInstance().getSubscriptionSkus();
            AppLog.log(TAG, "defaults are [" + defaultSkus + "]");

            leftOption.root = leftButton;
            leftOption.selected = false;
            leftOption.sku = defaultSkus.get(0);
            leftOption.popular = false;
            leftOption.showMonthlyPrice = false;
            AppLog.log(TAG, new StringBuilder("default left [").append(leftOption.sku)
                    .append("] [").append(leftOption.label).append("]").toString());

            centerOption.root = centerButton;
            centerOption.selected = true;
            centerOption.sku = defaultSkus.get(1);
            centerOption.popular = true;
            centerOption.showMonthlyPrice = true;
            AppLog.log(TAG, new StringBuilder("default center [").append(centerOption.sku)
                    .append("] [").append(centerOption.label).append("]").toString());

            rightOption.root = rightButton;
            rightOption.selected = false;
            rightOption.sku = defaultSkus.get(2);
            rightOption.popular = false;
            // Only a right-slot SKU of standard_quarterly shows a monthly breakdown by default.
            rightOption.showMonthlyPrice = rightOption.sku.equals("standard_quarterly");
            AppLog.log(TAG, new StringBuilder("default right [").append(rightOption.sku)
                    .append("] [").append(rightOption.label).append("]").toString());
        }

        // Set the initially selected SkuDetails object.
        options[0] = leftOption;
        options[1] = centerOption;
        options[2] = rightOption;

        // Stays null if no selected slot finds its SKU in the list; when several selected slots
        // match, the last match wins.
        SkuDetails selected = null;
        for (SkuDetails sku : skuDetailsList) {
            AppLog.log(TAG, new StringBuilder("sku ").append(sku.getSku()).toString());
            for(SubscriptionTierView option : options) {
                // Example: with center selected and its SKU in the list, center gets those details
                // and they become the selection.
                if(option != null && option.sku != null && option.sku.equals(sku.getSku())) {

                    AppLog.log(TAG, new StringBuilder("sku match ").append(sku.getSku()).toString());
                    option.skuDetails = sku;

                    if(option.label == null || option.label.length() == 0) {
                        AppLog.log(TAG, "we don't have an analytic suffix for this sku, so add one");
                        // Missing or empty labels are replaced by the billing handler's plan code,
                        // so analytics always get a product value once details match.
                        option.label = BillingHandler.getInstance().getPlanCode(sku);
                        AppLog.log(TAG, new StringBuilder("new analytic for [").append(sku.getSku()).append("] is [").append(option.label).append("]").toString());
                    } else {
                        AppLog.log(TAG, new StringBuilder("analytic for [").append(sku.getSku()).append("] is [").append(option.label).append("]").toString());
                    }

                    if(option.selected) {
                        AppLog.log(TAG, new StringBuilder("sku selected ").append(option.sku).toString());
                        selected = option.skuDetails;
                    }
                }
            }
        }

        // LiveData.setValue must be called on the main thread, so this callback is expected to
        // arrive there.
        skuData.setValue(selected);
    }

    public final boolean hasAnySku() {
        // True once any slot has matched SkuDetails from a load.
        return (leftOption.skuDetails != null || centerOption.skuDetails != null || rightOption.skuDetails != null);
    }

    public final void onUpgradeClicked(View v) {

        Utils.onButtonClick(v.getContext());

        if (!clickGate.isIdle()) return;
        clickGate.startInteractionBlock();

        // Retry with no details at all only shows the spinner and loads again.
        if (upgradeButton.getText().equals(v.getContext().getString(R.string.try_again)) && !hasAnySku()) {

            loadingBar.setVisibility(View.VISIBLE);
            loadSkus();

        } else if (upgradeButton.getText().equals(v.getContext().getString(R.string.try_again))) {
            Analytics.logFirebaseEvent("Sub_PurchaseScreen_TryAgainButton");

            upgradeButton.setVisibility(View.GONE);

            // True when the chosen slot's details are not a subscription; the last slot whose SKU
            // matches decides.
            boolean isInapp = false;
            for(SubscriptionTierView option : options) {
                if(skuData.getValue().getSku().equals(option.sku)) {
                    isInapp = !BillingHandler.isSubscription(option.skuDetails);
                }
            }
            if (fragment != null) {
                callbacks.startPurchase(fragment.getActivity(), skuData.getValue(), isInapp); // start the purchase flow
            }

        } else if(!hasAnySku()) {
            // we don't have any sku details
            loadingBar.setVisibility(View.VISIBLE);
            loadSkus();
        } else if (skuData.getValue() != null) {

            // if we have a sku, start the purchase immediately

            // What sku was selected?
            Bundle b = new Bundle();
            for(SubscriptionTierView option : options) {
                if(option != null && skuData.getValue().getSku().equals(option.sku)) {
                    b.putString("product", option.label);
                    if(fromWelcome) {
                        Analytics.logFirebaseEvent("Welcome_Privacy_Subscribe_Upgrade");
                    } else {
                        Analytics.logFirebaseEvent("Sub_PurchaseScreen_Upgrade");
                    }
                }
            }
            upgradeButton.setVisibility(View.GONE); // don't allow the user to press again

            boolean isInapp = false;
            for (SubscriptionTierView option : options) {
                if (skuData.getValue().getSku().equals(option.sku)) {
                    isInapp = !BillingHandler.isSubscription(option.skuDetails);
                }
            }

            if (fragment != null) {
                callbacks.startPurchase(fragment.getActivity(), skuData.getValue(), isInapp); // start the purchase flow
            }
        }
    }

    /**
     * Hands a SkuLoader wrapping a new UpsellSkuListener for this view to AppPreferences.post, so
     * results arrive later instead of inline.
     */
    public final void loadSkus() {
        UpsellSkuListener callback = new UpsellSkuListener(this);
        AppLog.log(SubscriptionConfig.TAG, "getSkus");
        AppPreferences.getInstance().post(new SkuLoader(callback));
    }
}
