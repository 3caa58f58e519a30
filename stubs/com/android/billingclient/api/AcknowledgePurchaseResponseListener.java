// Stand-in for the Play Billing Library interface of the same name (the library is served by no registry here).
package com.android.billingclient.api;

/** Stand-in: the answer to BillingClient.acknowledgePurchase. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
