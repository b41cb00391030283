package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

/**
 * Metering: a metered article ("Weekend guide") opens while previews remain and says with
 * a toast that it counts toward the free articles; only once it has been read for the dwell time
 * (Settings MeteringDwell/Phone, 15 s) is the server told to count the preview.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeteringJobTest {

    private static final String ARTICLE = "urn:russianews:article:metered";

    @Test
    public void meteredArticleCountsAPreviewAfterTheDwellTime() {
        Device device = Device.start(null);
        Server server = Server.start();
        device.tap("Do not allow");
        device.expectShown("City news");
        for (int i = 0; i < 3 && !device.shows("Weekend guide"); i++) {
            device.swipe(device.find(R.id.browseView), 0.5f, 0.7f, 0.5f, 0.3f);
        }
        device.tap("Weekend guide");
        device.expect(() -> device.findAll("Weekend guide").stream().anyMatch(v -> v instanceof WebView));
        assertEquals("This article counts toward your free articles in Russia News.", ShadowToast.getTextOfLatestToast());

        device.run(5000);
        assertTrue(server.requests("/entitlement/RegisterArticleViewed").isEmpty());
        device.expect(() -> !server.requests("/entitlement/RegisterArticleViewed").isEmpty());
        Server.Request counted = server.requests("/entitlement/RegisterArticleViewed").get(0);
        assertEquals(ARTICLE, counted.query.get("articleId"));
        assertTrue(server.entitlements().previewed(counted.query.get("uuid")).contains(ARTICLE));
    }
}
