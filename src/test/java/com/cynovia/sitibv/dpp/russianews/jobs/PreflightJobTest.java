package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.preflightview.PreflightDrawerActivity;
import com.cynovia.sitibv.dpp.russianews.preflightview.PreflightLoginActivity;
import com.cynovia.sitibv.dpp.russianews.preflightview.PreflightProfileActivity;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Preflight screens: the login screen, opened by explicit intent, signs in through the
 * sign-in stand-in and goes on to the projects, which list the accounts and the projects that the
 * permissions call grants (a project without a producer permission is left out of an account
 * without master_admin); the drawer's profile row opens the profile, whose sign-out leads back to
 * the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreflightJobTest {

    @Test
    public void loginProjectsAndProfileSignOut() {
        Device device = Device.start(new Intent().setClassName("com.cynovia.sitibv.dpp.russianews", PreflightLoginActivity.class.getName()));
        // The viewer flavor (MainApplication.isPreflight() false) gives the screen no session
        // helper: the first press signs in, the next one finds the session and goes on.
        device.tap(device.find(R.id.preflight_signin));
        device.tap(device.find(R.id.preflight_signin));
        assertTrue(device.activity() instanceof PreflightDrawerActivity);
        device.expectShown("Projects", "Cynovia", "Russia News", "Partner", "Partner Daily");
        assertNull(device.find("Partner Weekly"));
        String authorization = Server.start().requests("/amas/permissions").get(0).header("Authorization");
        assertTrue(authorization, authorization.matches("Bearer [-0-9a-f]{36}"));

        device.swipe(device.activity().getWindow().getDecorView(), 0.01f, 0.5f, 0.8f, 0.5f);
        device.tap("Local User");
        assertTrue(device.activity() instanceof PreflightProfileActivity);
        device.expectShown("Profile", "Local User");
        device.tap(device.find(R.id.signOutTextView));
        device.tap(device.find(R.id.SignOutPositiveButton));
        device.expect(() -> device.activity() instanceof PreflightLoginActivity);
        assertEquals(1, Server.start().requests("/amas/permissions").size());
    }
}
