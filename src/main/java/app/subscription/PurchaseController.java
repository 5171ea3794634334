package app.subscription;

import android.app.Application;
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
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;
import uk.co.teldera.isubway.subscription.SubscriptionTermsActivity;

public abstract class PurchaseController extends e.n.a.b implements BillingHandler.PurchaseListener, PurchaseAnimator.PurchaseCallback {
    public static final String TAG = PurchaseController.class.getSimpleName();
    public PurchaseAnimator purchaseOverlay;
    public Timer pageTimer;
    public SubscriptionView listener;
    public int pageHeight = 0;
    public VideoView videoView;
    public ArrayList<f.h.d.a.a> features = new ArrayList<>();
    public boolean videoPlaybackBlocked = false;
    public RtlViewPager pager;
    public boolean fromOnboarding = false;
    public FeaturePagerAdapter pagerAdapter;
    public SubscriptionViewModel viewModel;
    public final Handler handler = new Handler();
    public int currentPage = 0;

    public static PurchaseController newInstance(Bundle args) {
        PurchaseController subscriptionDialog;

        if (args.getBoolean("offerFreeTrial")) {
            subscriptionDialog = new FreeTrialDialog();
        } else {
            subscriptionDialog = new UpsellDialog();
        }

        subscriptionDialog.setArguments(args);

        return subscriptionDialog;
    }

    public void setupPager(final RtlViewPager pager, PageIndicatorView indicator, ArrayList<f.h.d.a.a> features) {
        indicator.setAnimationType(AnimationType.WORM);

        int layoutDirection = getResources().getConfiguration().getLayoutDirection();

        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            indicator.setRtlMode(RtlMode.On);
        }

        this.features = features;
        pageHeight = pager.getHeight();

