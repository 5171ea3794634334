package app.util;

import android.os.Bundle;

import java.util.Map;

import app.ui.screens.AboutFragment;
import uk.co.teldera.isubway.iap.BillingHandler;

/**
 * Builds the texts and analytics bundles the app logs.
 */
public final class MessageBuilder {

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Appends whether the SKU is purchased, a new line and the next label (the debug panel's purchase status). */
    public static StringBuilder status(String sku, StringBuilder builder, AboutFragment fragment, String nextLabel) {
        return builder.append(BillingHandler.getInstance().isPurchased(sku)).append("\n").append(nextLabel);
    }

    public static String appendAndBuild(StringBuilder builder, int value, String end) {
        return builder.append(value).append(end).toString();
    }

    /** The parameters of an analytics event as a bundle. */
    public static Bundle createBundle(String event, Map<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        return bundle;
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
