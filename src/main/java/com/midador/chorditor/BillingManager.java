package com.midador.chorditor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import billing.AcknowledgeCall;
import billing.AcknowledgeParams;
import billing.AcknowledgeTimeout;
import billing.BillingEventLogger;
import billing.BillingServiceConnection;
import billing.PurchasesListener;
import billing.PurchasesQueryListener;
import billing.PurchasesUpdatedReceiver;
import billing.QueryPurchasesCall;
import billing.QueryPurchasesTimeout;
import billing.ReceiverRegistrar;
import billing.SetupListener;

import billingevents.BillingEvents;

import billingutil.BillingLog;
import billingutil.ListConstants;
import billingutil.ListMarker;
import billingutil.ReadOnlyList;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.HashSet;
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

    public final PurchasesListener purchasesListener = (billingResult, purchases) -> {
        int responseCode = billingResult.a;
        if (responseCode == 0 && purchases != null) {
            processPurchases(this, purchases);
            if (this.callback != null) this.callback.onPurchaseAcknowledged();
        } else if (responseCode != 1) {
            if (this.callback != null) this.callback.onBillingError(billingResult.b, responseCode);
        }
    };
    public final AcknowledgeListener acknowledgeListener = new AcknowledgeListener();
    public com.android.billingclient.api.a_2 billingClient;
    public boolean premiumOwned = false;
    public QueryProductDetailsParams productQueryParams;
    public BillingCallback callback;

    public interface BillingCallback {
        void onBillingReady();
        void onBillingError(String message, int code);
        void onPurchaseAcknowledged();
    }

    public void startConnection(Context context, BillingCallback callback) {
        this.callback = callback;
        if (this.billingClient != null && this.billingClient.s()) {
            if (callback != null) callback.onBillingReady();
            return;
        }

        ArrayList productsList = new ArrayList();
        QueryProductDetailsParams.Product.Builder productBuilder = new QueryProductDetailsParams.Product.Builder();
        productBuilder.a = "premium"; // product ID for premium purchase
        productBuilder.b = "inapp";

        productsList.add(new QueryProductDetailsParams.Product(productBuilder));
        QueryProductDetailsParams.Builder queryBuilder = new QueryProductDetailsParams.Builder();
        if (productsList.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }

        HashSet productTypeHashSet = new HashSet();
        Iterator productTypeSetIterator = productsList.iterator();

        while(productTypeSetIterator.hasNext()) {
            QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product)productTypeSetIterator.next();
            if (!"play_pass_subs".equals(product.b)) {
                productTypeHashSet.add(product.b);
            }
        }

        if (productTypeHashSet.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }

        queryBuilder.a = ReadOnlyList.copyOf(productsList);
        this.productQueryParams = new QueryProductDetailsParams(queryBuilder);

        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (purchasesListener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        billingClient = new com.android.billingclient.api.a_2(context, purchasesListener);

        com.android.billingclient.api.a_2 billingClient = this.billingClient;
        SetupListener listener = new SetupListener() {
            public void onSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.a;
                if (responseCode == 0) {
                    com.android.billingclient.api.a_2 billingClient = BillingManager.this.billingClient;
                    PurchasesQueryListener listener = new PurchasesQueryListener() {
                        public void onQueryFinished(BillingResult billingResult, List purchases) {
                            int responseCode = billingResult.a;
                            if (responseCode == 0) {
                                processPurchases(BillingManager.this, purchases);
                            }
                            if (BillingManager.this.callback != null) BillingManager.this.callback.onBillingReady();
                        }
                    };
                    BillingEventLogger errorListener;
                    BillingResult errorResult;
                    int errorCode;
                    if (!billingClient.s()) {
                        errorListener = billingClient.l;
                        errorResult = com.android.billingclient.api.f_2.j;
                        errorCode = 2;
                        errorListener.logError(BillingEvents.error(errorCode, 9, errorResult));
                        ListMarker marker = ReadOnlyList.MARKER;
                        listener.onQueryFinished(errorResult, ListConstants.EMPTY);
                    } else {
                        String skuType = "inapp";
                        if (TextUtils.isEmpty(skuType)) {
                            BillingLog.e("BillingClient", "Please provide a valid product type.");
                            errorListener = billingClient.l;
                            errorResult = com.android.billingclient.api.f_2.e;
                            errorCode = 50;
                            errorListener.logError(BillingEvents.error(errorCode, 9, errorResult));
                            ListMarker marker = ReadOnlyList.MARKER;
                            listener.onQueryFinished(errorResult, ListConstants.EMPTY);
                        } else {
                            if (billingClient.y(new QueryPurchasesCall(billingClient, skuType, listener), 30000L,
                                    new QueryPurchasesTimeout(billingClient, 0, listener), billingClient.t()) == null) {
                                errorResult = billingClient.v();
                                billingClient.l.logError(BillingEvents.error(25, 9, errorResult));
                                ListMarker marker = ReadOnlyList.MARKER;
                                listener.onQueryFinished(errorResult, ListConstants.EMPTY);
                            }
                        }
                    }
                }
            }
        };
        BillingEventLogger eventLogger;
        BillingResult result;
        int fakeSuccess;
        int eventType;
        if (billingClient.s()) {
            BillingLog.d("BillingClient", "Service connection is valid. No need to re-initialize.");
            billingClient.l.logInfo(BillingEvents.info(6));
            listener.onSetupFinished(com.android.billingclient.api.f_2.i);
        } else {
            int errorCode;
            if (billingClient.g == 1) {
                BillingLog.e("BillingClient", "Client is already in the process of connecting to billing service.");
                eventLogger = billingClient.l;
                result = com.android.billingclient.api.f_2.d;
                errorCode = 37;
                eventLogger.logError(BillingEvents.error(errorCode, 6, result));
                listener.onSetupFinished(result);
            } else if (billingClient.g == 3) {
                BillingLog.e("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                eventLogger = billingClient.l;
                result = com.android.billingclient.api.f_2.j;
                errorCode = 38;
                eventLogger.logError(BillingEvents.error(errorCode, 6, result));
                listener.onSetupFinished(result);
            } else {
                billingClient.g = 1;
                androidx.appcompat.widget.m_2 receiverHolder = billingClient.j;
                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                intentFilter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
                PurchasesUpdatedReceiver receiver = (PurchasesUpdatedReceiver)receiverHolder.i;
                Context receiverContext = (Context)receiverHolder.h;
                if (!receiver.registered) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        ReceiverRegistrar.register(receiverContext, (PurchasesUpdatedReceiver)receiver.owner.i, intentFilter);
                    } else {
                        receiverContext.registerReceiver((PurchasesUpdatedReceiver)receiver.owner.i, intentFilter);
                    }

                    receiver.registered = true;
                }

                BillingLog.d("BillingClient", "Starting in-app billing setup.");
                billingClient.n = new BillingServiceConnection(billingClient, listener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> services = billingClient.k.getPackageManager().queryIntentServices(intent, 0);
                String packageName;
                String name;
                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        packageName = serviceInfo.packageName;
                        name = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && name != null) {
                            ComponentName component = new ComponentName(packageName, name);
                            Intent intent2 = new Intent(intent);
                            intent2.setComponent(component);
                            intent2.putExtra("playBillingLibraryVersion", billingClient.h);
                            if (billingClient.k.bindService(intent2, billingClient.n, 1)) {
                                BillingLog.d("BillingClient", "Service was bonded successfully.");
                                return;
                            }

                            BillingLog.e("BillingClient", "Connection to Billing service is blocked.");
                            fakeSuccess = 39;
                        } else {
                            BillingLog.e("BillingClient", "The device doesn't have valid Play Store.");
                            fakeSuccess = 40;
                        }
                    } else {
                        fakeSuccess = 1;
                    }
                } else {
                    fakeSuccess = 41;
                }

                billingClient.g = 0;
                BillingLog.d("BillingClient", "Billing service unavailable on device.");
                eventLogger = billingClient.l;
                result = com.android.billingclient.api.f_2.c;
                eventType = 6;
                eventLogger.logError(BillingEvents.error(fakeSuccess, eventType, result));
                listener.onSetupFinished(result);
            }
        }
    }

    public static void processPurchases(BillingManager manager, List purchases) {
        if (purchases != null && purchases.size() > 0) {
            Iterator iterator = purchases.iterator();

            while(iterator.hasNext()) {
                Purchase purchase = (Purchase)iterator.next();
                // state 4 is pending, anything else counts as purchased
                int purchaseState = purchase.c.optInt("purchaseState", 1) != 4 ? 1 : 2;
                if (purchaseState == 1) {
                    ArrayList productIds = new ArrayList();

                    if (purchase.c.has("productIds")) {
                        JSONArray purchasedProducts = purchase.c.optJSONArray("productIds");
                        if (purchasedProducts != null) {
                            for(int i = 0; i < purchasedProducts.length(); ++i) {
                                productIds.add(purchasedProducts.optString(i));
                            }
                        }
                    } else if (purchase.c.has("productId")) {
                        productIds.add(purchase.c.optString("productId"));
                    }

                    if (productIds.contains("premium")) {
                        if (purchase.c.optBoolean("acknowledged", true) == false) {
                            JSONObject jo = purchase.c;
                            String tokenValue = jo.optString("token", jo.optString("purchaseToken"));
                            if (tokenValue == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }

                            AcknowledgeParams params = new AcknowledgeParams();
                            params.purchaseToken = tokenValue;
                            com.android.billingclient.api.a_2 client = manager.billingClient;
                            AcknowledgeListener listener = manager.acknowledgeListener;

                            BillingEventLogger eventLogger;
                            BillingResult result;
                            int eventCode;
                            if (!client.s()) {
                                eventLogger = client.l;
                                result = com.android.billingclient.api.f_2.j;
                                eventCode = 2;
                                eventLogger.logError(BillingEvents.error(eventCode, 3, result));
                            } else if (TextUtils.isEmpty(params.purchaseToken)) {
                                BillingLog.e("BillingClient", "Please provide a valid purchase token.");
                                eventLogger = client.l;
                                eventCode = 26;
                                result = com.android.billingclient.api.f_2.g;
                                eventLogger.logError(BillingEvents.error(eventCode, 3, result));
                            } else if (!client.r) {
                                eventLogger = client.l;
                                eventCode = 27;
                                result = com.android.billingclient.api.f_2.b;
                                eventLogger.logError(BillingEvents.error(eventCode, 3, result));
                            } else if (client.y(new AcknowledgeCall(client, params, listener), 30000L,
                                    new AcknowledgeTimeout(client, 0, listener), client.t()) == null) {
                                result = client.v();
                                eventLogger = client.l;
                                eventCode = 25;
                                eventLogger.logError(BillingEvents.error(eventCode, 3, result));
                            }
                        }

                        manager.premiumOwned = true;

                        TextUtils.isEmpty(purchase.c.optString("orderId"));
                        purchase.c.optLong("purchaseTime");
                        return;
                    }
                }
            }
        }
    }

}
