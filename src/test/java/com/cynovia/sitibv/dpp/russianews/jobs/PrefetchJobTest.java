package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.placeholder.TestActivity;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Card prefetch: a card in view prefetches the article that the reader is entitled to
 * (its manifest, unopened), through the prefetch manager; not while the debug setting
 * DisableCardPrefetch is ticked.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrefetchJobTest {

    private static final String MANIFEST = "/articles/protected/manifest.xml";

    @Test
    public void cardsInViewPrefetchTheirArticleUnlessDisabled() {
        Server server = Server.start();
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.expectShown("City news");

        toggleDisableCardPrefetch(device);
        device.swipe(device.activity().getWindow().getDecorView(), 0.01f, 0.5f, 0.8f, 0.5f);
        device.signIn("reader@localhost", "reader");
        device.expectShown("City news");
        device.run(2000);
        assertTrue(server.requests(MANIFEST).isEmpty());

        toggleDisableCardPrefetch(device);
        // the card goes out of view and comes back
        for (float[] swipe : new float[][] { { 0.9f, 0.1f }, { 0.9f, 0.1f }, { 0.1f, 0.9f }, { 0.1f, 0.9f } }) {
            device.swipe(device.find(R.id.browseView), 0.5f, swipe[0], 0.5f, swipe[1]);
        }
        device.expect(() -> !server.requests(MANIFEST).isEmpty());
    }

    /** Ticks or unticks DisableCardPrefetch on the debug settings screen and comes back. */
    private static void toggleDisableCardPrefetch(Device device) {
        device.launch(new Intent(device.activity(), TestActivity.class));
        device.settle();
        ViewGroup row = (ViewGroup) device.find("DisableCardPrefetch").getParent();
        View checkbox = row.getChildAt(1);
        device.tap(checkbox);
        device.back();
    }
}
