/*
 * Acknowledges one purchase by sending its purchase token to the billing manager's client. The
 * response always goes to the shared AcknowledgeResponseListener instance rather than to a
 * listener chosen by the caller.
 */
package app.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.mapway.billing.BillingManager;

// Runnable for acknowledging a purchase.
public final class PurchaseAcknowledger implements Runnable {
		public final BillingManager billingManager;
		public final Purchase purchase;

		public PurchaseAcknowledger(BillingManager billingManager, Purchase purchase) {
				this.billingManager = billingManager;
				this.purchase = purchase;
		}

		@Override public final void run() {
				BillingManager billingMgr = this.billingManager;
				Purchase purchase = this.purchase;
				AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();

			// Only the token from the purchase is used; nothing else from it is sent.
			builder.setPurchaseToken(purchase.getPurchaseToken());

				// Asynchronous; run returns before the acknowledgement completes.
				billingMgr.billingClient.acknowledgePurchase(builder.build(), AcknowledgeResponseListener.instance);
		}

}
