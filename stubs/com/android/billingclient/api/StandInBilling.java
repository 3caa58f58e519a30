// Stand-in only, not part of the Play Billing Library: the purchases the stand-in BillingClient
// reports, with hooks for tests.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Holds the purchases that the stand-in's purchase queries answer with; none unless a test adds one. */
public final class StandInBilling {

    static final List<Purchase> purchases = new ArrayList<>();

    private StandInBilling() {}

    /** Test hook: the next purchase queries report this purchase too. */
    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** Test hook: back to no purchases (unpaid). */
    public static void reset() {
        purchases.clear();
    }
}
