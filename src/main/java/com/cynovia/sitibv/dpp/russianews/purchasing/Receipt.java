package com.cynovia.sitibv.dpp.russianews.purchasing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proof of one store purchase, as the store signed it. EntitlementService hands the purchase data
 * and signature to the entitlement server, which checks them and grants the entitlement.
 */
public class Receipt
{
    public final String productId;
    /**
     * The store's purchase record (JSON), passed on unchanged because the signature covers it.
     */
    public final String purchaseData;
    public final String signature;

    private Receipt(String productId, String purchaseData, String signature)
    {
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    /**
     * Reads the product id out of the store's purchase record; a missing record, or one that is not
     * JSON or has no product id, gives null.
     */
    static Receipt fromPurchaseData(String purchaseData, String signature)
    {
        if (purchaseData == null)
        {
            return null;
        }
        try
        {
            String productId = new JSONObject(purchaseData).optString("productId", null);
            return productId == null ? null : new Receipt(productId, purchaseData, signature);
        }
        catch (JSONException e)
        {
            return null;
        }
    }
}
