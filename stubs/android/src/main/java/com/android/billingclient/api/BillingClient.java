// Stand-in for the Play Billing library, which can't be had here: a client of a stand-in Play Store
// that answers unpaid. The connection succeeds; product details are answered for every SKU asked
// for with a plain description and price; purchases come from the PurchaseStore, by default
// PurchaseStore.UNPAID (none owned; a purchase flow returns BILLING_UNAVAILABLE and reports no
// purchase). Callbacks arrive on the main thread. Test code alone may call setPurchaseStore.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    /** Price and description given for every SKU asked for. */
    static final String PRICE = "$4.99";
    static final String DESCRIPTION = "Removes the ads. Renews every year.";

    private static volatile PurchaseStore store = PurchaseStore.UNPAID;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Installs the store answering about purchases; null puts back PurchaseStore.UNPAID. For tests only. */
    public static void setPurchaseStore(PurchaseStore purchaseStore) {
        store = purchaseStore == null ? PurchaseStore.UNPAID : purchaseStore;
    }

    public static PurchaseStore getPurchaseStore() {
        return store;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void endConnection() {
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = store.queryPurchases(skuType);
        return new Purchase.PurchasesResult(ok(), purchases == null ? Collections.<Purchase>emptyList() : purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, PRICE, DESCRIPTION));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(ok(), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = params.getSkuDetails() == null ? null
                : store.launchBillingFlow(activity, params.getSkuDetails());
        final BillingResult result = bought == null || bought.isEmpty()
                ? new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No Play Store here: nothing can be bought")
                : ok();
        if (listener != null) {
            main.post(() -> listener.onPurchasesUpdated(result,
                    result.getResponseCode() == BillingResponseCode.OK ? bought : null));
        }
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        store.acknowledgePurchase(params.getPurchaseToken());
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(ok()));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }
}
