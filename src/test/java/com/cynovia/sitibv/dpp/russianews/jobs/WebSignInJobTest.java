package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.webkit.WebView;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Web sign-in: when the server's sign-in setup asks for web authentication, the drawer's
 * sign-in row opens the server's sign-in page in a web view; the page's aemm://auth redirect with
 * an error shows the sign-in alert and leaves the user signed out, one without an error closes the
 * page, and the sign-in setup asked again carries the token that signs the app in.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebSignInJobTest {

    @Test
    public void webPageRedirectsSignInOrShowTheError() throws IOException {
        Server server = Server.start();
        server.entitlements().setWebAuthentication(true);
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.expectShown("City news");

        WebView page = openSignInPage(device);
        assertEquals("aemm://auth{?errorCode,errorMessage,requestId}", server.requests("/entitlement/websignin").get(0).query.get("redirectUrl"));
        int asked = server.requests("/amas/GetIntegrators").size();
        submit(device, page, "reader@localhost", "wrong");
        device.expectShown("Signing in did not work. Please try again.");
        device.expect(() -> server.requests("/amas/GetIntegrators").size() > asked);
        device.tap("OK");
        assertNull(token(device));

        page = openSignInPage(device);
        submit(device, page, "reader@localhost", "reader");
        device.expect(() -> device.webViews().isEmpty() && token(device) != null);
        assertEquals("reader@localhost", server.entitlements().accountOf(token(device)));
        openDrawer(device);
        device.expectShown("Sign out");
    }

    private static WebView openSignInPage(Device device) {
        openDrawer(device);
        device.tap("Sign in");
        device.expect(() -> !device.webViews().isEmpty());
        WebView page = device.webViews().get(0);
        device.expect(() -> String.valueOf(page.getUrl()).startsWith(Server.BASE + "/entitlement/websignin?"));
        return page;
    }

    /**
     * The person fills in the page's form and sends it; the engine posts it to the page's URL and
     * hands the redirect that answers it to the app's WebViewClient, as it does a link.
     */
    private static void submit(Device device, WebView page, String id, String password) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(page.getUrl()).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("emailAddress=" + id + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        device.tapLink(page, post.getHeaderField("Location"));
    }

    private static String token(Device device) {
        return device.activity().getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getString("entitlementTicket", null);
    }

    private static void openDrawer(Device device) {
        device.swipe(device.activity().getWindow().getDecorView(), 0.01f, 0.5f, 0.8f, 0.5f);
    }
}
