/*
 * Exercises the billing provider end to end against the test BillingClient. Each test initializes
 * a fixed list of in-app and subscription ids and sets how the next billing flow ends with
 * BillingClient.setNextPurchaseState, then checks what reached the Game listener. The client
 * answers on the main looper, so every helper calls TestHost.idle before reading results.
 */
package com.cydevan.beacon.billing;

import static com.android.billingclient.api.Purchase.PurchaseState.PENDING;
import static com.android.billingclient.api.Purchase.PurchaseState.PURCHASED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.cydevan.beacon.TestHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingProviderTest {
    /** The game's side: one line per call, and the last catalog or purchase. */
    static class Game implements GooglePlayBillingListener {
        /**
         * One entry per callback, in arrival order; a purchase reads as its PurchaseStatus name
         * and product id, for example "SUCCEEDED coins_100".
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Each keeps only the last value seen: json is the catalog after initialization but a
         * purchase's JSON after any onPurchase, including those a restore sends.
         */
        String json, token, signature;

        public void onInitializeSuccess(String catalogJson) { json = catalogJson; calls.add("initialized"); }
        public void onInitializeError(String message) { calls.add("error " + message); }
        public void onPurchase(int status, String productId, String token, String originalJson, String signature) {
            calls.add(PurchaseStatus.values()[status] + " " + productId);
            this.token = token; json = originalJson; this.signature = signature;
        }
        public void onRestoreSuccess() { calls.add("restored"); }
        public void onRestoreError() { calls.add("restore error"); }
    }

    private final Game game = new Game();
    private GooglePlayBillingProvider provider;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        provider = new GooglePlayBillingProvider(game);
    }

    private void initialize() {
        // Five ids in all; "gone" has no product behind it, which lets tests check both the absent
        // catalog entry and a FAILED purchase.
        provider.initialize(new String[] {"coins_100", "remove_ads", "gone"}, new String[] {"vip_quarter", "vip_year"});
        TestHost.idle();
    }

    /** The game's purchase call; returns the last call the game got. */
    private String buy(String id) {
        provider.startPurchase(id, "account-42", false);
        TestHost.idle();
        return game.calls.get(game.calls.size() - 1);
    }

    private List<String> restore() {
        // Clearing first means the returned list holds only the restore's callbacks, not those of
        // earlier purchases.
        game.calls.clear();
        provider.restorePurchases();
        TestHost.idle();
        return game.calls;
    }

    private static String fields(JSONObject product, String... keys) {
        StringBuilder s = new StringBuilder();
        // opt gives null for an absent key and append writes it as "null", so a missing field
        // shows as "null|", as with subsPeriodUnit for coins_100.
        for (String key : keys) s.append(product.opt(key)).append('|');
        return s.toString();
    }

    // One test per job

    @Test
    public void initializeReportsCatalog() throws Exception {
        initialize();
        JSONArray catalog = new JSONArray(game.json);
        HashMap<String, JSONObject> byId = new HashMap<>();
        for (int i = 0; i < catalog.length(); i++)
            byId.put(catalog.getJSONObject(i).getString("storeProductName"), catalog.getJSONObject(i));
        assertEquals(4, catalog.length()); // "gone" is not in the store
        // With two in-app products and two subscriptions, index 1 is the last in-app entry and
        // index 2 the first subscription, so these two checks fix the boundary between the groups.
        assertFalse(catalog.getJSONObject(1).has("subsPeriodUnit")); // in-app products first
        assertTrue(catalog.getJSONObject(2).has("subsPeriodUnit"));
        // priceAmountMicros is the price in millionths: 0.99 × 1,000,000 = 990000.
        assertEquals("100 Coins|A pouch of 100 coins.|$0.99|USD|990000|null|",
                fields(byId.get("coins_100"), "localizedTitle", "localizedDesc", "localizedPrice", "currencyCode", "priceAmountMicros", "subsPeriodUnit"));
        // A subscription period comes as a unit and a count, here Month with 3, while vip_year
        // below gives Year with 1.
        assertEquals("VIP Quarterly|€7.99|EUR|7990000|Month|3|",
                fields(byId.get("vip_quarter"), "localizedTitle", "localizedPrice", "currencyCode", "priceAmountMicros", "subsPeriodUnit", "subsPeriodNUnits"));
        assertEquals("Year|1|", fields(byId.get("vip_year"), "subsPeriodUnit", "subsPeriodNUnits"));
    }

    @Test
    public void purchasePaidCarriesAccountId() {
        initialize();
        // The state holds for one billing flow only, so every paid purchase in these tests sets it
        // again first.
        BillingClient.setNextPurchaseState(PURCHASED);
        assertEquals("SUCCEEDED coins_100", buy("coins_100"));
        assertTrue(game.json.contains("\"purchaseToken\":\"" + game.token + "\""));
        assertTrue(game.json.contains("\"obfuscatedAccountId\":\"account-42\""));
        assertTrue(game.signature.length() > 0);
    }

    @Test
    public void restoreReportsOwnedInAppsAndSubscriptions() {
        initialize();
        BillingClient.setNextPurchaseState(PURCHASED);
        buy("coins_100");
        BillingClient.setNextPurchaseState(PURCHASED);
        buy("vip_year");
        // In-app purchases are reported before subscriptions, and a single "restored" closes the
        // run.
        assertEquals(List.of("RESTORED coins_100", "RESTORED vip_year", "restored"), restore());
    }

    @Test
    public void acknowledgeMarksPurchase() {
        initialize();
        BillingClient.setNextPurchaseState(PURCHASED);
        buy("coins_100");
        provider.acknowledgePurchase(game.token);
        TestHost.idle();
        restore();
        // game.json now holds the JSON of the last purchase restored, here coins_100, the only one
        // owned.
        assertTrue(game.json.contains("\"acknowledged\":true"));
    }

    @Test
    public void consumeRemovesPurchase() {
        initialize();
        BillingClient.setNextPurchaseState(PURCHASED);
        buy("coins_100");
        provider.consumePurchase(game.token);
        TestHost.idle();
        // A consumed purchase is gone from the client, so the restore reports no purchase, only
        // its closing "restored".
        assertEquals(List.of("restored"), restore());
    }

    @Test
    public void disposeEndsConnection() {
        initialize();
        provider.dispose();
        // After dispose the client is no longer connected, so the purchase ends FAILED rather than
        // CANCELLED.
        assertEquals("FAILED coins_100", buy("coins_100"));
    }

    // Branches

    @Test
    public void initializeWithoutProductsFails() {
        provider.initialize(null, new String[0]);
        // No TestHost.idle here: the missing product list is reported at once, without waiting for
        // the looper.
        assertEquals(List.of("error No products provided."), game.calls);
    }

    @Test
    public void workWaitsForConnectionThenRunsInOrder() {
        provider.initialize(new String[] {"coins_100"}, null);
        provider.restorePurchases();
        // Both calls wait until the connection answers on the looper; after idling they finish in
        // the order they were made.
        assertTrue(game.calls.isEmpty());
        TestHost.idle();
        assertEquals(List.of("initialized", "restored"), game.calls);
    }

    @Test
    public void purchaseUnpaidPendingOrUnknown() {
        initialize();
        // With no state set the flow ends unpaid, so the game gets CANCELLED and an empty token.
        assertEquals("CANCELLED coins_100", buy("coins_100"));
        assertEquals("", game.token);
        BillingClient.setNextPurchaseState(PENDING);
        assertEquals("PENDING remove_ads", buy("remove_ads"));
        assertEquals("FAILED gone", buy("gone"));
    }

    @Test
    public void subscriptionReplacesOwnedOne() {
        initialize();
        BillingClient.setNextPurchaseState(PURCHASED);
        buy("vip_quarter");
        BillingClient.setNextPurchaseState(PURCHASED);
        assertEquals("SUCCEEDED vip_year", buy("vip_year"));
        // The year plan took the quarter plan's place, so only vip_year is still owned.
        assertEquals(List.of("RESTORED vip_year", "restored"), restore());
    }

    @Test
    public void acknowledgeIgnoresUnknownToken() {
        initialize();
        BillingClient.setNextPurchaseState(PURCHASED);
        buy("coins_100");
        provider.acknowledgePurchase("unknown");
        TestHost.idle();
        restore();
        // An unknown token matches no purchase, so coins_100 stays unacknowledged.
        assertTrue(game.json.contains("\"acknowledged\":false"));
    }
}
