/* Stand-in for the Ogury (Presage) ads SDK (not on this host): the app only names this component to switch it on or off. */
package io.presage.interstitial.ui;

public class InterstitialAndroid8RotableActivity {
}
