/*
 * Renders one subscription or one-off product tier from its SkuDetails and the currently selected
 * product. bind first decides whether this tier is the selected one and fills the title, subtitle,
 * monthly price and description. It then switches the detail rows, background, scale and selection
 * animation on or off. formatPrice turns a micro-unit amount into a locale-formatted currency
 * string for the per-month figure. Both skuDetails and root must be set before bind is called.
 */
package app.subscription;

import android.view.View;
import android.widget.TextView;

import app.network.servertest.AppLog;
import app.util.MessageBuilder;
import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.SkuDetails;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;

import uk.co.teldera.barcelonametro.R;
import uk.co.teldera.isubway.iap.BillingHandler;

public class SubscriptionTierView {
    public static final String TAG = "v";
    public LottieAnimationView selectedAnimation;
    public String label;
    public boolean popular;
    public View root;
    public boolean selected;
    public String sku;
    public SkuDetails skuDetails;
    public boolean showMonthlyPrice = true;

    /**
     * Returns an empty string for a null currency code. An unknown code makes Currency.getInstance
     * throw IllegalArgumentException, which bind catches.
     */
    public static String formatPrice(String currencyCode, long priceMicros) {
        if (currencyCode == null) {
            return "";
        }
        AppLog.log(TAG, "currency code[" + currencyCode + "] price[" + priceMicros + "]");
        Currency currency = Currency.getInstance(currencyCode);
        StringBuilder matched = MessageBuilder.startBuilder("currency matched[");
        matched.append(currency.getDisplayName());
        matched.append("] symbol[");
        matched.append(currency.getSymbol());
        matched.append("]");
        AppLog.log(TAG, matched.toString());
        int defaultFractionDigits = currency.getDefaultFractionDigits();
        StringBuilder decimals = MessageBuilder.startBuilder("currency decimals[");
        decimals.append(currency.getDefaultFractionDigits());
        decimals.append("]");
        AppLog.log(TAG, decimals.toString());
        // Prices are given in micros of the currency unit
        BigDecimal microsPerUnit = new BigDecimal(1000000);
        // The number format follows the device's default locale, with only the currency replaced,
        // so symbol placement and separators differ between locales.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
        decimalFormat.setCurrency(currency);
        // The division rounds half-up to the currency's usual number of fraction digits. For
        // example, 999,166 micros in a two-digit currency gives 0.999166, which rounds to 1.00; a
        // zero-digit currency would give 1.
        BigDecimal price = new BigDecimal(priceMicros).divide(microsPerUnit, defaultFractionDigits, RoundingMode.HALF_UP);
        StringBuilder result = MessageBuilder.startBuilder("currency result[");
        result.append(decimalFormat.format(price));
        result.append("]");
        AppLog.log(TAG, result.toString());
        return decimalFormat.format(price);
    }

