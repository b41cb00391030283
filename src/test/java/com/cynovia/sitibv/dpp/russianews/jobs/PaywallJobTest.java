package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

import com.cynovia.sitibv.dpp.russianews.R;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Entitlements: a protected article ("Premium analysis", opened from the "Premium issue"
 * card) shows the paywall with the server's offers; buying one goes to the store, which answers
 * unpaid, and the app says so; the server refuses the entitlement for an account without it, so
 * the paywall stays; signed in as the entitled account, the article opens (its manifest fetched
 * with the ticket the server issued).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaywallJobTest {

    private static final String PRODUCT = "com.cynovia.russianews.premium";

    @Test
    public void paywallOffersPurchaseAndSignInOpenTheProtectedArticle() {
        Device device = Device.start(null);
        Server server = Server.start();
        device.tap("Do not allow");
        device.expectShown("City news");

        openIssueOffers(device);
        device.expectShown("Premium subscription", "$4.99");
        assertEquals(PRODUCT, server.requests("/entitlement/GetOffers").get(0).query.get("productIds"));
        device.tap("Premium subscription");
        device.expectShown("No account that can make purchases was found on this device.");
        assertTrue(server.requests("/entitlement/AddReceipt").isEmpty());
        device.tap("OK");

        device.signIn("visitor@localhost", "visitor");
        device.expect(() -> server.requests("/entitlement/GetEntitlements").stream()
                .anyMatch(r -> "visitor@localhost".equals(server.entitlements().accountOf(r.query.get("authToken")))));
        device.run(1000);
        device.expectShown("Premium subscription");
        assertTrue(server.requests("/articles/protected/").isEmpty());

        device.swipe(device.activity().getWindow().getDecorView(), 0.01f, 0.5f, 0.8f, 0.5f);
        device.tap("Sign out");
        device.expectShown("City news");
        openIssueOffers(device);
        device.signIn("reader@localhost", "reader");
        // the article's content comes up; the paywall leaves by a circular reveal, a render-thread
        // animation that the device stand-in (software drawing) doesn't run, so it stays drawn
        device.expect(() -> device.findAll("Premium analysis").stream().anyMatch(v -> v instanceof WebView
                && String.valueOf(((WebView) v).getUrl()).endsWith("/index.html")));
        assertNotNull(server.requests("/articles/protected/manifest").get(0).header("x-es-ticket"));
    }

    /** Opens the "Premium issue" card further down the top collection and its paywall's offers. */
    private static void openIssueOffers(Device device) {
        String card = "Premium issue The subscribers' edition.";
        for (int i = 0; i < 6 && !reachable(device, device.find(card)); i++) {
            device.swipe(device.find(R.id.browseView), 0.5f, 0.9f, 0.5f, 0.1f);
        }
        device.tap(card);
        device.tap("Tap to see the offers");
    }

    /** Whether a tap in the middle of the view lands inside the browse page. */
    private static boolean reachable(Device device, View view) {
        Rect page = new Rect();
        device.find(R.id.browseView).getGlobalVisibleRect(page);
        int[] at = new int[2];
        if (view != null) {
            view.getLocationInWindow(at);
        }
        return view != null && page.contains(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }
}
