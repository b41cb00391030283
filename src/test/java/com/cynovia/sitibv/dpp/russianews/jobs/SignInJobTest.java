/*
 * Signs in and out through the native form. openDrawer opens the drawer with an edge swipe, and
 * type fills the ID and password fields. The test first submits empty fields, then a wrong
 * password, then the right one, and checks the server's requests and its entitlement records at
 * each step. After sign-in, the ticket kept in the EntitlementPrefs preferences must map to the
 * account on the server. Sign-out must send that same ticket, clear it on both sides and restart
 * the collection screen.
 */
package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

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
 * Sign in and out with the native form: the drawer's sign-in row opens the form; empty
 * fields are refused before anything is sent, wrong credentials show the server's refusal, right
 * ones sign in (the token kept, the drawer row turned to sign out); signing out tells the server
 * and restarts the collection screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInJobTest {

    @Test
    public void nativeFormSignsInAndTheDrawerSignsOut() {
        Device device = Device.start(null);
        Server server = Server.start();
        device.tap("Do not allow");
        device.expectShown("City news");
        openDrawer(device);
        device.tap("Sign in");

        // Submitting with both fields empty shows the user-name message, and no sign-in request
        // reaches the server.
        device.tap(device.find(R.id.signin_button));
        device.expectShown("Enter your user name.");
        assertTrue(server.requests("/entitlement/SignInWithCredentials").isEmpty());

        // type replaces both fields, so the later call overwrites these wrong credentials.
        type(device, "reader@localhost", "wrong");
        device.tap(device.find(R.id.signin_button));
        device.expectShown("Signing in failed. Check your user name and password.");

        type(device, "reader@localhost", "reader");
        device.tap(device.find(R.id.signin_button));
        // The form closes only after a successful sign-in, so its button disappearing marks
        // success.
        device.expect(() -> device.find(R.id.signin_button) == null);
        String token = device.activity().getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getString("entitlementTicket", null);
        assertEquals("reader@localhost", server.entitlements().accountOf(token));
        openDrawer(device);
        device.expectShown("Sign out");

        // The activity is kept so the test can see the collection screen replaced by a new
        // instance after sign-out.
        Activity before = device.activity();
        device.tap("Sign out");
        device.expect(() -> device.activity() != before && device.shows("City news"));
        // Sign-out sends the stored ticket as authToken; the server then maps it to no account,
        // and the app drops it from its preferences.
        assertEquals(token, server.requests("/entitlement/SignOut").get(0).query.get("authToken"));
        assertNull(server.entitlements().accountOf(token));
        assertNull(device.activity().getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE).getString("entitlementTicket", null));
        openDrawer(device);
        device.expectShown("Sign in");
    }

    private static void openDrawer(Device device) {
        // Swipes from 1% to 80% of the width at mid-height, starting at the left edge where the
        // drawer opens.
        device.swipe(device.activity().getWindow().getDecorView(), 0.01f, 0.5f, 0.8f, 0.5f);
    }

    private static void type(Device device, String id, String password) {
        ((EditText) device.find(R.id.auth_id_field)).setText(id);
        ((EditText) device.find(R.id.password_field)).setText(password);
    }
}
