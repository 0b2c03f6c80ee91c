/*
 * Plain stand-in for the Google Play Billing client, which cannot be had here.
 * Only the members that the plug-in calls. Products come from catalog.json beside this class on
 * the class path; purchases are kept in this client per product type. A billing flow ends unpaid
 * (USER_CANCELED, no purchase) unless a test has set the next answer with setNextPurchaseState.
 * Every answer is posted to the main looper, as the Play service answers later.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    /** Product details is the only feature this stand-in has. */
    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
    }

    /** 0 (unpaid) or the Purchase.PurchaseState of the next billing flow's purchase. */
    private static int s_nextPurchaseState;

    private final Handler handler;
    private final PurchasesUpdatedListener listener;
    private final HashMap<String, List<Purchase>> purchases = new HashMap<>();
    private JSONArray catalog;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
        purchases.put(ProductType.INAPP, new ArrayList<>());
        purchases.put(ProductType.SUBS, new ArrayList<>());
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * For tests only: the next billing flow ends with a purchase in this state
     * (Purchase.PurchaseState.PURCHASED or PENDING) instead of unpaid. It holds for one flow.
     */
    public static void setNextPurchaseState(int purchaseState) {
        s_nextPurchaseState = purchaseState;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup here always succeeds with OK on the next looper turn, and
        // onBillingServiceDisconnected is never called; the Play client can fail setup or lose the
        // service.
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.PRODUCT_DETAILS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        final BillingResult result = result(BillingResponseCode.OK);
        final ArrayList<ProductDetails> found = new ArrayList<>();
        if (ready) {
            final JSONArray products = catalog();
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                for (int i = 0; i < products.length(); ++i) {
                    final ProductDetails details = new ProductDetails(products.optJSONObject(i));
                    if (details.getProductId().equals(wanted.productId) && details.getProductType().equals(wanted.productType))
                        found.add(details);
                }
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(result, found));
    }

    /**
     * The answer comes through the PurchasesUpdatedListener. The activity would host Play's
     * purchase screen; there is none here. A new subscription replaces the one named by the
     * flow's SubscriptionUpdateParams.
     */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Returns nothing here, while Play Billing's launchBillingFlow returns a BillingResult at
        // once; here every outcome, including DEVELOPER_ERROR and disconnection, arrives only
        // through the PurchasesUpdatedListener.
        final int purchaseState = s_nextPurchaseState;
        s_nextPurchaseState = 0;

        final BillingFlowParams.ProductDetailsParams product = params.productDetailsParamsList.get(0);
        final String type = product.productDetails.getProductType();
        BillingResult result = result(BillingResponseCode.USER_CANCELED);
        List<Purchase> bought = null;

        if (ready && ProductType.SUBS.equals(type) && !hasOffer(product)) {
            result = new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        } else if (ready && purchaseState != 0) {
            // Nothing here stops a second purchase of an in-app product that is already owned and
            // not consumed; Play Billing answers ITEM_ALREADY_OWNED instead.
            final List<Purchase> kept = purchases.get(type);
            if (params.subscriptionUpdateParams != null)
                kept.remove(find(params.subscriptionUpdateParams.oldPurchaseToken));
            final Purchase purchase = new Purchase(product.productDetails.getProductId(), params.obfuscatedAccountId, purchaseState);
            kept.add(purchase);
            result = new BillingResult(BillingResponseCode.OK);
            bought = Collections.singletonList(purchase);
        }

        final BillingResult answer = result;
        final List<Purchase> answered = bought;
        handler.post(() -> listener.onPurchasesUpdated(answer, answered));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        final BillingResult result = result(BillingResponseCode.OK);
        final List<Purchase> found = ready ? new ArrayList<>(purchases.get(params.productType)) : new ArrayList<>();
        handler.post(() -> responseListener.onQueryPurchasesResponse(result, found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        final Purchase purchase = find(params.purchaseToken);
        final BillingResult result = result(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
        if (isOk(result))
            purchase.acknowledge();
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        final Purchase purchase = find(params.purchaseToken);
        final BillingResult result = result(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
        if (isOk(result)) {
            for (List<Purchase> kept : purchases.values())
                kept.remove(purchase);
        }
        handler.post(() -> responseListener.onConsumeResponse(result, params.purchaseToken));
    }

    /** The given code while connected; SERVICE_DISCONNECTED otherwise. */
    private BillingResult result(int code) {
        return new BillingResult(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static boolean isOk(BillingResult result) {
        return result.getResponseCode() == BillingResponseCode.OK;
    }

    private Purchase find(String purchaseToken) {
        for (List<Purchase> kept : purchases.values()) {
            for (Purchase purchase : kept) {
                if (purchase.getPurchaseToken().equals(purchaseToken))
                    return purchase;
            }
        }
        return null;
    }

    /** A subscription is bought through one of its offers. */
    private static boolean hasOffer(BillingFlowParams.ProductDetailsParams product) {
        for (ProductDetails.SubscriptionOfferDetails offer : product.productDetails.getSubscriptionOfferDetails()) {
            if (offer.getOfferToken().equals(product.offerToken))
                return true;
        }
        return false;
    }

    private JSONArray catalog() {
        if (catalog == null) {
            try (InputStream in = BillingClient.class.getResourceAsStream("catalog.json")) {
                catalog = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Billing catalog unreadable", e);
            }
        }
        return catalog;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Play requires both pending purchase support and a listener for purchase updates. */
        public BillingClient build() {
            if (!pendingPurchases || listener == null)
                throw new IllegalArgumentException("Pending purchases and a purchases listener are required");
            return new BillingClient(context, listener);
        }
    }
}
