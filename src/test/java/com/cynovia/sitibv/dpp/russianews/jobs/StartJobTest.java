package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Start: the launcher opens the collection screen, which shows the splash screen while it
 * fetches the endpoints, the publication and its top-level content, then the browse page of the
 * first top-level collection with a card per element.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobTest {

    @Test
    public void launcherShowsTheTopCollectionsCards() {
        Device device = Device.start(null);

        assertTrue(device.activity() instanceof CollectionActivity);
        device.expect(() -> device.find(R.id.splashscreen_title) == null);
        device.expectShown("Top stories", "Read our web edition", "In depth", "City news", "An HTML story.");
        assertNull(device.find("The long read"));
    }
}
