// Stand-in for the Play Billing Library interface of the same name (the library is served by no registry here).
package com.android.billingclient.api;

/** Stand-in: the result of BillingClient.startConnection. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
