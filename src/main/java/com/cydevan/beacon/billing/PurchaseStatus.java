package com.cydevan.beacon.billing;

/**
 * Outcome of a purchase, reported to the game as its ordinal.
 */
public enum PurchaseStatus {
    SUCCEEDED,
    CANCELLED,
    FAILED,
    PENDING,
    RESTORED;

    public int getOrdinal() {
        return ordinal();
    }
}
