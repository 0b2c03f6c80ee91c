package com.cydevan.beacon.billing;

/**
 * Implemented by the game and handed to GooglePlayBillingProvider.
 */
public interface GooglePlayBillingListener {
    /**
     * @param catalogJson JSON array of the products found, in-app products first.
     */
    void onInitializeSuccess(String catalogJson);
    void onInitializeError(String message);
    /**
     * @param status The ordinal of a PurchaseStatus.
     */
    void onPurchase(int status, String productId, String token, String originalJson, String signature);
    void onRestoreSuccess();
    void onRestoreError();
}
