package app.util;

import android.os.Bundle;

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

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
