package app.util;

import android.os.Bundle;

/**
 * Builds the texts and analytics bundles the app logs.
 */
public final class MessageBuilder {

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
