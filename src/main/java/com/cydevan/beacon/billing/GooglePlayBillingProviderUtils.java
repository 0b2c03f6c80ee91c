/*
 * Turns billing library objects into the flat values that GooglePlayBillingListener expects. The
 * catalog step builds one JSON array with an object per in-app product and per subscription, using
 * anonymous-subclass initializers, and passes it as a string. Purchases are reduced to a status
 * ordinal, the first product ID, the token, the raw JSON and the signature. Failed purchases use
 * the same callback with empty strings.
 */
package com.cydevan.beacon.billing;

import android.util.Log;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GooglePlayBillingProviderUtils {
    private static final String TAG = "GPlayBillingUtils";

    /**
     * Calls the listener exactly once: onInitializeSuccess with the serialized array, or
     * onInitializeError if building the JSON throws.
     */
    static void callOnInitialized(
            GooglePlayBillingListener listener, Collection<ProductDetails> inApps, Collection<ProductDetails> subs) {
        try {
            listener.onInitializeSuccess(new JSONArray() {{
                for (final ProductDetails product : inApps) {
                    put(new JSONObject() {{
                        put("storeProductName", product.getProductId());
                        put("localizedTitle", product.getTitle());
                        put("localizedDesc", product.getDescription());

                        // Products without one-time offer details get an entry without any price
                        // keys.
                        final ProductDetails.OneTimePurchaseOfferDetails details = product.getOneTimePurchaseOfferDetails();

                        if (details != null) {
                            put("localizedPrice", details.getFormattedPrice());
                            put("currencyCode", details.getPriceCurrencyCode());
                            put("priceAmountMicros", details.getPriceAmountMicros());
                        }
                    }});
                }

                for (final ProductDetails product : subs) {
                    put(new JSONObject() {{
                        put("storeProductName", product.getProductId());
                        put("localizedTitle", product.getTitle());
                        put("localizedDesc", product.getDescription());

                        final List<ProductDetails.SubscriptionOfferDetails> offerDetails = product.getSubscriptionOfferDetails();

                        if (offerDetails != null) {
                            // Only the first offer and its first pricing phase describe the
                            // subscription price.
                            final ProductDetails.SubscriptionOfferDetails details = offerDetails.get(0);

                            if (details != null) {
                                final ProductDetails.PricingPhase pricingPhase = details.getPricingPhases().getPricingPhaseList().get(0);

                                if (pricingPhase != null) {
                                    put("localizedPrice", pricingPhase.getFormattedPrice());
                                    put("currencyCode", pricingPhase.getPriceCurrencyCode());
                                    put("priceAmountMicros", pricingPhase.getPriceAmountMicros());

                                    // Example: "P1M" has length 3 and ends in 'M', giving unit
                                    // "Month", and substring(1, 2) is "1", giving 1 unit; "P1Y"
                                    // gives "Year" and 1.
                                    String period = pricingPhase.getBillingPeriod(); // ISO 8601 duration format

                                    if (!period.isEmpty()) {
                                        if (period.length() <= 2) {
                                            // A null value passed to JSONObject.put removes the
                                            // key, so the unit is left out rather than stored as
                                            // null.
                                            put("subsPeriodUnit", null);
                                        } else {
                                            switch (period.charAt(period.length() - 1)) {
                                                case 'D': put("subsPeriodUnit", "Day"); break;
                                                case 'W': put("subsPeriodUnit", "Week"); break;
                                                case 'M': put("subsPeriodUnit", "Month"); break;
                                                case 'Y': put("subsPeriodUnit", "Year"); break;
                                                default:  put("subsPeriodUnit", null);
                                            }
                                        }

                                        // Compound periods fail to parse and fall back to 0; for
                                        // example "P1Y2M" yields the digits "1Y2", while its unit
                                        // still comes out as "Month".
                                        try {
                                            put("subsPeriodNUnits",
                                                    Integer.parseInt(period.substring(1, period.length() - 1)));

                                        } catch (Exception n) {
                                            put("subsPeriodNUnits", 0);
                                        }
                                    }
                                }
                            }
                        }
                    }});
                }
            }}.toString()); // serializes the [JSON] to a JSON-compatible string
        } catch (JSONException e) {
            // Reports the error instead of success, so the caller still gets exactly one callback.
            Log.e(TAG, "Failed to serialize JSON from catalog", e);
            listener.onInitializeError("Failed to initialize catalog: \"" + e.getMessage() + "\"");
        }
    }

    static void callOnPurchase(GooglePlayBillingListener listener, Purchase purchase, PurchaseStatus status) {
        // A purchase still awaiting payment is reported as PENDING, whatever status the caller
        // passed in.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
            status = PurchaseStatus.PENDING;

        // Only the first product of the purchase is reported, and the status crosses the boundary
        // as its ordinal.
        listener.onPurchase(status.getOrdinal(),
                purchase.getProducts().get(0),
                purchase.getPurchaseToken(),
                purchase.getOriginalJson(),
                purchase.getSignature());
    }

    static void callOnPurchaseFailed(GooglePlayBillingListener listener, String id, PurchaseStatus status) {
        // Uses the purchase callback with empty token, JSON and signature to report a failure; id
        // may itself be empty when no product is known.
        listener.onPurchase(status.getOrdinal(), id, "", "", "");
    }
}
