/*
 * Stand-in for the Google Play Store's in-app billing service (billing API version 3), which the
 * app would reach by binding to the Play Store. This machine has no Play Store, so this stand-in
 * answers as a store without a billing account: it holds no purchases, and it refuses every buy
 * request as billing unavailable, so nothing is ever bought through it. Its answers are bundles
 * under the service's keys. Only PurchasingService calls it; a test may subclass it.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingService
{
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /**
     * Answers RESPONSE_CODE, and with an OK code a BUY_INTENT (PendingIntent) that starts the
     * store's purchase screen. Without a billing account there is no purchase screen to start.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return answer;
    }

    /**
     * Answers RESPONSE_CODE and the owned items as two parallel lists: purchase data (JSON) and
     * signatures. Nothing is owned here.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>());
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, new ArrayList<String>());
        return answer;
    }
}
