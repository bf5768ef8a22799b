/*
 * Carries only a SKU and product type to the purchase flow; build() checks neither.
 */
package com.android.billingclient.api;

/** Stand-in for Play Billing 1.x (see BillingClient): the product a purchase flow is for. */
public class BillingFlowParams {
    final String sku;
    final String type;

    private BillingFlowParams(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sku;
        private String type;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, type);
        }
    }
}
