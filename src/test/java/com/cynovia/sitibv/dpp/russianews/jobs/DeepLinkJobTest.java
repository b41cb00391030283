package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Deep links: a VIEW link in the app's dps scheme that starts the app opens the collection
 * its viewRef names, here one that is a card on the first browse page too; one that reaches the
 * running app opens the article its entityRef names. The app turns each into a navto:// link, and
 * one to a collection that doesn't exist shows that the content was not found.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepLinkJobTest {

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("dps.russianews://open?" + query));
    }

    @Test
    public void dpsLinksOpenTheirTargets() {
        Device device = Device.start(link("viewRef=/publication/russianews/view/sub"));
        device.tap("Do not allow");
        device.expectShown("The long read");
        assertNull(device.find("City news"));

        device.launch(link("entityRef=/publication/russianews/article/pdf;version=1"));
        device.expect(() -> device.shows("Budget report, Page 1") && !device.shows("The long read"));

        device.launch(link("viewRef=/publication/russianews/view/missing"));
        device.expectShown("The content was not found.");
        assertEquals(1, Server.start().requests("/publication/russianews/view/missing").size());
    }
}
