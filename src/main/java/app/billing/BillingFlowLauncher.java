/*
 * Runnable that starts one in-app purchase flow through the billing client held by a
 * BillingManager, using the SKU details given at construction. When oldSku and its purchase token
 * are set, the flow is built as a replacement of that earlier purchase, and the log line reports
 * true.
 */
package app.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.mapway.billing.BillingManager;

public final class BillingFlowLauncher implements Runnable {
		public final BillingManager billingManager;
		public final String oldSku;
		public final SkuDetails skuDetails;
		public final String oldPurchaseToken;
		public final Activity activity;

		@Override
		public final void run() {
				StringBuilder message = (new StringBuilder()).append("Launching in-app purchase flow. Replace old SKU? ");
				String text = message.append(oldSku != null).toString();
				Log.d("BillingManager", text);
				BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setOldSku(oldSku, oldPurchaseToken).build();
				// An activity without an intent is given an empty one before the flow launches; a
				// null activity skips this step and is passed on as is.
				if (activity != null && activity.getIntent() == null) {
						Intent oldIntent = new Intent();
						activity.setIntent(oldIntent);
				}

				// Initiate the purchase flow
				billingManager.billingClient.launchBillingFlow(activity, params);
		}

		public BillingFlowLauncher(BillingManager billingManager, String oldSku, SkuDetails skuDetails, String oldPurchaseToken, Activity activity) {
				this.billingManager = billingManager;
				this.oldSku = oldSku;
				this.skuDetails = skuDetails;
				this.oldPurchaseToken = oldPurchaseToken;
				this.activity = activity;
		}
}
