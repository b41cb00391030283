package com.cynovia.sitibv.dpp.russianews.jobs;

import android.view.View;

import com.cynovia.sitibv.dpp.russianews.R;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Job 3, navigate: a card opens its article, a swipe moves to the next article and back returns
 * to the browse page; a card further down (on the collection's second page) opens its
 * sub-collection; the drawer moves to another top-level collection.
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

        device.tap("Budget report");
        device.expectShown("Budget report, Page 1");
        device.swipe(device.find("Budget report, Page 1"), 0.9f, 0.5f, 0.1f, 0.5f);
        device.expect(() -> device.shows("Harbour in pictures") && !device.shows("Budget report, Page 1"));
        device.back();
        device.expectShown("City news");

        for (int i = 0; i < 3 && !device.shows("In depth"); i++) {
            device.swipe(device.find(R.id.browseView), 0.5f, 0.9f, 0.5f, 0.1f);
        }
        device.tap("In depth");
        device.expect(() -> device.shows("The long read") && !device.shows("Weekend guide"));
        device.back();
        device.expectShown("Weekend guide");

        View screen = device.activity().getWindow().getDecorView();
        device.swipe(screen, 0.01f, 0.5f, 0.8f, 0.5f);
        device.tap("Reports");
        device.expect(() -> device.shows("Harbour in pictures") && !device.shows("Weekend guide"));
    }
}
