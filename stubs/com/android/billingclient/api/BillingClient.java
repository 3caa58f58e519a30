// Stand-in for the Play Billing Library class of the same name (the library is served by no registry here).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a device without a store: it connects; purchase queries answer OK with the purchases
 * a test added through {@link StandInBilling} (none: unpaid); a product query answers OK with the
 * products it asked for; the purchase flow answers BILLING_UNAVAILABLE through the purchases
 * listener; acknowledging answers OK. Listeners are called back on the main thread.
 */
public final class BillingClient {

    /** The response codes. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {}
    }

    /** The product types. */
    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {}
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            // Nothing is recorded here; in the library this call turns on support for pending
            // purchases.
            return this;
        }

        public BillingClient build() {
            if (context == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            // Setup always succeeds here, and onBillingServiceDisconnected is never called, unlike
            // the library, whose connection to the Play service can fail or drop.
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    /**
     * The params are ignored: every purchase added through StandInBilling is returned, whatever
     * product type is asked for.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(StandInBilling.purchases);
        main.post(() -> responseListener.onQueryPurchasesResponse(
                new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
            ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            // Every product asked for is found, without a catalogue lookup; the library returns
            // only products the store knows.
            details.add(new ProductDetails(product.productId, product.productType));
        }
        main.post(() -> responseListener.onProductDetailsResponse(
                new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity and params are ignored, and the flow always fails without showing any
        // purchase screen.
        BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                "Billing service unavailable on device.");
        main.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener responseListener) {
        // The token is never checked, so any acknowledgement answers OK.
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(
                new BillingResult(BillingResponseCode.OK, "")));
    }
}
