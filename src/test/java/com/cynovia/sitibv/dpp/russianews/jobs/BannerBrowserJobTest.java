/*
 * Follows the banner's web link through the in-app browser, checking the WebView's URL and the
 * local Server's request log after each button. Back and forward are checked through the URL and
 * the forward button's enabled state. Reload is checked by a rise of one in the server's count for
 * page2. The external button is checked through the last intent that left the app, after a browser
 * activity has been registered with Robolectric's package manager.
 */
package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.cynovia.sitibv.dpp.russianews.InAppBrowserActivity;
import com.cynovia.sitibv.dpp.russianews.R;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Banner and external links: tapping the banner card opens its web link in the in-app
 * browser; there, back and forward move through the pages followed, reload fetches the page
 * again, and the open-in-browser button sends the page's URL outside the app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerBrowserJobTest {

    /**
     * page1 is the banner's link, and page2 is reached by a link inside page1.
     */
    private static final String PAGE1 = Server.BASE + "/web/page1.html";
    private static final String PAGE2 = Server.BASE + "/web/page2.html";

    @Test
    public void bannerOpensTheInAppBrowserWhoseButtonsMoveThroughItsPages() throws Exception {
        Device device = Device.start(null);
        // Declines the analytics dialog so that the banner can be tapped.
        device.tap("Do not allow");
        device.tap("Read our web edition");

        assertTrue(device.activity() instanceof InAppBrowserActivity);
        // The first web view on screen holds the browser's page.
        WebView browser = device.webViews().get(0);
        assertEquals(PAGE1, browser.getUrl());
        // Opening the browser fetched page1 exactly once.
        assertEquals(1, Server.start().requests("/web/page1.html").size());
        device.tapLink(browser, PAGE2);
        assertEquals(PAGE2, browser.getUrl());

        device.tap(device.find(R.id.gonav_back_button));
        assertEquals(PAGE1, browser.getUrl());
        // After going back, forward is enabled; once the newest page is shown again, it is
        // disabled.
        assertTrue(device.find(R.id.gonav_forward_button).isEnabled());
        device.tap(device.find(R.id.gonav_forward_button));
        assertEquals(PAGE2, browser.getUrl());
        assertFalse(device.find(R.id.gonav_forward_button).isEnabled());

        // Counted just before the reload, since the link and the forward move may already have
        // fetched page2.
        int fetched = Server.start().requests("/web/page2.html").size();
        device.tap("Reload");
        assertEquals(PAGE2, browser.getUrl());
        assertEquals(fetched + 1, Server.start().requests("/web/page2.html").size());

        // a web browser on the device, which views any http page
        ComponentName browserApp = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // Registers an activity, with an http VIEW filter in the default category, so that an http
        // VIEW intent resolves to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browserApp);
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browserApp, http);
        device.tap(device.find(R.id.browse_button));
        // The newest intent sent outside the app is the button's; it must view page2, the page
        // currently shown.
        Intent sent = device.outsideIntents().get(device.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(PAGE2, sent.getDataString());
    }
}
