package app.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.midador.chorditor.BillingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Handles the product-details result and, when it succeeded, starts the purchase flow for the
 * "premium" product through the owner's billing client. A failure of the flow reaches the owner's
 * purchases listener; invalid parameters throw instead.
 */
public final class PurchaseLauncher implements ProductDetailsResponseListener {
    public final BillingManager owner;
    public final Activity activity;

    @Override
    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
        ArrayList<ProductDetailsParams> paramsList = new ArrayList<>();
        if (result.getResponseCode() == 0) {
            // only the "premium" product is offered
            for (ProductDetails detail : details) {
                if (detail.getProductId().equals("premium")) {
                    paramsList.add(ProductDetailsParams.newBuilder().setProductDetails(detail).build());
                    // Only the first match is used, so the list holds at most one product.
                    break;
                }
            }
            // The builder requires at least one product.
            BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(paramsList).build();
            // A failure comes back through the owner's purchases listener.
            owner.billingClient.launchBillingFlow(activity, params);
        }
    }

    public PurchaseLauncher(BillingManager owner, Activity activity) { this.owner = owner; this.activity = activity; }
}
