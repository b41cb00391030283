package com.cynovia.sitibv.dpp.russianews.purchasing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Wraps the platform store: buys a product from an activity, waiting for the store's purchase
 * screen to answer through the activity result, and lists the receipts the store holds. Here the
 * store is the InAppBillingService stand-in (stubs/), which owns nothing and sells nothing.
 */
@Singleton
public class PurchasingService
{
    /**
     * Outcomes of a purchase. A code from the store that is not listed reads as ERROR.
     */
    public enum Response
    {
        OK(0),
        USER_CANCELED(1),
        BILLING_UNAVAILABLE(3),
        ERROR(6),
        ITEM_ALREADY_OWNED(7);

        private final int _code;

        Response(int code)
        {
            _code = code;
        }

        static Response fromCode(int code)
        {
            for (Response response : values())
            {
                if (response._code == code)
                {
                    return response;
                }
            }
            return ERROR;
        }
    }

    /**
     * The answer to one purchase; the receipt is set only when the store completed the purchase.
     */
    public static class PurchaseResponse
    {
        public Response response = null;
        public Receipt receipt = null;
    }

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";
    private static final int REQUEST_CODE = 10001;

    private final InAppBillingService _store;

    /**
     * The purchase waiting for its activity result, and the latch that releases it; both null when
     * none waits. Guarded by this.
     */
    private PurchaseResponse _pendingResponse = null;
    private CountDownLatch _pendingLatch = null;

    @Inject
    public PurchasingService()
    {
        this(new InAppBillingService());
    }

    /**
     * Takes the store to talk to, so that a test can hand in its own.
     */
    PurchasingService(InAppBillingService store)
    {
        _store = store;
    }

    /**
     * Buys the product and blocks until the store answers, so it must not run on the UI thread.
     * The store's purchase screen is started from the given activity, whose onActivityResult or
     * onDestroy ends the wait through handleActivityResult or cancelPurchases.
     */
    public PurchaseResponse purchase(final DpsActivity activity, String productId) throws InterruptedException
    {
        PurchaseResponse result = new PurchaseResponse();
        Bundle buyIntent = _store.getBuyIntent(API_VERSION, activity.getPackageName(), productId, ITEM_TYPE, null);
        result.response = Response.fromCode(buyIntent.getInt(InAppBillingService.RESPONSE_CODE));
        if (result.response != Response.OK)
        {
            DpsLog.w(DpsLogCategory.PURCHASING, "The store did not start the purchase of %s: %s", productId, result.response);
            return result;
        }

        final PendingIntent pendingIntent = buyIntent.getParcelable(InAppBillingService.BUY_INTENT);
        CountDownLatch latch = new CountDownLatch(1);
        synchronized (this)
        {
            // Only one purchase screen can be up at a time; an earlier wait ends as cancelled.
            finishPurchase(Response.USER_CANCELED, null);
            _pendingResponse = result;
            _pendingLatch = latch;
        }
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
                }
                catch (IntentSender.SendIntentException e)
                {
                    DpsLog.e(DpsLogCategory.PURCHASING, e, "Failed to start the store's purchase screen");
                    finishPurchase(Response.ERROR, null);
                }
            }
        });
        latch.await();
        return result;
    }

    /**
     * The receipts of everything the store says this app's user owns, or null if the store cannot
     * tell.
     */
    public List<Receipt> getReceipts()
    {
        Bundle owned = _store.getPurchases(API_VERSION, MainApplication.getAppContext().getPackageName(), ITEM_TYPE, null);
        if (Response.fromCode(owned.getInt(InAppBillingService.RESPONSE_CODE)) != Response.OK)
        {
            return null;
        }

        List<String> purchaseData = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        List<Receipt> receipts = new ArrayList<>();
        for (int i = 0; purchaseData != null && i < purchaseData.size(); i++)
        {
            Receipt receipt = Receipt.fromPurchaseData(purchaseData.get(i), signatures != null && i < signatures.size() ? signatures.get(i) : null);
            if (receipt != null)
            {
                receipts.add(receipt);
            }
        }
        return receipts;
    }

    /**
     * Ends a waiting purchase as cancelled, for example when its activity goes away.
     */
    public synchronized void cancelPurchases()
    {
        finishPurchase(Response.USER_CANCELED, null);
    }

    /**
     * Takes the store's purchase screen result; results for other requests are ignored. A
     * completed purchase carries the store's signed purchase record.
     */
    public synchronized void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_CODE || _pendingResponse == null)
        {
            return;
        }

        Response response = Response.ERROR;
        Receipt receipt = null;
        if (resultCode == Activity.RESULT_CANCELED)
        {
            response = Response.USER_CANCELED;
        }
        else if (data != null)
        {
            // The screen leaves out the code when all went well.
            response = Response.fromCode(data.getIntExtra(InAppBillingService.RESPONSE_CODE, InAppBillingService.BILLING_RESPONSE_RESULT_OK));
            if (response == Response.OK)
            {
                receipt = Receipt.fromPurchaseData(data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA),
                        data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE));
                if (receipt == null)
                {
                    response = Response.ERROR;
                }
            }
        }
        finishPurchase(response, receipt);
    }

    private synchronized void finishPurchase(Response response, Receipt receipt)
    {
        if (_pendingResponse != null)
        {
            _pendingResponse.response = response;
            _pendingResponse.receipt = receipt;
            _pendingLatch.countDown();
            _pendingResponse = null;
            _pendingLatch = null;
        }
    }
}
