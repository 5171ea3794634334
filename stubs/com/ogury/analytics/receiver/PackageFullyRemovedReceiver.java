/* Stand-in for the Ogury (Presage) ads SDK (not on this host): the app only names this component to switch it on or off. */
package com.ogury.analytics.receiver;

public class PackageFullyRemovedReceiver {
}
