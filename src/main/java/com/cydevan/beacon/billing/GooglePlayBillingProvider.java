package com.cydevan.beacon.billing;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.cydevan.beacon.Globals;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Wraps a BillingClient. Operations that need a connection are queued until setup finishes.
 * Purchase results are reported through the listener with a PurchaseStatus.
 */
public class GooglePlayBillingProvider implements BillingClientStateListener, PurchasesUpdatedListener {

    private static final String TAG = "GPlayBillingProvider";

    private final GooglePlayBillingListener listener;
    private final BillingClient client;

    /**
     * Product IDs whose billing flow was launched, oldest first. These are matched against
     * purchase updates so a failed update can name its product.
     */
    private final ArrayDeque<String> pending;
    /**
     * Purchase tokens seen in an unacknowledged state. acknowledgePurchase refuses any token not
     * in this set.
     */
    private final HashSet<String> unAcknowledged;
    private final HashMap<String, ProductDetails> inAppsDetails;
    private final HashMap<String, ProductDetails> subsDetails;
    /**
     * Pairs of (run, fail) actions waiting for a connection. first runs after successful setup;
     * second runs on setup failure or disconnect.
     */
    private final ArrayDeque<Pair<Runnable, Runnable>> operations;

    public GooglePlayBillingProvider(GooglePlayBillingListener listener) {
        this.pending = new ArrayDeque<>();
        this.unAcknowledged = new HashSet<>();
        this.inAppsDetails = new HashMap<>();
        this.subsDetails = new HashMap<>();
        this.operations = new ArrayDeque<>();
        this.listener = listener;
        // Pending purchases are enabled, so updates can arrive in the PENDING state;
        // callOnPurchase reports those as PENDING.
        this.client = BillingClient.newBuilder(Globals.getActivity())
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    /**
     * Runs the failure action of every queued operation and empties the queue.
     * All schedules are executed on the UI thread.
     */
    private void failAllOperations() {
        Globals.getActivity().runOnUiThread(() -> {
            // The queue is drained, so a later connection never replays operations that were
            // already failed.
            while (!operations.isEmpty())
                operations.pop().second.run();
        });
    }

    /**
     * Queries the Google Play billing client for the product details of the given
     * product IDs and of the given product type.
     * @param ids The product IDs to be queried.
     * @param productType The type of the products to retrieve information about. Can be "inapp" or "subs".
     * @param onSuccess The action that is run on successful product query. The [ProductDetails] list is passed to the action as a parameter.
     * @param onError The action that is run if there is an error during product query. The [BillingResult] is passed to the action as a parameter, but can be NULL.
     * @note All schedules are executed on the UI thread.
     */
    private void queryProductDetails(@Nullable String[] ids, @NonNull String productType, @NonNull Consumer<List<ProductDetails>> onSuccess, @NonNull Consumer<BillingResult> onError) {
        // An empty or null ID list succeeds with an empty list without calling the client. This
        // lets initialize continue when only one product type is given.
        if (ids == null || ids.length == 0) {
            Log.w(TAG, "Catalog: Attempted to query product details without providing any products");
            onSuccess.accept(new ArrayList<>());
        } else {
            ArrayList<String> productIDs = new ArrayList<>(ids.length);
            for (String id : ids) {
                // Null and empty IDs are dropped. If every ID is dropped, the query is still sent
                // with an empty list.
                if (id != null && !id.isEmpty())
                    productIDs.add(id);
            }

            scheduleOperation(() -> client.queryProductDetailsAsync(
                    GooglePlayBillingUtils.newQueryProductDetailsParams(productIDs, productType),
                    (code, details) -> {
                        if (GooglePlayBillingUtils.isSuccessful(code))
                            onSuccess.accept(details);
                        else
                            onError.accept(code);
                    }), () -> {
                        Log.e(TAG, "Catalog: Failed scheduled querying of product details");
                        onError.accept(null);
                    });
        }
    }

    /**
     * Schedules an operation to be run on the UI thread. If the billing client is ready for use, [onRun] will be executed immediately.
     * Otherwise, the [onRun] is queued to be executed when the Google Play billing client successfully connects.
     * In case of a connection error, the [onFail] action of every queued operation is run.
     * @param onRun The action to run.
     * @param onFail The action to run in the event of a Google Play billing client connection error.
     * @note All schedules are executed on the UI thread.
     */
    private void scheduleOperation(Runnable onRun, Runnable onFail) {
        Globals.getActivity().runOnUiThread(() -> {
            // When the client is not ready, each call queues its pair and calls startConnection
            // again. Queued operations run in scheduling order once setup succeeds.
            if (client.isReady())
                onRun.run();
            else {
                Log.i(TAG, "Operations queue: Scheduling operation to run after billing client connection");
                operations.add(new Pair<>(onRun, onFail));
                client.startConnection(this);
            }
        });
    }

    /**
     * Acknowledges a purchase made from the current internal user, using the provided acknowledgement token.
     * @param token The acknowledgement token received during a purchase or purchase restoration procedure.
     */
    public void acknowledgePurchase(final String token) {
        // Only tokens recorded by onPurchasesUpdated or restorePurchases are accepted. A token
        // whose acknowledgement fails stays in the set and can be tried again.
        if (token == null || token.isEmpty() || !unAcknowledged.contains(token)) {
            Log.e(TAG, "Purchase: Attempted to acknowledge a purchase with a null, empty or already acknowledged token");
            return;
        }

        scheduleOperation(() -> client.acknowledgePurchase(
                GooglePlayBillingUtils.newAcknowledgePurchaseParams(token), (code) -> {
                    if (GooglePlayBillingUtils.isSuccessful(code))
                        unAcknowledged.remove(token);
        }), () -> Log.e(TAG, "Purchase: Failed scheduled purchase acknowledgement of token \"" + token + "\""));
    }

    /**
     * Consumes the products associated with the provided purchase token.
     * @param token The purchase token received during a purchase or purchase restoration to be consumed.
     */
    public void consumePurchase(final String token) {
        if (token == null || token.isEmpty()) {
            Log.e(TAG, "Purchase: Attempted to consume a null or empty token");
            return;
        }

        scheduleOperation(() -> {
            try {
                // The token is removed from unAcknowledged whatever the result code. After any
                // consume attempt completes, the token can no longer be acknowledged.
                client.consumeAsync(GooglePlayBillingUtils.newConsumeParams(token), (code, value) -> unAcknowledged.remove(token));
            } catch (Exception e) {
                Log.e(TAG, "Purchase: Failed to consume token \"" + token + "\"", e);
            }
        }, () -> Log.e(TAG, "Purchase: Failed scheduled consumption of token \"" + token + "\""));
    }

    /**
     * Disposes the Google Play billing client if it is connected.
     */
    public void dispose() {
        Log.i(TAG, "Disposing Google Play billing provider");
        // The connection is ended only when ready. Operations still queued are neither run nor
        // failed here.
        if (client.isReady()) {
            client.endConnection();
        }
    }

    /**
     * Fetches all the catalog and subscription information for the products with the provided IDs.
     * If both IDs arrays are null or empty, an initialization error is reported to the listener.
     * @param ids In-app purchase product IDs. Can be null or empty.
     * @param subsIds Subscription product IDs. Can be null or empty.
     * @note This method must be called before making any purchases or retrieving product details for any operation.
     */
    public void initialize(final String[] ids, final String[] subsIds) {
        if ((ids == null || ids.length == 0) && (subsIds == null || subsIds.length == 0)) {
            Log.e(TAG, "Catalog: Attempted to initialize billing provider without any products");
            listener.onInitializeError("No products provided.");
            return;
        }

        // Cleared first, so a repeated initialize reports only the products returned by this call.
        inAppsDetails.clear();
        subsDetails.clear();

        // Subscriptions are queried only after in-app details succeed. A failure at any stage
        // calls onInitializeError and skips onInitialized. Example: ids {"a"}, subsIds null gives
        // one in-app query, then an empty subscription success, and onInitialized with one
        // product.
        scheduleOperation(() -> queryProductDetails(ids, BillingClient.ProductType.INAPP, (inApps) -> {
            for (ProductDetails details : inApps)
                inAppsDetails.put(details.getProductId(), details);

            queryProductDetails(subsIds, BillingClient.ProductType.SUBS, (subs) -> {
                for (ProductDetails details : subs)
                    subsDetails.put(details.getProductId(), details);

                    Log.i(TAG, "Catalog: Successfully initialized billing provider");
                    GooglePlayBillingProviderUtils.callOnInitialized(listener, inAppsDetails.values(), subsDetails.values());
            }, (code) -> {
                Log.e(TAG, "Catalog: Failed to query product details: \"" + GooglePlayBillingUtils.getResultMessage(code) + "\"");
                listener.onInitializeError("Failed to query product details: \"" + GooglePlayBillingUtils.getResultMessage(code) + "\"");
            });

        }, (code) -> {
            Log.e(TAG, "Catalog: Failed to query product details: \"" + GooglePlayBillingUtils.getResultMessage(code) + "\"");
            listener.onInitializeError("Failed to query product details: \"" + GooglePlayBillingUtils.getResultMessage(code) + "\"");
        }), () -> {
            Log.e(TAG, "Catalog: Failed scheduled initialization of billing provider");
            listener.onInitializeError("Error during billing client operations");
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.i(TAG, "Disconnected from billing client");
        // Operations queued at disconnect get their failure actions and are not retried after a
        // reconnect.
        failAllOperations();
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult result) {
        if (!GooglePlayBillingUtils.isSuccessful(result)) {
            Log.e(TAG, "Billing client: Failed to connect: \"" + GooglePlayBillingUtils.getResultMessage(result) + "\"");
            failAllOperations();
            return;
        }

        Log.i(TAG, "Billing client: Successfully connected");

        if (GooglePlayBillingUtils.isSuccessful(client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS))) {
            Globals.getActivity().runOnUiThread(() -> {
                // After successful setup, queued run actions execute oldest first on the UI
                // thread.
                while (!operations.isEmpty())
                    operations.pop().first.run();
            });
        } else {
            Log.e(TAG, "Billing client: Product details are NOT a supported feature");
            failAllOperations();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> purchases) {

        Log.i(TAG, "Purchase update: Received \"" + GooglePlayBillingUtils.getResultMessage(result) + "\"");

        PurchaseStatus status;
        // OK maps to SUCCEEDED, USER_CANCELED to CANCELLED, and every other code to FAILED.
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK: {
                status = PurchaseStatus.SUCCEEDED;
                break;
            }
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                status = PurchaseStatus.CANCELLED;
                break;
            }
            default: {
                status = PurchaseStatus.FAILED;
            }
        }

        // An update without purchases is charged to the oldest pending flow. If nothing is
        // pending, the failure is reported with an empty product ID.
        if (purchases == null || purchases.isEmpty()) {
            if (!pending.isEmpty()) {
                Log.e(TAG, "Purchase update: Failed to purchase \"" + pending.peek() + "\"");
                GooglePlayBillingProviderUtils.callOnPurchaseFailed(listener, pending.remove(), status);
            } else {
                Log.e(TAG, "Purchase update: No pending purchase was found in the queue");
                GooglePlayBillingProviderUtils.callOnPurchaseFailed(listener, "", status);
            }
        } else {
            for (Purchase purchase : purchases) {
                if (!purchase.isAcknowledged())
                    unAcknowledged.add(purchase.getPurchaseToken());

                // Only the head of pending is compared, against the purchase's first product.
                // Purchases of other products leave the queue unchanged.
                if (!pending.isEmpty() && pending.peek().equals(purchase.getProducts().get(0)))
                    pending.remove();

                // callOnPurchase overrides the status with PENDING when the purchase itself is
                // pending.
                GooglePlayBillingProviderUtils.callOnPurchase(listener, purchase, status);
            }
        }
    }

    /**
     * Queues the purchases recorded by Google Play for this specific user account.
     * The relative callbacks respond asynchronously, not necessarily in the order the requests were made.
     */
    public void restorePurchases() {
        // In-app purchases are queried first, and the subscription query starts from inside that
        // callback. Every restored purchase is reported as RESTORED unless pending.
        scheduleOperation(() -> client.queryPurchasesAsync(
                GooglePlayBillingUtils.newQueryPurchasesParams(BillingClient.ProductType.INAPP),
                (code, purchases) -> {
                    if (!GooglePlayBillingUtils.isSuccessful(code)) {
                        Log.e(TAG, "Purchase: Failed to restore in-app purchases: \"" + GooglePlayBillingUtils.getResultMessage(code) + "\"");
                        listener.onRestoreError();
                    }

                    for (Purchase purchase : purchases) {
                        if (!purchase.isAcknowledged())
                            unAcknowledged.add(purchase.getPurchaseToken());

                        GooglePlayBillingProviderUtils.callOnPurchase(listener, purchase, PurchaseStatus.RESTORED);
                    }

                    client.queryPurchasesAsync(GooglePlayBillingUtils.newQueryPurchasesParams(BillingClient.ProductType.SUBS),
                            (subsCode, subsPurchases) -> {
                                if (!GooglePlayBillingUtils.isSuccessful(subsCode)) {
                                    Log.e(TAG, "Purchase: Failed to restore subscription purchases: \"" + GooglePlayBillingUtils.getResultMessage(subsCode) + "\"");
                                    listener.onRestoreError();
                                }

                                for (Purchase purchase : subsPurchases) {
                                    if (!purchase.isAcknowledged())
                                        unAcknowledged.add(purchase.getPurchaseToken());

                                    GooglePlayBillingProviderUtils.callOnPurchase(listener, purchase, PurchaseStatus.RESTORED);
                                }

                                Log.i(TAG, "Purchase: Successfully restored purchases");
                                listener.onRestoreSuccess();
                            });
                }), () -> {
                    Log.e(TAG, "Purchase: Failed scheduled restoration of purchases");
                    listener.onRestoreError();
        });

    }

    /**
     * Launches a purchase flow for the product with the specified ID.
     * Connecting to the billing client is implicit.
     * If no product details are available for the passed ID, an error callback is fired.
     * @param id The ID of the product to be purchased.
     * @param obfuscatedAccountId An optional obfuscated account identifier that will be passed to the Google Play billing client.
     * @param isOfferPersonalized Whether the price is personalized, passed on to the billing flow parameters.
     */
    public void startPurchase(final String id, final String obfuscatedAccountId, final boolean isOfferPersonalized) {
        if (id == null) {
            Log.e(TAG, "Purchase: Error purchasing null product");
            GooglePlayBillingProviderUtils.callOnPurchaseFailed(listener, "", PurchaseStatus.FAILED);
            return;
        }

        // When an ID exists in both maps, the in-app details are used.
        final ProductDetails product = (inAppsDetails.containsKey(id) ? inAppsDetails : subsDetails).get(id);

        // Details exist only for IDs fetched by a successful initialize.
        if (product == null) {
            Log.e(TAG, "Purchase: Error purchasing \"" + id + "\": Product details not available");
            GooglePlayBillingProviderUtils.callOnPurchaseFailed(listener, id, PurchaseStatus.FAILED);
            return;
        }

        if (product.getProductType().equals(BillingClient.ProductType.SUBS)) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = product.getSubscriptionOfferDetails();

            if (offerDetails == null) {
                Log.e(TAG, "Purchase: Error purchasing \"" + id + "\": Subscription product returned null offer details");
                GooglePlayBillingProviderUtils.callOnPurchaseFailed(listener, id, PurchaseStatus.FAILED);
            } else {
                // Only the first subscription offer is used.
                final ProductDetails.SubscriptionOfferDetails offerDetailsItem = offerDetails.get(0);
                final String offerToken = offerDetailsItem == null ? null : offerDetailsItem.getOfferToken();

                scheduleOperation(() -> client.queryPurchasesAsync(GooglePlayBillingUtils.newQueryPurchasesParams(BillingClient.ProductType.SUBS),
                        (code, responses) -> {
                            if (!GooglePlayBillingUtils.isSuccessful(code)) {
                                Log.e(TAG, "Purchase: Error purchasing \"" + id + "\": Failed to query subscriptions: \"" + GooglePlayBillingUtils.getResultMessage(code) + "\"");
                                GooglePlayBillingProviderUtils.callOnPurchaseFailed(listener, id, PurchaseStatus.FAILED);
                                return;
                            }

                            String oldSub = null;
                            for (Purchase item : responses) {
                                // Finds the first purchased subscription to a different product.
                                // Its token is passed as the old token of the new billing flow.
                                if (!item.getProducts().contains(id) && item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    oldSub = item.getPurchaseToken();
                                    break;
                                }
                            }

                            final String oldToken = oldSub;

                            Globals.getActivity().runOnUiThread(() -> {
                                Log.i(TAG, "Purchase: Starting purchase flow");
                                // The ID is queued right before launching, so the resulting
                                // onPurchasesUpdated can match it.
                                pending.add(id);
                                client.launchBillingFlow(Globals.getActivity(), GooglePlayBillingUtils
                                        .newBillingFlowParams(product, offerToken, oldToken, obfuscatedAccountId, isOfferPersonalized));
                            });
                        }), () -> {
                            Log.e(TAG, "Purchase: Failed scheduled launch of subscription billing flow");
                            GooglePlayBillingProviderUtils.callOnPurchaseFailed(listener, id, PurchaseStatus.FAILED);
                        });
            }
        } else { // in-app products have no offer token and no previous subscription
            // In-app products skip the subscription query, and this launch is not routed through
            // scheduleOperation.
            Globals.getActivity().runOnUiThread(() -> {
                Log.i(TAG, "Purchase: Starting purchase flow");
                pending.add(id);
                client.launchBillingFlow(Globals.getActivity(), GooglePlayBillingUtils
                        .newBillingFlowParams(product, null, null, obfuscatedAccountId, isOfferPersonalized));
            });
        }
    }
}
