/*
 * Makes one article's download fail and checks the event that the app logs to the local Server.
 * The error text on screen confirms the failure first. The first logged entry is then read as a
 * map of string parameters and checked field by field.
 */
package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import host.Device;
import host.Server;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Logging: an article file that fails its md5 check fails the article's download, the
 * screen says so, and the client event reaches the logging service with the app's parameters.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoggingJobTest {

    @Test
    public void failedDownloadIsLogged() {
        Server server = Server.start();
        // 102 zero bytes replace the picture served for the html article.
        server.replaceFile("/articles/html/images/photo.png", new byte[102]);
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.tap("City news");
        device.expectShown("Something went wrong. Please try again.");

        // Logging may finish after the error shows, so this waits until the server holds any
        // entry.
        device.expect(() -> !server.logged().isEmpty());
        Map<String, String> event = server.logged().get(0);
        assertEquals("ArticleDownloadError", event.get("code"));
        // Each failure message is the value itself; the entity id must include the html article's
        // path followed by ';'.
        assertTrue(event.get("entityId"), event.get("entityId").contains("/article/html;"));
        assertTrue(event.get("data"), event.get("data").startsWith("message=Failed article download and parse for article"));
        assertEquals("russianews", event.get("accountId"));
        assertEquals("com.cynovia.sitibv.dpp.russianews", event.get("appId"));
        // The session id only has to be present.
        assertNotNull(event.get("sessionId"));
    }
}
