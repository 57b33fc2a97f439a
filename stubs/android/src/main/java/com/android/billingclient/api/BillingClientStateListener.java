// Stand-in for the Play Billing library, which can't be had here: told when the connection is ready.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
