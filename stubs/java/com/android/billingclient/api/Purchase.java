/*
 * Plain stand-in for the Google Play Billing client, which cannot be had here.
 * Only the members that the plug-in calls. A purchase that BillingClient made in a billing flow
 * and keeps until it is consumed or replaced.
 */
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String productId;
    private final String purchaseToken;
    private final String obfuscatedAccountId;
    private final int purchaseState;
    private boolean acknowledged;

    Purchase(String productId, String obfuscatedAccountId, int purchaseState) {
        this.productId = productId;
        this.purchaseToken = UUID.randomUUID().toString();
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.purchaseState = purchaseState;
    }

    void acknowledge() {
        acknowledged = true;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /** PurchaseState.PURCHASED or PENDING. */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        try {
            // A null account id leaves its key out.
            return new JSONObject()
                    .put("productId", productId)
                    .put("purchaseToken", purchaseToken)
                    .put("purchaseState", purchaseState)
                    .put("obfuscatedAccountId", obfuscatedAccountId)
                    .put("acknowledged", acknowledged)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Play signs the JSON with the app's key; with no key here, a SHA-256 digest of it stands in. */
    public String getSignature() {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(getOriginalJson().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