        pagerAdapter = new FeaturePagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (pageHeight != PurchaseController.this.pager.getHeight()) {
                    AppLog.debug(TAG, "onLayoutChange detected new size");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pageHeight = PurchaseController.this.pager.getHeight();
                            resetAdapter();
                        }
                    });
                }
            }
        });
        indicator.setCount(features.size());

        //setting listeners
        pager.b(new ViewPager.i_2() {
            @Override
            public void onPageScrollStateChanged(int state) {
                AppLog.debug(TAG, "onPageScrollStateChanged [" + state + "]");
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
                Analytics.logFirebaseEventWithValue("Sub_PurchaseScreen_FeatureDetails", "name", PurchaseController.this.features.get(position).d);
            }
        });

        this.pager = pager;

        schedulePageScroll(pager);
    }

    public void setupTermsLink(TextView termsText) {
        if (getContext() == null) {
            return;
        }

        String originalString = getString(R.string.renews_automatically) + " " + getString(R.string.subscription_read_terms);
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
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
                ds.setColor(getResources().getColor(R.color.text_on_background, null));
            }
        };

        linkedSpan.setSpan(clickSpan, beginningTermsString, beginningTermsString + getString(R.string.subscription_read_terms).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsText.setText(linkedSpan);
        termsText.setOnClickListener(new TermsClickListener(PurchaseController.this));
    }

    public final void schedulePageScroll(RtlViewPager pager) {
        final Runnable pagerRunnable = new PagerAdvanceTask(this, pager);
        pageTimer = new Timer();

        final TimerTask schedule = new TimerTask() {
            @Override
            public void run() {
                AppLog.debug(TAG, "pager scroll running");
                if (getActivity() == null) {
                    AppLog.debug(TAG, "pager scroll cancel");
                    this.cancel();
                    return;
                }

                handler.post(pagerRunnable);
            }
        };

        int delay = 2500;
        pageTimer.schedule(schedule, delay, delay);
    }

    public void setupVideo(VideoView videoView) {
        if (getContext() == null) {
            return;
        }

        this.videoView = videoView;

        this.videoView.setOnPreparedListener(LoopingPreparedListener.INSTANCE);
        this.videoView.setOnErrorListener(new VideoErrorListener(this));
        Uri movie = Uri.parse("android.resource://" + getContext().getPackageName() + "/2131755008");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }

        this.videoView.setVideoURI(movie);
        this.videoView.start();
    }

    public void initialize() {
        e.q.a0 owner = getActivity();
        Application application = getActivity().getApplication();
        if (e.q.y.a.c == null) {
            e.q.y.a.c = new e.q.y.a(application);
        }
        e.q.y.b factory = e.q.y.a.c;
        e.q.z viewModelStore = owner.getViewModelStore();
        String canonicalName = SubscriptionViewModel.class.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
        e.q.x model = viewModelStore.a.get(key);
        if (SubscriptionViewModel.class.isInstance(model)) {
            if (factory instanceof e.q.y.e_2) {
                Objects.requireNonNull((e.q.y.e_2) factory);
            }
        } else {
            model = factory instanceof e.q.y.c ? ((e.q.y.c) factory).b(key, SubscriptionViewModel.class) : factory.a(SubscriptionViewModel.class);
            e.q.x previous = viewModelStore.a.put(key, model);
            if (previous != null) {
                previous.a();
            }
        }
        viewModel = (SubscriptionViewModel) model;

        if (getArguments() != null) {
            Bundle args = getArguments();

            if (args.getBoolean("fromOnboarding")) {
                fromOnboarding = true;
            }

            if (args.getInt("statusBarHeight") > 0) {
                viewModel.getBottomMargin().i(args.getInt("statusBarHeight"));
            }

            if (args.getInt("navigationBarHeight") > 0) {
                viewModel.getTopMargin().i(args.getInt("navigationBarHeight"));
            }
        }
        AppLog.debug(TAG, "call getListOfAvailableSubscriptions");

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
        if (BillingHandler.getInstance().hasPurchases()) {
            purchaseOverlay.completed = true;
            purchaseOverlay.loadingAnimation.setRepeatCount(0);
        } else {
            purchaseOverlay.cancel();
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

        e.n.a.c act = getActivity();
        if (act instanceof DialogInterface.OnShowListener) {
            ((DialogInterface.OnShowListener) act).onShow(null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(Objects.requireNonNull(getActivity()), R.style.SubscriptionDialogTheme);

        //Hiding the title
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    public void onConsumeResult(boolean success) {}

    @Override
    public void onDestroy() {
        AppLog.debug(TAG, "onDestroy");
        BillingHandler.getInstance().removeListener(this);
        videoView.stopPlayback();
        videoView.suspend();
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        e.n.a.c act = getActivity();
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

        if (!videoPlaybackBlocked && !videoView.isPlaying())
            videoView.start();

        AppLog.debug(TAG, "onResume called");
        if (getView() != null) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ResizeLayoutListener(this));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public final void resetAdapter() {
        try {
            pager.setAdapter(null);
            pagerAdapter = new FeaturePagerAdapter(getChildFragmentManager());
            pager.setAdapter(pagerAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void applyDimensions(int bottomMargin, int topMargin);

    public void resizeLayout() {
        AppLog.debug(TAG, "resizeLayout");
        if (viewModel == null) {
            return;
        }

        applyDimensions((Integer) viewModel.getBottomMargin().d(), (Integer) viewModel.getTopMargin().d());

        if (getActivity() != null) {
            listener.onLayoutResized();
        }

        resetAdapter();
    }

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
            purchaseOverlay.hideAnimations();
            purchaseOverlay.hideViews();

            purchaseOverlay.listener = this;
            this.listener.attach(getActivity(), container, fromOnboarding);
            this.listener.bind(PurchaseController.this, view, purchaseOverlay);
        }
    }

    public class FeaturePagerAdapter extends e.n.a.o {
        public FeaturePagerAdapter(e.n.a.h_2 fm) {
            super(fm, 1);
        }

        @Override
        public int d() {
            return features.size();
        }
    }
}
