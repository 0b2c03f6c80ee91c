/*
 * Plain stand-in for the Google Play Billing client, which cannot be had here.
 * Only the members that the plug-in calls. Each object reads one product of the stand-in's
 * catalog (catalog.json beside this class on the class path).
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final JSONObject json;

    ProductDetails(JSONObject json) {
        this.json = json;
    }

    public String getProductId() {
        return json.optString("productId");
    }

    /** BillingClient.ProductType.INAPP or SUBS. */
    public String getProductType() {
        return json.optString("type");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    /** Null for subscriptions, which have no one-time price. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        final JSONObject price = json.optJSONObject("price");
        return price == null ? null : new OneTimePurchaseOfferDetails(price);
    }

    /** Null for in-app products. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        final JSONArray offers = json.optJSONArray("offers");
        if (offers == null)
            return null;
        final ArrayList<SubscriptionOfferDetails> list = new ArrayList<>(offers.length());
        for (int i = 0; i < offers.length(); ++i)
            list.add(new SubscriptionOfferDetails(offers.optJSONObject(i)));
        return list;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }

        /** Millionths of the currency unit. */
        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject json;

        SubscriptionOfferDetails(JSONObject json) {
            this.json = json;
        }

        /** Names this offer in a billing flow. */
        public String getOfferToken() {
            return json.optString("offerToken");
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases(json.optJSONArray("pricingPhases"));
        }
    }

    public static final class PricingPhases {
        private final JSONArray phases;

        PricingPhases(JSONArray phases) {
            this.phases = phases;
        }

        public List<PricingPhase> getPricingPhaseList() {
            final ArrayList<PricingPhase> list = new ArrayList<>(phases.length());
            for (int i = 0; i < phases.length(); ++i)
                list.add(new PricingPhase(phases.optJSONObject(i)));
            return list;
        }
    }

    public static final class PricingPhase {
        private final JSONObject json;

        PricingPhase(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }

        /** Millionths of the currency unit. */
        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        /** ISO 8601 duration, such as P1M or P1Y. */
        public String getBillingPeriod() {
            return json.optString("billingPeriod");
        }
    }
}
