/*
 * A single yes-or-no check on whether ads should show.
 */
package app.ads.conditions;

public interface ShowAdsCondition {
    boolean shouldShowAds();
}
