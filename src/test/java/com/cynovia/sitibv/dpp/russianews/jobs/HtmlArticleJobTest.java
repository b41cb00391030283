package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.cynovia.sitibv.dpp.russianews.InAppBrowserActivity;
import com.cynovia.sitibv.dpp.russianews.R;

import host.Device;
import host.Server;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * HTML article: a file whose md5 doesn't match its manifest fails the article's download
 * and leaves the retry state; the retry downloads the manifest and files, and the article's page
 * loads in the Cordova web view with the bridge scripts and no access to other origins, the
 * splash gone. A navto: link tapped in the page moves to its target; an http link that the page
 * opens in a new window (the bridge script's window.open) opens the in-app browser.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlArticleJobTest {

    private static final String WEB_PAGE = Server.BASE + "/web/page1.html";

    @Test
    public void htmlArticleLoadsInTheWebViewAndFollowsItsLinks() throws Exception {
        Server server = Server.start();
        server.replaceFile("/articles/html/images/photo.png", "not the picture".getBytes());
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.tap("City news");
        device.expectShown("Something went wrong. Please try again.");
        assertTrue(device.webViews().isEmpty());

        server.reset();
        device.tap(device.find(R.id.splashscreen_retry_button));
        device.expect(() -> device.find(R.id.splashscreen_title) == null && !device.webViews().isEmpty());
        WebView page = device.webViews().get(0);
        // the article's files may read each other, but not other origins
        assertFalse(page.getSettings().getAllowUniversalAccessFromFileURLs());
        File index = new File(Uri.parse(page.getUrl()).getPath());
        assertEquals("index.html", index.getName());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/host/publication/static/articles/html/index.html")),
                Files.readAllBytes(index.toPath()));
        assertEquals(Files.readString(Paths.get("src/main/assets/webview_shared/adobedps_new_windows.js")),
                shadowOf(page).getLastEvaluatedJavascript());

        device.callFromPage(page, "_adobedps_native_overlay", "openInNewWindow", WEB_PAGE);
        assertTrue(device.activity() instanceof InAppBrowserActivity);
        assertEquals(WEB_PAGE, device.webViews().get(0).getUrl());
        device.back();

        device.tapLink(page, "navto://article/pdf");
        device.expectShown("Budget report, Page 1");
    }
}
