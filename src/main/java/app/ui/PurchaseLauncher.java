package app.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.f_2;
import com.midador.chorditor.BillingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import billing.BillingLogger;
import billing.BuyIntentCallable;
import billing.BuyIntentWithParamsCallable;
import billing.ProductDetailsListener;
import billinglog.LogEvents;
import playbilling.BillingLog;
import playbilling.FrozenList;
import playbilling.LogEvent;

/**
 * Handles the product-details result and, when it succeeded, starts the purchase flow for the
 * "premium" product through the owner's billing client. Every failure after the parameters are
 * built logs one failure event and hands the matching result to client.u; invalid parameters throw
 * instead.
 */
public final class PurchaseLauncher implements ProductDetailsListener {
    public final BillingManager owner;
    public final Activity activity;

    @Override
    public void launchPurchaseFlow(BillingResult result, ArrayList details) {
        ArrayList<ProductDetailsParams> paramsList = new ArrayList<>();
        if (result.a == 0) {
            // only the "premium" product is offered
            for (ProductDetails detail : (ArrayList<ProductDetails>) details) {
                if (detail.c.equals("premium")) {
                    ProductDetailsParams.Builder builder = new ProductDetailsParams.Builder();
                    builder.a = detail;
                    // The offer token is taken from detail.a() only when it is non-null; a product
                    // without it fails the offerToken check below with NullPointerException.
                    if (detail.a() != null) {
                        detail.a().getClass();
                        builder.b = detail.a().a;
                    }
                    if (builder.a == null) throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                    if (builder.b == null) throw new NullPointerException("offerToken is required for constructing ProductDetailsParams.");
                    paramsList.add(new ProductDetailsParams(builder));
                    // Only the first match is used, so the list holds at most one product.
                    break;
                }
            }
            // These checks enforce the builder rules: at least one product, no null entries, one
            // product type (apart from "play_pass_subs") and one package name. With a single
            // product, only the empty case can fail.
            ArrayList<ProductDetailsParams> productList = new ArrayList<>(paramsList);
            boolean hasProduct = !productList.isEmpty();
            if (!hasProduct) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            ProductDetailsParams first = productList.get(0);
            for (int i = 0; i < productList.size(); i++) {
                ProductDetailsParams current = productList.get(i);
                if (current == null) throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                if (i != 0 && !current.a.d.equals(first.a.d) && !current.a.d.equals("play_pass_subs")) {
                    throw new IllegalArgumentException("All products should have same ProductType.");
                }
            }
            String firstPackage = first.a.b.optString("packageName");
            for (ProductDetailsParams item : productList) {
                if (!first.a.d.equals("play_pass_subs") && !item.a.d.equals("play_pass_subs") && !firstPackage.equals(item.a.b.optString("packageName"))) {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            BillingFlowParams params = new BillingFlowParams();
            // A non-empty "packageName" makes params.a true, which counts as an extra param below,
            // so the flow then needs client.q.
            params.a = !productList.get(0).a.b.optString("packageName").isEmpty();
            params.b = null;
            params.c = null;
            boolean hasAccountId = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
            boolean hasNewAccountId = !TextUtils.isEmpty(null);
            if (hasAccountId && hasNewAccountId) {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            // Zeros and nulls mean no subscription replacement; these fields are read back when
            // the extras Bundle is built.
            BillingFlowParams.SubscriptionUpdateParams replacement = new BillingFlowParams.SubscriptionUpdateParams();
            replacement.a = null;
            replacement.c = 0;
            replacement.d = 0;
            replacement.b = null;
            params.d = replacement;
            params.f = new ArrayList<>();
            params.g = false;
            // params.f stays empty, so only the ProductDetails list in params.e feeds the request.
            params.e = FrozenList.copyOf(productList);

            BillingClientImpl client = owner.billingClient;
            Activity activity = this.activity;
            BillingLogger listener;
            BillingResult errorResult;
            LogEvent errorParams;
            // When client.s() is false, nothing is sent and failure event (2, 2) with f_2.j is
            // reported after the branch.
            if (!client.s()) {
                listener = client.l;
                errorResult = f_2.j;
                errorParams = LogEvents.createFailureEvent(2, 2, errorResult);
            } else {
                ArrayList<SkuDetails> skuList = new ArrayList<>();
                skuList.addAll(params.f);
                FrozenList list = params.e;
                Iterator<SkuDetails> skuIter = skuList.iterator();
                SkuDetails sku = skuIter.hasNext() ? skuIter.next() : null;
                Iterator productIter = list.iterator();
                ProductDetailsParams product = (ProductDetailsParams) (productIter.hasNext() ? productIter.next() : null);
                if (sku != null) {
                    throw new NullPointerException();
                }
                ProductDetails productDetails = product.a;
                String productId = productDetails.c;
                String skuType = productDetails.d;
                // A "subs" product goes ahead only when client.o is set; otherwise event 9 with
                // f_2.l is reported.
                if (!skuType.equals("subs") || client.o) {
                    BillingFlowParams.SubscriptionUpdateParams replaceInfo = params.d;
                    // Account or profile ids, replacement values, a package name or the
                    // personalized-offer flag all count as extras.
                    boolean hasExtras = (params.b != null || params.c != null || replaceInfo.b != null || replaceInfo.c != 0 || replaceInfo.d != 0 || params.a || params.g) ? true : false;
                    // The capability checks run in this order and the first failing one decides
                    // the event: 18 for extras, 19 for multiple items, 20 for ProductDetails.
                    if (hasExtras && !client.q) {
                        BillingLog.warn("BillingClient", "Current client doesn't support extra params for buy intent.");
                        listener = client.l;
                        errorResult = f_2.f;
                        errorParams = LogEvents.createFailureEvent(18, 2, errorResult);
                    } else if (skuList.size() > 1 && !client.u) {
                        BillingLog.warn("BillingClient", "Current client doesn't support multi-item purchases.");
                        listener = client.l;
                        errorResult = f_2.m;
                        errorParams = LogEvents.createFailureEvent(19, 2, errorResult);
                    } else if (!list.isEmpty() && !client.v) {
                        BillingLog.warn("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                        listener = client.l;
                        errorResult = f_2.o;
                        errorParams = LogEvents.createFailureEvent(20, 2, errorResult);
                    } else {
                        Callable launcher;
                        // With client.q the request carries an extras Bundle; without it, only the
                        // product id and type are sent.
                        if (client.q) {
                            boolean isInAppPendingSupported = client.r;
                            boolean isAlternativeBillingSupported = client.y;
                            String apiVersion = client.h;
                            Bundle extras = new Bundle();
                            extras.putString("playBillingLibraryVersion", apiVersion);
                            replaceInfo = params.d;
                            // A non-zero replaceInfo.d wins over replaceInfo.c; when both are
                            // zero, "prorationMode" is left out.
                            int prorationMode = replaceInfo.d;
                            if (prorationMode != 0) {
                                extras.putInt("prorationMode", prorationMode);
                            } else {
                                int subscriptionUpdateSpecialMode = replaceInfo.c;
                                if (subscriptionUpdateSpecialMode != 0) {
                                    extras.putInt("prorationMode", subscriptionUpdateSpecialMode);
                                }
                            }
                            if (!TextUtils.isEmpty(params.b)) {
                                extras.putString("accountId", params.b);
                            }
                            if (!TextUtils.isEmpty(params.c)) {
                                extras.putString("obfuscatedProfileId", params.c);
                            }
                            if (params.g) {
                                extras.putBoolean("isOfferPersonalizedByDeveloper", true);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extras.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                            }
                            if (!TextUtils.isEmpty(params.d.a)) {
                                extras.putString("oldSkuPurchaseToken", params.d.a);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extras.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(params.d.b)) {
                                extras.putString("originalExternalTransactionId", params.d.b);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extras.putString("paymentsPurchaseParams", null);
                            }
                            if (isInAppPendingSupported) {
                                extras.putBoolean("enablePendingPurchases", true);
                            }
                            if (isAlternativeBillingSupported) {
                                extras.putBoolean("enableAlternativeBilling", true);
                            }
                            if (!skuList.isEmpty()) {
                                ArrayList<String> tokensList = new ArrayList<>();
                                ArrayList<String> offerTokens = new ArrayList<>();
                                ArrayList<String> productIds = new ArrayList<>();
                                ArrayList<String> productTypes = new ArrayList<>();
                                ArrayList<String> serializedDocs = new ArrayList<>();
                                Iterator<SkuDetails> iter = skuList.iterator();
                                if (iter.hasNext()) { iter.next(); throw null; }
                                if (!tokensList.isEmpty()) extras.putStringArrayList("skuDetailsTokens", tokensList);
                                if (skuList.size() > 1) {
                                    ArrayList<String> extraIds = new ArrayList<>(skuList.size() - 1);
                                    ArrayList<String> extraTypes = new ArrayList<>(skuList.size() - 1);
                                    if (1 < skuList.size()) {
                                        skuList.get(1);
                                        throw null;
                                    }
                                    extras.putStringArrayList("additionalSkus", extraIds);
                                    extras.putStringArrayList("additionalSkuTypes", extraTypes);
                                }
                            } else {
                                // The list is never empty here, so the capacity is never negative:
                                // 3 products give 2 additional entries, 1 product gives 0.
                                ArrayList<String> extraIds = new ArrayList<>(list.size() - 1);
                                ArrayList<String> extraTypes = new ArrayList<>(list.size() - 1);
                                ArrayList<String> tokensList = new ArrayList<>();
                                ArrayList<String> offerTokens = new ArrayList<>();
                                ArrayList<String> serializedDocs = new ArrayList<>();
                                for (int i = 0; i < list.size(); i++) {
                                    ProductDetailsParams paramItem = (ProductDetailsParams) list.get(i);
                                    ProductDetails item = paramItem.a;
                                    if (!item.f.isEmpty()) {
                                        tokensList.add(item.f);
                                    }
                                    // Every product, including the first, adds an offer token, so
                                    // "SKU_OFFER_ID_TOKEN_LIST" has one entry per product. The
                                    // first product travels as productId, so only later ones go
                                    // into "additionalSkus".
                                    offerTokens.add(paramItem.b);
                                    if (!TextUtils.isEmpty(item.g)) {
                                        serializedDocs.add(item.g);
                                    }
                                    if (i > 0) {
                                        extraIds.add(((ProductDetailsParams) list.get(i)).a.c);
                                        extraTypes.add(((ProductDetailsParams) list.get(i)).a.d);
                                    }
                                }
                                extras.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerTokens);
                                if (!tokensList.isEmpty()) {
                                    extras.putStringArrayList("skuDetailsTokens", tokensList);
                                }
                                if (!serializedDocs.isEmpty()) {
                                    extras.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocs);
                                }
                                if (!extraIds.isEmpty()) {
                                    extras.putStringArrayList("additionalSkus", extraIds);
                                    extras.putStringArrayList("additionalSkuTypes", extraTypes);
                                }
                            }
                            // Offer tokens need the client.s field to be set; without it, event 21
                            // with f_2.n is reported and the flow stops here.
                            if (extras.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.s) {
                                listener = client.l;
                                errorResult = f_2.n;
                                errorParams = LogEvents.createFailureEvent(21, 2, errorResult);
                                listener.log(errorParams);
                                client.u(errorResult);
                                return;
                            }
                            if (sku != null) {
                                throw null;
                            }
                            ProductDetailsParams firstOffer = product;
                            boolean hasPackageName = false;
                            // "skuPackageName" is set only for a non-empty package name, and only
                            // then can billing type 15 be chosen.
                            if (!TextUtils.isEmpty(firstOffer.a.b.optString("packageName"))) {
                                extras.putString("skuPackageName", firstOffer.a.b.optString("packageName"));
                                hasPackageName = true;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                extras.putString("accountName", null);
                            }
                            // A "PROXY_PACKAGE" extra on the host activity's intent is forwarded
                            // with that package's version name, or "package not found" when it is
                            // not installed.
                            Intent intent = activity.getIntent();
                            if (intent == null) {
                                BillingLog.warn("BillingClient", "Activity's intent is null.");
                            } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                String proxyPkg = intent.getStringExtra("PROXY_PACKAGE");
                                extras.putString("proxyPackage", proxyPkg);
                                try {
                                    extras.putString("proxyPackageVersion", client.k.getPackageManager().getPackageInfo(proxyPkg, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    extras.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            // The first match wins: 17 for ProductDetails when client.v is set, 15
                            // with a package name when client.t is set, 9 when client.r is set,
                            // else 6.
                            int billingType = 6;
                            if (client.v && !list.isEmpty()) {
                                billingType = 17;
                            } else if (client.t && hasPackageName) {
                                billingType = 15;
                            } else if (isInAppPendingSupported) {
                                billingType = 9;
                            }
                            launcher = new BuyIntentWithParamsCallable(client, billingType, productId, skuType, params, extras);
                        } else {
                            launcher = new BuyIntentCallable(client, productId, skuType);
                        }
                        // Both the call and the wait use 5000 ms, so the calling thread can block
                        // up to about 5 s. A timeout or cancellation reports event 4 with f_2.k;
                        // any other exception reports event 5 with f_2.j.
                        Future future = client.y(launcher, 5000L, null, client.i);
                        try {
                            Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            int responseCode = BillingLog.getResponseCode(response, "BillingClient");
                            String debugMessage = BillingLog.getDebugMessage(response, "BillingClient");
                            // A non-zero response code is reported unchanged, with its debug
                            // message, under event 3.
                            if (responseCode != 0) {
                                BillingLog.warn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                BillingResult errorResult2 = new BillingResult();
                                errorResult2.a = responseCode;
                                errorResult2.b = debugMessage;
                                client.l.log(LogEvents.createFailureEvent(3, 2, errorResult2));
                                client.u(errorResult2);
                            } else {
                                // On success, the returned "BUY_INTENT" PendingIntent is passed to
                                // ProxyBillingActivity, which is started from the given activity.
                                Activity proxyActivity = activity;
                                Intent proxyIntent = new Intent(proxyActivity, ProxyBillingActivity.class);
                                proxyIntent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
                                proxyActivity.startActivity(proxyIntent);
                            }
                        } catch (TimeoutException | CancellationException timeout) {
                            BillingLog.warnError("BillingClient", "Time out while launching billing flow. Try to reconnect", timeout);
                            listener = client.l;
                            errorResult = f_2.k;
                            errorParams = LogEvents.createFailureEvent(4, 2, errorResult);
                            listener.log(errorParams);
                            client.u(errorResult);
                        } catch (Exception exception) {
                            BillingLog.warnError("BillingClient", "Exception while launching billing flow. Try to reconnect", exception);
                            listener = client.l;
                            errorResult = f_2.j;
                            errorParams = LogEvents.createFailureEvent(5, 2, errorResult);
                            listener.log(errorParams);
                            client.u(errorResult);
                        }
                        // Each path in this branch has already reported its own outcome, so the
                        // shared failure reporting below must be skipped.
                        return;
                    }
                } else {
                    BillingLog.warn("BillingClient", "Current client doesn't support subscriptions.");
                    listener = client.l;
                    errorResult = f_2.l;
                    errorParams = LogEvents.createFailureEvent(9, 2, errorResult);
                }
            }
            // Reached only for the failures chosen above: client.s() false, an unsupported
            // subscription, or a missing capability.
            listener.log(errorParams);
            client.u(errorResult);
            return;
        }
    }

    public PurchaseLauncher(BillingManager owner, Activity activity) { this.owner = owner; this.activity = activity; }
}
