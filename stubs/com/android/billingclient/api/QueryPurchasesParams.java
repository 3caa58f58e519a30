// Stand-in for the Play Billing Library class of the same name (the library is served by no registry here).
package com.android.billingclient.api;

/** Stand-in: the product type a purchases query asks for. */
public final class QueryPurchasesParams {

    QueryPurchasesParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        Builder() {}

        /**
         * The type is dropped here; the library keeps it for the query.
         */
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
