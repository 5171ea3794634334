/*
 * Logs the result of a purchase acknowledgement under the BillingManager tag, giving the response
 * code and then the debug message. For example, code 0 with message OK gives "product
 * onAcknowledgePurchaseResponse [0] [OK]". A single shared instance is built in the static
 * initializer, so one listener serves every acknowledgement.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

public final class AcknowledgeResponseListener implements AcknowledgePurchaseResponseListener {
		public static final AcknowledgeResponseListener instance;

		@Override
		public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
				StringBuilder message = (new StringBuilder()).append("product onAcknowledgePurchaseResponse [");
				int code = billingResult.getResponseCode();
				StringBuilder withCode = message.append(code).append("] [");
				String debugMessage = billingResult.getDebugMessage();
				String text = withCode.append(debugMessage).append("]").toString();
				Log.d("BillingManager", text);
		}

		static {
				AcknowledgeResponseListener listener = new AcknowledgeResponseListener();
				instance = listener;
		}
}
