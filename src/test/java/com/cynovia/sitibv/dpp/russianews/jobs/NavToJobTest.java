package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Navto: a dps.action.NAVTO intent starts the app on the navto:// target it carries, here
 * an article of a sub-collection, which is not among the top-level content.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavToJobTest {

    @Test
    public void navToIntentOpensItsTarget() {
        Device device = Device.start(new Intent("dps.action.NAVTO", Uri.parse("navto://collection/sub/article/sub")));
        device.tap("Do not allow");
        // the article's page, loaded from its downloaded content
        device.expect(() -> device.find("The long read") instanceof WebView
                && String.valueOf(((WebView) device.find("The long read")).getUrl()).endsWith("/index.html"));
        assertNull(device.find("City news"));
        assertFalse(Server.start().requests("/articles/sub/").isEmpty());
    }
}
