package app.util;

import android.os.Bundle;

import java.util.Map;

/**
 * Builds the texts and analytics bundles the app logs.
 */
public final class MessageBuilder {

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder(text);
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
