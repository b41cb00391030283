package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertNull;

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
 * Restricted collection: the top collection's restricted "Members only" card is hidden
 * while the server's visibility answer hides it (nobody signed in), and shown once the entitled
 * account signs in and the server's answer for that account shows it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestrictedCollectionJobTest {

    private static final String MEMBERS = "Members only For subscribers.";

    @Test
    public void membersOnlyCardShowsOnlyToTheEntitled() {
        Device device = Device.start(null);
        Server server = Server.start();
        device.tap("Do not allow");
        device.expectShown("City news");
        scrollToTheEnd(device);
        device.expectShown("Weekend guide", "Premium issue");
        assertNull(device.find(MEMBERS));
        assertNull(server.requests("/entitlement/GetContentVisibility").get(0).query.get("authToken"));

        device.swipe(device.activity().getWindow().getDecorView(), 0.01f, 0.5f, 0.8f, 0.5f);
        device.signIn("reader@localhost", "reader");
        device.expect(() -> server.requests("/entitlement/GetContentVisibility").stream()
                .anyMatch(r -> "reader@localhost".equals(server.entitlements().accountOf(r.query.get("authToken")))));
        scrollToTheEnd(device);
        device.expectShown(MEMBERS);
    }

    private static void scrollToTheEnd(Device device) {
        for (int i = 0; i < 4; i++) {
            device.swipe(device.find(R.id.browseView), 0.5f, 0.9f, 0.5f, 0.1f);
        }
    }
}
