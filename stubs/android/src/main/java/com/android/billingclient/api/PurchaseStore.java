// Stand-in for the Play Billing library, which can't be had here: the one seam deciding what the stand-in
// Play Store answers about purchases. The default, UNPAID, never answers paid: it owns no
// purchases and every purchase flow ends without one. Only test code may install another store
// (BillingClient.setPurchaseStore) that answers with purchases.
package com.android.billingclient.api;

import android.app.Activity;
import java.util.Collections;
import java.util.List;

public interface PurchaseStore {
    /** The purchases owned for skuType; empty (or null) when none. */
    List<Purchase> queryPurchases(String skuType);

    /** Runs a purchase flow for skuDetails; returns the purchases it made, empty (or null) if none. */
    List<Purchase> launchBillingFlow(Activity activity, SkuDetails skuDetails);

    /** Told that the purchase with this token was acknowledged. */
    void acknowledgePurchase(String purchaseToken);

    PurchaseStore UNPAID = new PurchaseStore() {
        @Override
        public List<Purchase> queryPurchases(String skuType) {
            return Collections.emptyList();
        }

        @Override
        public List<Purchase> launchBillingFlow(Activity activity, SkuDetails skuDetails) {
            return Collections.emptyList();
        }

        @Override
        public void acknowledgePurchase(String purchaseToken) {
        }
    };
}
