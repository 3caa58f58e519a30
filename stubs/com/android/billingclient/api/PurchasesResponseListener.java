// Stand-in for the Play Billing Library interface of the same name (the library is served by no registry here).
package com.android.billingclient.api;

import java.util.List;

/** Stand-in: the answer to BillingClient.queryPurchasesAsync. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
