/*
 * Builds consume parameters from the stored purchase token and hands them to the manager's billing
 * client, which consumes the purchase asynchronously and reports to the supplied listener.
 */
package app.billing;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.mapway.billing.BillingManager;

// Consumes a given in-app product.
public final class ConsumeTask implements Runnable {
		public final BillingManager billingManager;
		/**
		 * Identifies which purchase gets consumed.
		 */
		public final String purchaseToken;
		public final ConsumeResponseListener listener;

		@Override
		public final void run() {
				ConsumeParams.Builder builder = ConsumeParams.newBuilder();
				ConsumeParams consumeParams =  builder.setPurchaseToken(purchaseToken).build();

				// Returns once the request is sent; the outcome arrives later through the
				// listener.
				billingManager.billingClient.consumeAsync(consumeParams, listener);

		}

		public ConsumeTask(BillingManager billingManager, String purchaseToken, ConsumeResponseListener listener) {
				this.billingManager = billingManager;
				this.purchaseToken = purchaseToken;
				this.listener = listener;
		}
}
