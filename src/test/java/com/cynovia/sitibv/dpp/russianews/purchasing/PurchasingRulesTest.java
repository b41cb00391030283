package com.cynovia.sitibv.dpp.russianews.purchasing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.cynovia.sitibv.dpp.russianews.placeholder.TestActivity;
import com.cynovia.sitibv.dpp.russianews.utils.DpsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Rules of a purchase through PurchasingService: it waits for the store's purchase screen and ends
 * as that screen answers, and every answer but a completed purchase with a readable record leaves
 * it unpaid. The store here is the billing stand-in made able to sell by this test alone; the app
 * itself is not needed (a plain Application hosts the activity).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchasingRulesTest {

    private static final String PRODUCT = "com.cynovia.russianews.premium";

    /** The store stand-in, made able to sell: it answers a buy request with buyCode and its purchase screen. */
    private static final class SellingStore extends InAppBillingService {
        int buyCode = BILLING_RESPONSE_RESULT_OK;

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt(RESPONSE_CODE, buyCode);
            answer.putParcelable(BUY_INTENT, PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    @Test
    public void purchaseEndsAsTheStoreScreenAnswers() throws Exception {
        SellingStore store = new SellingStore();
        PurchasingService service = new PurchasingService(store);
        DpsActivity activity = Robolectric.buildActivity(TestActivity.class).get();
        ExecutorService buyer = Executors.newCachedThreadPool();

        // an answer to another request is not this purchase's; the person backing out cancels it
        Future<PurchasingService.PurchaseResponse> cancelled = buyer.submit(() -> service.purchase(activity, PRODUCT));
        IntentSenderRequest screen = awaitScreen(activity, null);
        service.handleActivityResult(screen.requestCode + 1, Activity.RESULT_OK, bought("{\"productId\":\"" + PRODUCT + "\"}"));
        service.handleActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
        assertUnpaid(cancelled, PurchasingService.Response.USER_CANCELED);

        // a purchase record without a product id is an error
        Future<PurchasingService.PurchaseResponse> unreadable = buyer.submit(() -> service.purchase(activity, PRODUCT));
        screen = awaitScreen(activity, screen);
        service.handleActivityResult(screen.requestCode, Activity.RESULT_OK, bought("{\"orderId\":\"1\"}"));
        assertUnpaid(unreadable, PurchasingService.Response.ERROR);

        // a second purchase ends the first as cancelled and gets the screen's answer itself
        Future<PurchasingService.PurchaseResponse> first = buyer.submit(() -> service.purchase(activity, PRODUCT));
        screen = awaitScreen(activity, screen);
        Future<PurchasingService.PurchaseResponse> second = buyer.submit(() -> service.purchase(activity, PRODUCT));
        screen = awaitScreen(activity, screen);
        assertUnpaid(first, PurchasingService.Response.USER_CANCELED);
        String record = "{\"productId\":\"" + PRODUCT + "\"}";
        service.handleActivityResult(screen.requestCode, Activity.RESULT_OK, bought(record));
        PurchasingService.PurchaseResponse paid = second.get(30, TimeUnit.SECONDS);
        assertEquals(PurchasingService.Response.OK, paid.response);
        assertEquals(PRODUCT, paid.receipt.productId);
        assertEquals(record, paid.receipt.purchaseData);
        assertEquals("signed", paid.receipt.signature);

        // the activity going away ends the wait; a store code that isn't listed is an error
        Future<PurchasingService.PurchaseResponse> abandoned = buyer.submit(() -> service.purchase(activity, PRODUCT));
        awaitScreen(activity, screen);
        service.cancelPurchases();
        assertUnpaid(abandoned, PurchasingService.Response.USER_CANCELED);
        store.buyCode = 5;
        assertUnpaid(buyer.submit(() -> service.purchase(activity, PRODUCT)), PurchasingService.Response.ERROR);
        buyer.shutdown();
    }

    private static Intent bought(String purchaseData) {
        return new Intent().putExtra(InAppBillingService.INAPP_PURCHASE_DATA, purchaseData)
                .putExtra(InAppBillingService.INAPP_DATA_SIGNATURE, "signed");
    }

    /** Runs the main looper until the activity starts a purchase screen other than the last one. */
    private static IntentSenderRequest awaitScreen(DpsActivity activity, IntentSenderRequest last) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
            if (request != null && request != last) {
                return request;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no purchase screen was started");
    }

    private static void assertUnpaid(Future<PurchasingService.PurchaseResponse> purchase, PurchasingService.Response response) throws Exception {
        PurchasingService.PurchaseResponse answer = purchase.get(30, TimeUnit.SECONDS);
        assertEquals(response, answer.response);
        assertNull(answer.receipt);
    }
}
