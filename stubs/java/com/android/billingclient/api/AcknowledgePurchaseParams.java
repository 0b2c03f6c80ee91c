/*
 * Plain stand-in for the Google Play Billing client, which cannot be had here.
 * Only the members that the plug-in calls.
 */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String purchaseToken;

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
