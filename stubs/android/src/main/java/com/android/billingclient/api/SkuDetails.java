// Stand-in for the Play Billing library, which can't be had here: one product offered by the store
// (made by BillingClient from its local product list).
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String price;
    private final String description;

    SkuDetails(String sku, String price, String description) {
        this.sku = sku;
        this.price = price;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
