/*
 * Turns Google Play Billing Library results into readable labels and builds the parameter objects
 * the billing client takes for querying products and purchases, launching a purchase flow, and
 * acknowledging or consuming a purchase. Every method is static and keeps no state.
 * newBillingFlowParams is built from newProductDetailsParams and newSubscriptionUpdateParams. The
 * offer token and the old purchase token are applied only when the product type is a subscription.
 */
package com.cydevan.beacon.billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

final class GooglePlayBillingUtils
{
    /**
     * Returns a fixed upper-case label for each listed response code. A null result gives "NULL
     * RESPONSE" instead of throwing, and any code not listed falls through to "UNKNOWN REASON".
     */
    static String getResultMessage(BillingResult billingResult)
    {
        if (billingResult == null)
        {
            return "NULL RESPONSE";
        }
        switch (billingResult.getResponseCode())
        {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER ERROR";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE NOT SUPPORTED";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM ALREADY OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM NOT OWNED";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM UNAVAILABLE";
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return "NETWORK ERROR";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE DISCONNECTED";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE UNAVAILABLE";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER CANCELED";
            default:
                return "UNKNOWN REASON";
        }
    }
    
    /**
     * Unlike getResultMessage, this does not check for null, so a null result throws
     * NullPointerException. Only OK counts as success; ITEM_ALREADY_OWNED, for example, returns
     * false.
     */
    static boolean isSuccessful(BillingResult billingResult)
    {
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }
    
    static AcknowledgePurchaseParams newAcknowledgePurchaseParams(String purchaseToken)
    {
        return AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build();
    }
    
    /**
     * The list always holds exactly one product. The old purchase token becomes subscription
     * update params only when the product type is SUBS and the token is non-null. For any other
     * product type, a passed old token is dropped without notice.
     */
    static BillingFlowParams newBillingFlowParams(ProductDetails productDetails, String offerToken, String oldPurchaseToken, String obfuscatedAccountId, boolean isOfferPersonalized)
    {
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>(1);
        productDetailsParamsList.add(newProductDetailsParams(productDetails, offerToken));
        
        final BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .setObfuscatedAccountId(obfuscatedAccountId)
            .setIsOfferPersonalized(isOfferPersonalized);
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType()) && oldPurchaseToken != null)
        {
            builder.setSubscriptionUpdateParams(newSubscriptionUpdateParams(oldPurchaseToken));
        }
        return builder.build();
    }
    
    static ConsumeParams newConsumeParams(String purchaseToken)
    {
        return ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build();
    }
    
    /**
     * The offer token is set only for a subscription product with a non-null token. For other
     * product types it is ignored, so passing one there has no effect.
     */
    static BillingFlowParams.ProductDetailsParams newProductDetailsParams(ProductDetails productDetails, String offerToken)
    {
        final BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails);
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType()) && offerToken != null)
        {
            builder.setOfferToken(offerToken);
        }
        return builder.build();
    }
    
    /**
     * Creates one Product entry per id, and all entries share the same productType; ["a", "b"]
     * with SUBS gives two SUBS entries. skuList must be non-null because its size is read first to
     * presize the list.
     */
    static QueryProductDetailsParams newQueryProductDetailsParams(List<String> skuList, String productType)
    {
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>(skuList.size());
        for (String productId : skuList)
        {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());
        }
        
        return QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build();
    }
    
    /**
     * Each set of params covers a single product type, so in-app and subscription purchases need
     * separate queries.
     */
    static QueryPurchasesParams newQueryPurchasesParams(String productType)
    {
        return QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build();
    }
    
    /**
     * The old purchase token names the existing subscription that the new purchase flow replaces.
     */
    static BillingFlowParams.SubscriptionUpdateParams newSubscriptionUpdateParams(String oldPurchaseToken)
    {
        return BillingFlowParams.SubscriptionUpdateParams.newBuilder()
            .setOldPurchaseToken(oldPurchaseToken)
            .build();
    }
}
