/*
 * Plain stand-in for the Google Play Billing client, which cannot be had here.
 * Only the members that the plug-in calls.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
