/*
 * Tells the billing manager's setup listener that setup finished successfully, then logs and
 * starts a purchase query, in that order.
 */
package app.billing;

import android.util.Log;

import com.mapway.billing.BillingManager;

public final class BillingSetupTask implements Runnable {
		public final BillingManager billingManager;

		@Override
		public final void run() {
				BillingManager billingManager = this.billingManager;
				billingManager.setupListener.onBillingClientSetupFinished(true);
				Log.d("BillingManager", "Setup successful. Querying inventory.");
				// Runs only after the listener has been told setup succeeded.
				billingManager.queryPurchases();

		}

		public BillingSetupTask(BillingManager billingManager) {
				this.billingManager = billingManager;
		}
}
