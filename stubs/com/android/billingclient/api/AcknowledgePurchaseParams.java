// Stand-in for the Play Billing Library class of the same name (the library is served by no registry here).
package com.android.billingclient.api;

/** Stand-in: the purchase token to acknowledge. */
public final class AcknowledgePurchaseParams {

    AcknowledgePurchaseParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        Builder() {}

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            if (purchaseToken == null) throw new IllegalArgumentException("Purchase token must be set");
            // The token is dropped here; the library's params keep it and return it from
            // getPurchaseToken.
            return new AcknowledgePurchaseParams();
        }
    }
}
