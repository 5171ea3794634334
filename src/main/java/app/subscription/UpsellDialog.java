/*
 * Shows the upsell subscription screen as a dialog fragment. It inflates the layout, wires an
 * UpsellView into the functionality section, hooks up a close button, and fills a feature pager, a
 * video, the title and a terms link. It then resizes its parts whenever screen insets arrive
 * through applyDimensions. onViewCreated must run before applyDimensions, because applyDimensions
 * reads the close button, header, button bar, terms text, placeholder and scroll view fields that
 * onViewCreated looks up. The scrollable info area is fitted between the header under the top
 * inset and the upsell button bar above the bottom inset.
 */
package app.subscription;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.rd.PageIndicatorView;

import java.util.ArrayList;

import app.network.servertest.AppLog;
import common.features.pages.FeaturePage;
import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;

public class UpsellDialog extends SubscriptionDialogFragment implements BillingHandler.PurchaseListener, PurchaseAnimator.PurchaseCallback
{
    public static final String TAG								= UpsellDialog.class.getSimpleName();
    public ImageButton  closeButton;
    public ScrollView scrollView;
    public ViewGroup scrollableArea;
    public TextView  termsText;
    public ViewGroup header;
    public View buttonPlaceholder;
    public ViewGroup upsellButtonLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // With a non-null container, the two-argument inflate attaches the layout to it and
        // returns the container; with a null container it returns the inflated root.
        View view  = inflater.inflate(R.layout.subscription_upsell_dialog, container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // initialize and initViews run right after the superclass setup and before the views below
        // are configured.
        initialize();
        ViewGroup fl = view.findViewById(R.id.subscription_functionality_section);
        initViews(view, new UpsellView(), fl);

        closeButton = view.findViewById(R.id.sub_close_button);
        // PurchaseCloseListener is given this dialog so the close tap can act on it.
        closeButton.setOnClickListener(new PurchaseCloseListener(this));

        PageIndicatorView    pageIndicator = view.findViewById(R.id.page_indicator);
        RtlViewPager         pagerMetro = view.findViewById(R.id.sub_info_pager);
        ArrayList<FeaturePage> pages = new ArrayList<FeaturePage>();
        // The first page has only a title and text, with no image or key, and comes before the
        // three feature pages.
        pages.add(new FeaturePage(R.string.you_deserve_the_best,R.string.unlock_features));
        pages.add(new FeaturePage(R.drawable.subscription_feature_maps,R.string.official_maps, R.string.official_maps_explanation,"maps"));
        pages.add(new FeaturePage(R.drawable.subscription_feature_ads, R.string.vip_treatment, R.string.no_ads_ever,"no_ads"));
        pages.add(new FeaturePage(R.drawable.subscription_feature_support, R.string.never_be_lost_again, R.string.priority_support,"priority_support"));
        setupPager(pagerMetro,pageIndicator,pages);

        VideoView vid = view.findViewById(R.id.subscription_video);
        setupVideo(vid);

        TextView app_name = view.findViewById(R.id.subscription_app_name);
        TextView vip = view.findViewById(R.id.subscription_subscription_type);
        String appName = getString(R.string.app_name);
        app_name.setText(appName);
        vip.setText(getString(R.string.vip));

        header           = view.findViewById(R.id.subscription_header);
        scrollableArea = view.findViewById(R.id.scrollable_subscription_area);
        upsellButtonLayout = view.findViewById(R.id.upsell_button_layout);
        buttonPlaceholder  = view.findViewById(R.id.button_placeholder);
        // The header fade starts hidden, and ScrollVisibilityListener is handed it so scrolling
        // can change its visibility.
        ImageView fade = view.findViewById(R.id.subscription_header_fade);
        fade.setVisibility(View.GONE);
        scrollView = view.findViewById(R.id.upsell_scroll);
        scrollView.setOnScrollChangeListener(new ScrollVisibilityListener(fade));

        termsText = view.findViewById(R.id.subscription_terms_text);
        setupTermsLink(termsText);
    }


    @Override
    public void applyDimensions(int top, int bottom)
    {
        AppLog.log(TAG, "onScreenBoundsChanged top[" + top + "] bottom[" + bottom + "]");

        Context c = getContext();
        // Without a context the dimension resources below can't be read, so the layout is left
        // unchanged.
        if (c == null)  return;

        RelativeLayout.LayoutParams cparams = (RelativeLayout.LayoutParams) this.closeButton.getLayoutParams();
        if (cparams.topMargin != top)
        {
            // The close button sits half a vertical margin below the top inset; for example, top
            // 60 and a half margin of 8 give 68.
            cparams.topMargin = top + getContext().getResources().getDimensionPixelSize(R.dimen.vertical_half_margin);
            closeButton.setLayoutParams(cparams);
        }

        RelativeLayout.LayoutParams hparams = (RelativeLayout.LayoutParams) this.header.getLayoutParams();
        // The header params are only reassigned when the inset changed, since setLayoutParams
        // requests a new layout pass.
        if (hparams.topMargin != top)
        {
            hparams.topMargin = top;
            header.setLayoutParams(hparams);
        }
        AppLog.log(TAG, "header height " + header.getHeight());

        RelativeLayout.LayoutParams bparams = (RelativeLayout.LayoutParams) upsellButtonLayout.getLayoutParams();
        bparams.bottomMargin = bottom;
        upsellButtonLayout.setLayoutParams(bparams);

        LinearLayout.LayoutParams tparams = (LinearLayout.LayoutParams) termsText.getLayoutParams();
        // The terms text needs clearance for both the bottom inset and the button bar overlaying
        // the content. For example, bottom 48 and a bar height of 220 give 268. Before the first
        // layout pass getHeight is 0, so only the inset is reserved.
        tparams.bottomMargin = bottom + upsellButtonLayout.getHeight();
        termsText.setLayoutParams(tparams);

        int buttonHeight = upsellButtonLayout.getHeight();
        AppLog.log(TAG, "set height of buttons to " + buttonHeight);

        RelativeLayout.LayoutParams phparams = (RelativeLayout.LayoutParams) buttonPlaceholder.getLayoutParams();
        // The placeholder is the bar height less a double vertical margin; for example, 220 minus
        // 32 gives 188 px.
        phparams.height = buttonHeight - c.getResources().getDimensionPixelSize(R.dimen.vertical_double_margin);
        buttonPlaceholder.setLayoutParams(phparams);

        // The info area gets the scroll view height minus the header, both insets and a double
        // margin. For example, 1800 − (300 + 60 + 48 + 32) = 1360.
        int sch = scrollView.getHeight() - (header.getHeight() + top + bottom + c.getResources().getDimensionPixelSize(R.dimen.vertical_double_margin));
        AppLog.log(TAG, "scroll height " + scrollView.getHeight());
        AppLog.log(TAG, "set height of info area to " + sch);

        LinearLayout.LayoutParams aparams = (LinearLayout.LayoutParams) scrollableArea.getLayoutParams();
        aparams.height = sch;
        // Offsetting the area by the top inset plus the header height starts it just below the
        // header.
        aparams.topMargin = top + header.getHeight();
        scrollableArea.setLayoutParams(aparams);
    }
}
