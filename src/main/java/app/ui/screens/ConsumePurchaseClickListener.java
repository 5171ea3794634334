/*
 * Consumes the purchase captured at construction when clicked, handing its SKU to the shared
 * BillingHandler's billing manager.
 */
package app.ui.screens;

import android.view.View;

import com.android.billingclient.api.Purchase;

import uk.co.teldera.isubway.iap.BillingHandler;

public final class ConsumePurchaseClickListener implements View.OnClickListener {
    public final Purchase purchase;

    public ConsumePurchaseClickListener(Purchase purchase) {
        this.purchase = purchase;
    }

    @Override
    public final void onClick(View view) {
        BillingHandler handler = BillingHandler.getInstance();
        // Only the SKU is passed on, not the whole Purchase.
        String sku = this.purchase.getSku();
        // No result is checked here, so the click returns without confirming the consumption.
        handler.billingManager.consumeSkuAsync(sku);
    }
}