    /**
     * Selection comes from comparing the SKU string of this tier's own skuDetails with that of the
     * passed details. Everything else below is read from this tier's skuDetails, not from the
     * argument.
     */
    public void bind(SkuDetails details) {
        selected = skuDetails.getSku().equals(details.getSku());
        AppLog.log(TAG, MessageBuilder.startBuilder("price = ").append(skuDetails.getPrice()).toString());
        AppLog.log(TAG, "priceMicros = " + skuDetails.getPriceAmountMicros());
        String subscriptionPeriod = skuDetails.getSubscriptionPeriod();
        TextView subtitleText = root.findViewById(R.id.tier_subtitle_text);
        int months;
        // Period strings are ISO 8601 durations. months holds how many months one charge covers
        // and is used below to split the price.
        if ("P1M".equals(subscriptionPeriod)) {
            months = 1;
            subtitleText.setText(root.getContext().getString(R.string.time_monthly));
        } else if ("P3M".equals(subscriptionPeriod)) {
            months = 3;
            subtitleText.setText(root.getContext().getString(R.string.time_quarterly));
        } else if ("P6M".equals(subscriptionPeriod)) {
            months = 6;
            subtitleText.setText(root.getContext().getString(R.string.time_twice_yearly));
        } else if ("P1Y".equals(subscriptionPeriod)) {
            months = 12;
            subtitleText.setText(root.getContext().getString(R.string.time_yearly));
        } else {
            // Weekly and unrecognised periods give months 0, which later turns off the per-month
            // price. An unrecognised period also leaves the subtitle text unchanged.
            if ("P1W".equals(subscriptionPeriod)) {
                subtitleText.setText(root.getContext().getString(R.string.time_weekly));
            }
            months = 0;
        }
        // Any type other than subs overrides the period subtitle with the one-off label.
        if (!"subs".equals(skuDetails.getType())) {
            subtitleText.setText(root.getContext().getString(R.string.time_one_off));
        }
        TextView titleText = root.findViewById(R.id.tier_title_text);
        try {
            // getPrice is the store's already formatted price string and is shown as it is.
            if (skuDetails.getPriceCurrencyCode() != null) {
                String price = skuDetails.getPrice();
                titleText.setText(price);
                AppLog.log(TAG, "priceString = " + price);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once months is 0 or formatting fails, showMonthlyPrice is turned off and stays off for
        // later bind calls. For example, a yearly price of 11,990,000 micros split over 12 months
        // gives 999,166 micros per month, with integer division dropping the remainder.
        if (showMonthlyPrice && BillingHandler.isSubscription(skuDetails)) {
            if (months == 0) {
                showMonthlyPrice = false;
            } else {
                try {
                    long monthlyMicros = skuDetails.getPriceAmountMicros() / months;
                    if (skuDetails.getPriceCurrencyCode() != null) {
                        String monthlyPrice = formatPrice(skuDetails.getPriceCurrencyCode(), monthlyMicros);
                        ((TextView) root.findViewById(R.id.tier_monthly_price_text)).setText(monthlyPrice);
                        AppLog.log(TAG, "monthlyPriceString = " + monthlyPrice);
                    }
                } catch (Exception e) {
                    showMonthlyPrice = false;
                    e.printStackTrace();
                }
            }
        }
        AppLog.log(TAG,
                MessageBuilder.startBuilder("sku title [").append(skuDetails.getTitle()).append("] desc [")
                .append(skuDetails.getDescription()).append("]").toString());
        TextView descriptionText = root.findViewById(R.id.tier_info_description);
        descriptionText.setVisibility(View.VISIBLE);
        // The store description is used only when it is non-empty, differs from the title and is
        // not contained in it. Otherwise a default subscription or one-off text is shown.
        if (skuDetails.getDescription() != null && skuDetails.getDescription().length() != 0
                && !skuDetails.getDescription().equals(skuDetails.getTitle())
                && (skuDetails.getTitle() == null || !skuDetails.getTitle().contains(skuDetails.getDescription()))) {
            descriptionText.setText(skuDetails.getDescription());
        } else if (BillingHandler.isSubscription(skuDetails)) {
            descriptionText.setText(R.string.subscription_default_text);
        } else {
            descriptionText.setText(R.string.one_off_default_text_android);
        }
        // The popular label shows only on a selected tier that is marked popular.
        if (selected) {
            root.findViewById(R.id.tier_popular_text).setVisibility(this.popular ? View.VISIBLE : View.GONE);
        } else {
            root.findViewById(R.id.tier_popular_text).setVisibility(View.GONE);
        }
        if (selected) {
            root.findViewById(R.id.tier_info_bottom).setVisibility(View.VISIBLE);
            // A selected subscription with a monthly price replaces the description with the
            // per-month rows. Otherwise the description stays and those rows are hidden.
            if (showMonthlyPrice && "subs".equals(skuDetails.getType())) {
                descriptionText.setVisibility(View.GONE);
                root.findViewById(R.id.tier_monthly_just).setVisibility(View.VISIBLE);
                root.findViewById(R.id.tier_monthly_price_text).setVisibility(View.VISIBLE);
                root.findViewById(R.id.tier_per_month).setVisibility(View.VISIBLE);
            } else {
                descriptionText.setVisibility(View.VISIBLE);
                root.findViewById(R.id.tier_monthly_just).setVisibility(View.GONE);
                root.findViewById(R.id.tier_monthly_price_text).setVisibility(View.GONE);
                root.findViewById(R.id.tier_per_month).setVisibility(View.GONE);
            }
        } else {
            // Unselected tiers collapse every detail row, including the description made visible
            // earlier.
            root.findViewById(R.id.tier_info_bottom).setVisibility(View.GONE);
            root.findViewById(R.id.tier_monthly_just).setVisibility(View.GONE);
            root.findViewById(R.id.tier_monthly_price_text).setVisibility(View.GONE);
            root.findViewById(R.id.tier_per_month).setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        }
        // Scale depends on smallestScreenWidthDp. Above 360, the selected tier grows to 1.05 and
        // the others shrink to 0.95; at 360 or below, the scales are 1.0 and 0.8.
        int smallestScreenWidthDp = root.getResources().getConfiguration().smallestScreenWidthDp;
        float unselectedScale;
        if (smallestScreenWidthDp > 360) {
            unselectedScale = 0.95F;
        } else {
            unselectedScale = 0.8F;
        }
        float selectedScale;
        if (smallestScreenWidthDp > 360) {
            selectedScale = 1.05F;
        } else {
            selectedScale = 1.0F;
        }
        if (selected) {
            root.setBackgroundResource(R.drawable.sub_tier_background_selected);
            root.setScaleX(selectedScale);
            root.setScaleY(selectedScale);
            // bringToFront lets the enlarged selected tier draw over any neighbour it overlaps.
            root.bringToFront();
            LottieAnimationView animation = this.selectedAnimation;
            // The selection animation is optional, and a null view is simply skipped.
            if (animation != null) {
                animation.playAnimation();
                this.selectedAnimation.setVisibility(View.VISIBLE);
            }
        } else {
            root.setBackgroundResource(R.drawable.sub_tier_background);
            root.setScaleX(unselectedScale);
            root.setScaleY(unselectedScale);
            LottieAnimationView animation = this.selectedAnimation;
            if (animation != null) {
                animation.cancelAnimation();
                this.selectedAnimation.setVisibility(View.GONE);
            }
        }
        // The tier is made visible last, so it appears only after all its content and state are
        // set.
        root.setVisibility(View.VISIBLE);
    }
}
