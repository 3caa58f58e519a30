// Stand-in for the Play Billing Library class of the same name (the library is served by no registry here).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: the products of a purchase flow. */
public final class BillingFlowParams {

    BillingFlowParams() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> list = new ArrayList<>();

        Builder() {}

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            list = new ArrayList<>(productDetailsParamsList);
            return this;
        }

        public BillingFlowParams build() {
            if (list.isEmpty()) throw new IllegalArgumentException("Details of the products must be provided.");
            // The built params drop the product list, so the flow cannot tell which products were
            // asked for.
            return new BillingFlowParams();
        }
    }

    /** One product of the flow. */
    public static final class ProductDetailsParams {

        ProductDetailsParams() {}

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;

            Builder() {}

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                if (productDetails == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                // The product details are dropped once the null check has passed.
                return new ProductDetailsParams();
            }
        }
    }
}
