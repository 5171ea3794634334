/*
 * Base class for a full-screen subscription dialog: it shows an auto-advancing pager of feature
 * pages, a background video from a raw resource, a terms link, and a purchase overlay driven by
 * BillingHandler callbacks. Subclasses are expected to call initialize, then initViews, setupPager
 * and setupVideo, because the lifecycle and billing callbacks dereference videoView,
 * purchaseOverlay and listener without null checks. pageHeight and features are shared with the
 * inner adapter, which reads them each time it builds a page, and a null pageTimer means no
 * auto-advance is pending.
 */
package app.subscription;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;
import com.rd.draw.data.RtlMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import app.analytics.Analytics;
import app.network.servertest.AppLog;
import common.features.pages.FeaturePage;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.subscription.SubscriptionTermsActivity;

public abstract class SubscriptionDialogFragment extends DialogFragment implements BillingHandler.PurchaseListener, PurchaseAnimator.PurchaseCallback {
    public static final String TAG = SubscriptionDialogFragment.class.getSimpleName();
    public PurchaseAnimator purchaseOverlay;
    /**
     * Null means no auto-advance timer is pending; the scroll-state listener relies on this to
     * avoid starting a second timer.
     */
    public Timer pageTimer;
    public SubscriptionView listener;
    /**
     * Last measured pager height, passed to each image page as its "height" argument; it stays 0
     * until the pager has been laid out.
     */
    public int pageHeight = 0;
    public VideoView videoView;
    public ArrayList<FeaturePage> features = new ArrayList<>();
    /**
     * While true, onPause and onResume leave the video untouched.
     */
    public boolean videoPlaybackBlocked = false;
    public RtlViewPager pager;
    public boolean fromOnboarding = false;
    public FeaturePagerAdapter pagerAdapter;
    public SubscriptionViewModel viewModel;
    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment; timer
     * callbacks post here so pager work leaves the Timer thread.
     */
    public final Handler handler = new Handler();
    public int currentPage = 0;

    /**
     * args must be non-null; getBoolean returns false for a missing key, so a bundle without
     * "offerFreeTrial" yields an UpsellDialog.
     */
    public static SubscriptionDialogFragment newInstance(Bundle args) {
        SubscriptionDialogFragment subscriptionDialog;

        if (args.getBoolean("offerFreeTrial")) {
            subscriptionDialog = new FreeTrialDialog();
        } else {
            subscriptionDialog = new UpsellDialog();
        }

        subscriptionDialog.setArguments(args);

        return subscriptionDialog;
    }

    public void setupPager(final RtlViewPager pager, PageIndicatorView indicator, ArrayList<FeaturePage> features) {
        indicator.setAnimationType(AnimationType.WORM);

        int layoutDirection = getResources().getConfiguration().getLayoutDirection();

        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            indicator.setRtlMode(RtlMode.On);
        }

        this.features = features;
        // This can be 0 if the pager has not been measured yet; the layout listener below corrects
        // it once a real size arrives.
        pageHeight = pager.getHeight();

