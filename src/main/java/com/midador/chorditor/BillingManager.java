/*
 * Connects to Google Play Billing, finds out whether the in-app product "premium" is owned, and
 * reports progress to one shared BillingCallback. startConnection stores the callback and reuses a
 * client that is already ready; otherwise it builds a new client wired to purchasesListener. Once
 * setup succeeds, it queries existing in-app purchases. Both that query and later purchase updates
 * pass through processPurchases, which acknowledges an unacknowledged premium purchase and sets
 * premiumOwned. Because every startConnection call replaces the callback, only the latest caller
 * hears later purchase updates and errors.
 */
package com.midador.chorditor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class provides access to the Google Play Billing Library.
 * <p>
 * It manages the billing client connection and handles premium status checks and purchases.
 */
public final class BillingManager {
    public static BillingManager instance;

    /**
     * Response code 0 (OK) with a non-null list runs processPurchases and then
     * onPurchaseAcknowledged. That callback fires whether or not premium was found, and before the
     * asynchronous acknowledgement returns. Code 1 (user cancelled) is silent, and every other
     * code goes to onBillingError with the debug message.
     */
    public final PurchasesUpdatedListener purchasesListener = (billingResult, purchases) -> {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0 && purchases != null) {
            processPurchases(this, purchases);
            if (this.callback != null) this.callback.onPurchaseAcknowledged();
        } else if (responseCode != 1) {
            if (this.callback != null) this.callback.onBillingError(billingResult.getDebugMessage(), responseCode);
        }
    };
    public final AcknowledgeListener acknowledgeListener = new AcknowledgeListener();
    public BillingClient billingClient;
    /**
     * Only ever set to true within this class, by processPurchases; nothing here resets it.
     */
    public boolean premiumOwned = false;
    /**
     * Rebuilt on each new connection for the single "premium" in-app product.
     */
    public QueryProductDetailsParams productQueryParams;
    /**
     * Overwritten on every startConnection call, including with null, which silences all
     * notifications.
     */
    public BillingCallback callback;

    public interface BillingCallback {
        void onBillingReady();
        void onBillingError(String message, int code);
        void onPurchaseAcknowledged();
    }

    /**
     * If the existing client is ready, the new callback gets onBillingReady at once and no client
     * or query parameters are rebuilt.
     */
    public void startConnection(Context context, BillingCallback callback) {
        this.callback = callback;
        if (this.billingClient != null && this.billingClient.isReady()) {
            if (callback != null) callback.onBillingReady();
            return;
        }

        ArrayList productsList = new ArrayList();
        productsList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("premium") // product ID for premium purchase
                .setProductType("inapp").build());
        this.productQueryParams = QueryProductDetailsParams.newBuilder().setProductList(productsList).build();

        // Purchase flows launched on this client report to purchasesListener. The library requires
        // pending purchases to be enabled before build.
        billingClient = BillingClient.newBuilder(context).setListener(purchasesListener).enablePendingPurchases().build();

        BillingClient billingClient = this.billingClient;
        BillingClientStateListener listener = new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // On OK, owned in-app purchases are queried so ownership bought earlier is
                // restored. onBillingReady is deferred until that query answers.
                if (responseCode == 0) {
                    BillingClient billingClient = BillingManager.this.billingClient;
                    PurchasesResponseListener listener = new PurchasesResponseListener() {
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            int responseCode = billingResult.getResponseCode();
                            if (responseCode == 0) {
                                processPurchases(BillingManager.this, purchases);
                            }
                            // Ready is reported even when the purchase query fails; in that case
                            // premiumOwned keeps whatever value it already had.
                            if (BillingManager.this.callback != null) BillingManager.this.callback.onBillingReady();
                        }
                    };
                    billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), listener);
                } else if (BillingManager.this.callback != null) {
                    // Without a setup, the screen hears of the error instead of waiting.
                    BillingManager.this.callback.onBillingError(billingResult.getDebugMessage(), responseCode);
                }
            }

            // Disconnects are ignored. Afterwards isReady is false, so the next startConnection
            // builds a fresh client instead of reusing this one.
            public void onBillingServiceDisconnected() {
            }
        };
        billingClient.startConnection(listener);
    }

    /**
     * Scans purchases in list order and stops at the first purchased entry that includes
     * "premium". For example, [pending premium, purchased premium] skips the first entry, then
     * acknowledges the second if needed and sets premiumOwned. A null or empty list changes
     * nothing.
     */
    public static void processPurchases(BillingManager manager, List purchases) {
        if (purchases != null && purchases.size() > 0) {
            Iterator iterator = purchases.iterator();

            while(iterator.hasNext()) {
                Purchase purchase = (Purchase)iterator.next();
                // a pending purchase (2) does not count, only a purchased one (1)
                int purchaseState = purchase.getPurchaseState();
                if (purchaseState == 1) {
                    List<String> productIds = purchase.getProducts();

                    if (productIds.contains("premium")) {
                        // Only unacknowledged purchases are acknowledged; Play refunds purchases
                        // that stay unacknowledged. The result goes to acknowledgeListener.
                        if (purchase.isAcknowledged() == false) {
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken()).build();
                            manager.billingClient.acknowledgePurchase(params, manager.acknowledgeListener);
                        }

                        manager.premiumOwned = true;

                        // Later entries are not examined once premium is found.
                        return;
                    }
                }
            }
        }
    }

}
