package app.onboarding;

import org.robolectric.RuntimeEnvironment;

import uk.co.teldera.isubway.onboarding.updates.OnboardingUpdatesManager;

/**
 * For tests of the screens over the map: this device has been through the first run (onboarding
 * and this version's "what's new"), recorded as the app records it, so the start shows only the map.
 */
public final class Onboarded {

    public static void mark() {
        // Left false, as after a first run without a purchase check.
        OnboardingPrefs.purchaseChecked = false;
        OnboardingPrefs.markOnboardingSeen(RuntimeEnvironment.getApplication(), false);
        // Records this version as seen, so its "what's new" does not open over the map.
        OnboardingUpdatesManager.getInstance().saveVersion();
    }
}