        pagerAdapter = new FeaturePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The rebuild is posted rather than run here, so the adapter is replaced after the
                // current layout pass finishes instead of inside it.
                if (pageHeight != SubscriptionDialogFragment.this.pager.getHeight()) {
                    AppLog.debug(TAG, "onLayoutChange detected new size");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHeight = SubscriptionDialogFragment.this.pager.getHeight();
                            // Rebuilding recreates the page fragments so they receive the new
                            // pageHeight.
                            resetAdapter();
                        }
                    });
                }
            }
        });
        indicator.setCount(features.size());

        //setting listeners
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                AppLog.debug(TAG, "onPageScrollStateChanged [" + state + "]");
                // A drag cancels auto-advance and clears the timer; the next idle state starts a
                // fresh one. Example: drag, then settle, and the next automatic advance comes 2500
                // ms after settling.
                if (state == RtlViewPager.SCROLL_STATE_DRAGGING && pageTimer != null) {
                    pageTimer.cancel();
                    pageTimer = null;
                } else if (state == RtlViewPager.SCROLL_STATE_IDLE && pageTimer == null) {
                    schedulePageScroll(pager);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                AppLog.debug(TAG, "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                AppLog.debug(TAG, "onPageSelected");
                currentPage = position;
                // position is within range because the adapter's count is features.size().
                Analytics.logFirebaseEventWithValue("Sub_PurchaseScreen_FeatureDetails", "name", SubscriptionDialogFragment.this.features.get(position).name);
            }
        });

        this.pager = pager;

        // Starts auto-advance once at setup; later restarts come only from the idle-state branch
        // above.
        schedulePageScroll(pager);
    }

    public void setupTermsLink(TextView termsText) {
        if (getContext() == null) {
            return;
        }

        String originalString = getString(R.string.renews_automatically) + " " + getString(R.string.subscription_read_terms);
        // indexOf finds the first occurrence, so the span covers the terms text: with a
        // 7-character first string, the terms start at index 8, after the joining space.
        int beginningTermsString = originalString.indexOf(getString(R.string.subscription_read_terms));
        SpannableStringBuilder linkedSpan = new SpannableStringBuilder(originalString);

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                AppLog.debug(TAG, "Tapped to read terms");
                Intent termsIntent = new Intent(getActivity(), SubscriptionTermsActivity.class);
                startActivity(termsIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Shows the link as bold text in the normal text colour, with no underline.
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                // getColor(int, Theme) needs API 23 or later.
                ds.setColor(getResources().getColor(R.color.text_on_background, null));
            }
        };

        linkedSpan.setSpan(clickSpan, beginningTermsString, beginningTermsString + getString(R.string.subscription_read_terms).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(linkedSpan);
        // The whole TextView also gets a click listener, separate from the span covering only the
        // terms text.
        termsText.setOnClickListener(new TermsClickListener(SubscriptionDialogFragment.this));
    }

    /**
     * Each call creates a new Timer and stores it in pageTimer. The task runs on the Timer's own
     * thread, so it only posts PagerAdvanceTask to the handler.
     */
    public final void schedulePageScroll(RtlViewPager pager) {
        final Runnable pagerRunnable = new PagerAdvanceTask(this, pager);
        pageTimer = new Timer();

        final TimerTask schedule = new TimerTask() {
            @Override
            public void run() {
                AppLog.debug(TAG, "pager scroll running");
                if (getActivity() == null) {
                    AppLog.debug(TAG, "pager scroll cancel");
                    // This cancels only this task once the fragment has no activity; pageTimer
                    // itself stays set.
                    this.cancel();
                    return;
                }

                handler.post(pagerRunnable);
            }
        };

        int delay = 2500;
        // First run after 2500 ms, then every 2500 ms.
        pageTimer.schedule(schedule, delay, delay);
    }

    public void setupVideo(VideoView videoView) {
        // Returning here leaves videoView null, which onPause, onResume and onDestroy do not guard
        // against.
        if (getContext() == null) {
            return;
        }

        this.videoView = videoView;

        this.videoView.setOnPreparedListener(LoopingPreparedListener.INSTANCE);
        this.videoView.setOnErrorListener(new VideoErrorListener(this));
        Uri movie = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.subscription_video);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // AUDIOFOCUS_NONE (API 26+) lets the video play without requesting audio focus, so
            // other audio is not interrupted.
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }

        this.videoView.setVideoURI(movie);
        this.videoView.start();
    }

    public void initialize() {
        // The view model is scoped to the activity, so getActivity() must be non-null here and the
        // values are shared with the activity.
        viewModel = new ViewModelProvider(getActivity()).get(SubscriptionViewModel.class);

        if (getArguments() != null) {
            Bundle args = getArguments();

            if (args.getBoolean("fromOnboarding")) {
                fromOnboarding = true;
            }

            // Heights are copied only when positive, so a missing or zero argument keeps any value
            // the view model already holds.
            if (args.getInt("statusBarHeight") > 0) {
                viewModel.getStatusBarHeight().setValue(args.getInt("statusBarHeight"));
            }

            if (args.getInt("navigationBarHeight") > 0) {
                viewModel.getNavigationBarHeight().setValue(args.getInt("navigationBarHeight"));
            }
        }
        AppLog.debug(TAG, "call getListOfAvailableSubscriptions");

        // Paired with removeListener in onDestroy.
        BillingHandler.getInstance().addListener(this);
        Analytics.logFirebaseEvent("Sub_PurchaseScreen");
    }

    @Override
    public void onSetupResult(boolean success) {
        AppLog.debug(TAG, "onBillingSetup");
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        AppLog.debug(TAG, "onPurchasesUpdated");
        // The purchases argument is not used; the result comes from BillingHandler.hasPurchases().
        // On success the loading animation's repeat count drops to 0 instead of being cancelled.
        if (BillingHandler.getInstance().hasPurchases()) {
            purchaseOverlay.completed = true;
            purchaseOverlay.loadingAnimation.setRepeatCount(0);
        } else {
            purchaseOverlay.cancel();
            // Each failure path calls showFailure with its own flag pair: (false, false) here,
            // (true, true) on cancel, (true, false) on error.
            listener.showFailure(false, false);
        }
    }

    @Override
    public void onUserCancelled() {
        AppLog.debug(TAG, "onUserCancelled");
        purchaseOverlay.cancel();
        listener.showFailure(true, true);
    }

    @Override
    public void onPurchaseError(int resultCode) {
        AppLog.debug(TAG, "onPurchaseError [" + resultCode + "]");
        purchaseOverlay.cancel();
        listener.showFailure(true, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity act = getActivity();
        // The activity's OnShowListener is called with a null dialog, at attach time rather than
        // when a dialog is shown.
        if (act instanceof DialogInterface.OnShowListener) {
            ((DialogInterface.OnShowListener) act).onShow(null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireNonNull throws if the fragment is not attached to an activity.
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.SubscriptionDialogTheme);

        //Hiding the title
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    /**
     * Consume results are ignored.
     */
    public void onConsumeResult(boolean success) {}

    @Override
    public void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        // Unregistering stops billing callbacks from reaching this fragment after it is destroyed.
        BillingHandler.getInstance().removeListener(this);
        videoView.stopPlayback();
        videoView.suspend();
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        FragmentActivity act = getActivity();
        // Dismissal is forwarded to the activity only if it implements OnDismissListener.
        if (act instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) act).onDismiss(dialog);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (!videoPlaybackBlocked && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A video that is already playing is not restarted.
        if (!videoPlaybackBlocked && !videoView.isPlaying())
            videoView.start();

        AppLog.debug(TAG, "onResume called");
        if (getView() != null) {
            // Every resume registers another ResizeLayoutListener on the view tree.
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ResizeLayoutListener(this));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
            // Done in onStart so the window fills the screen with a transparent background,
            // letting the fragment's own layout draw the backdrop.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Clearing the adapter first makes the pager drop its current pages before the new adapter
     * rebuilds them from features and pageHeight. Any exception is printed and swallowed.
     */
    public final void resetAdapter() {
        try {
            pager.setAdapter(null);
            pagerAdapter = new FeaturePagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * resizeLayout passes the status bar height as top and the navigation bar height as bottom.
     */
    public abstract void applyDimensions(int top, int bottom);

    public void resizeLayout() {
        AppLog.debug(TAG, "resizeLayout");
        if (viewModel == null) {
            return;
        }

        // Both LiveData values are unboxed, so each must hold a value by now.
        applyDimensions(viewModel.getStatusBarHeight().getValue(), viewModel.getNavigationBarHeight().getValue());

        if (getActivity() != null) {
            listener.onLayoutResized();
        }

        // Rebuilds the pages after the dimensions change.
        resetAdapter();
    }

    /**
     * Without an activity nothing is built and purchaseOverlay stays null, yet the billing
     * callbacks dereference it.
     */
    public void initViews(View view, SubscriptionView listener, final ViewGroup container) {
        this.listener = listener;

        if (getActivity() != null) {
            purchaseOverlay = new PurchaseAnimator();
            purchaseOverlay.container = view.findViewById(R.id.subscription_purchase_overlay);
            purchaseOverlay.loadingAnimation = view.findViewById(R.id.subscription_lottie_animation_lines);
            purchaseOverlay.successAnimation = view.findViewById(R.id.subscription_lottie_animation_confetti);
            purchaseOverlay.messageView = view.findViewById(R.id.subscription_success_layout);
            purchaseOverlay.dimView = view.findViewById(R.id.subscription_lottie_icon);
            purchaseOverlay.handler = new Handler();
            // The overlay starts fully hidden until a purchase begins.
            purchaseOverlay.hideAnimations();
            purchaseOverlay.hideViews();

            purchaseOverlay.listener = this;
            // attach runs before bind, so the listener has its activity and container before it
            // receives the overlay.
            this.listener.attach(getActivity(), container, fromOnboarding);
            this.listener.bind(SubscriptionDialogFragment.this, view, purchaseOverlay);
        }
    }

    public class FeaturePagerAdapter extends FragmentStatePagerAdapter {
        public FeaturePagerAdapter(FragmentManager fm) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED;
            // off-screen pages stay STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            return features.size();
        }

        @Override
        public Fragment getItem(int position) {
            // features and pageHeight are read when each page is created, not when the adapter is
            // constructed.
            FeaturePage page = features.get(position);
            Bundle args = new Bundle();
            args.putInt("title", page.title);
            args.putInt("text", page.text);
            Fragment fragment;
            // A drawable id of 0 means a title-only page; any other value gives an image page that
            // also receives the drawable and the current pageHeight.
            if (page.drawable != 0) {
                args.putInt("drawable", page.drawable);
                args.putInt("height", pageHeight);
                fragment = new SubscriptionInfoFragment();
            } else {
                fragment = new SubscriptionTitleFragment();
            }
            fragment.setArguments(args);
            return fragment;
        }
    }
}
