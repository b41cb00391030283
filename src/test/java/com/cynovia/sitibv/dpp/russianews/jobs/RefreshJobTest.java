package com.cynovia.sitibv.dpp.russianews.jobs;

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
 * Refresh: pulling the browse page down loads the collection's newer version at once; a
 * newer version found by the check for updates on coming back to the app shows the update pill,
 * and tapping the pill shows it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefreshJobTest {

    @Test
    public void pullAndPillShowTheNewerVersion() {
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.expectShown("City news");

        Server.start().publish("view", "top", top -> top.withArray("elements").insert(1, "article/late"));
        device.swipe(device.find(R.id.browseView), 0.5f, 0.1f, 0.5f, 0.9f);
        device.expectShown("Late edition", "In depth");

        Server.start().publish("view", "top", top -> top.withArray("elements").remove(2));
        device.leaveAndReturn();
        device.expectShown("New content available. Tap to update.");
        device.tap("New content available. Tap to update.");
        device.expect(() -> device.shows("Late edition") && !device.shows("In depth"));
    }
}
