// Stand-in for the Play Billing Library interface of the same name (the library is served by no registry here).
package com.android.billingclient.api;

import java.util.List;

/** Stand-in: purchase-flow results; purchases is null on an error. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
