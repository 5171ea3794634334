/*
 * Builds SKU details parameters from a list of SKUs and a SKU type, then asks the manager's
 * billing client to look them up asynchronously, delivering the results to the supplied listener.
 */
package app.billing;

import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mapway.billing.BillingManager;

import java.util.List;

// Runs an SKU details query on the manager's billing client
public final class SkuDetailsQuery implements Runnable {
		public final BillingManager billingManager;
		/**
		 * Raw list passed unchanged to setSkusList, which expects SKU id strings.
		 */
		public final List skus;
		public final String skuType;
		public final SkuDetailsResponseListener listener;

		@Override
		public final void run() {
				SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
				// The type selects which product kind the billing library searches, such as in-app
				// items or subscriptions.
				params.setSkusList(skus).setType(skuType);
				// Only starts the query; details reach the listener later.
				billingManager.billingClient.querySkuDetailsAsync(params.build(), listener);
		}

		public SkuDetailsQuery(BillingManager billingManager, List skus, String skuType, SkuDetailsResponseListener listener) {
				this.billingManager = billingManager;
				this.skus = skus;
				this.skuType = skuType;
				this.listener = listener;
		}
}
