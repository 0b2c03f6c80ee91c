/*
 * Plain stand-in for the Google Play Billing client, which cannot be had here.
 * Only the members that the plug-in calls.
 */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParamsList;
    SubscriptionUpdateParams subscriptionUpdateParams;
    String obfuscatedAccountId;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            params.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        /** Play would only show a personalized-price notice; there is no such screen here. */
        public Builder setIsOfferPersonalized(boolean isOfferPersonalized) {
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
            params.subscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        /**
         * Returns the params unchecked; Play Billing's build throws IllegalArgumentException when
         * no product details are given, while here a missing list fails only later, when
         * launchBillingFlow reads its first entry.
         */
        public BillingFlowParams build() {
            return params;
        }
    }

    public static final class ProductDetailsParams {
        ProductDetails productDetails;
        String offerToken;

        private ProductDetailsParams() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) {
                params.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                params.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return params;
            }
        }
    }

    /** Names the owned subscription that the new one replaces. */
    public static final class SubscriptionUpdateParams {
        String oldPurchaseToken;

        private SubscriptionUpdateParams() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private final SubscriptionUpdateParams params = new SubscriptionUpdateParams();

            public Builder setOldPurchaseToken(String oldPurchaseToken) {
                params.oldPurchaseToken = oldPurchaseToken;
                return this;
            }

            public SubscriptionUpdateParams build() {
                return params;
            }
        }
    }
}
