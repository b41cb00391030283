package com.cynovia.sitibv.dpp.russianews.jobs;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Navigate: the drawer, opened by the toolbar's button, moves between the top-level
 * collections; a card opens its article, a swipe moves to the next article and back returns to
 * the browse page; a collection's card opens its sub-collection, and the toolbar's up arrow
 * returns from it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigateJobTest {

    @Test
    public void cardsSwipesBackAndDrawerMoveBetweenTheContent() {
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.expectShown("City news");

        device.tap("Open drawer");
        device.tap("Reports");
        device.expect(() -> device.shows("Harbour in pictures") && !device.shows("City news"));
        device.tap("Budget report");
        device.expectShown("Budget report, Page 1");
        device.swipe(device.find("Budget report, Page 1"), 0.9f, 0.5f, 0.1f, 0.5f);
        device.expect(() -> device.shows("Harbour in pictures") && !device.shows("Budget report, Page 1"));
        device.back();
        device.expectShown("Budget report");

        device.tap("Open drawer");
        device.tap("Top");
        device.expectShown("City news");
        device.tap("In depth");
        device.expect(() -> device.shows("The long read") && !device.shows("City news"));
        device.tap("Navigate up");
        device.expect(() -> device.shows("City news") && !device.shows("The long read"));
    }
}
