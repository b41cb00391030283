/*
 * Breaks a pin off by answering the held PDF with 503, then checks the failure notification and
 * the error state. It then leaves the app and comes back, and checks that the pin completes. The
 * request count taken before leaving lets the test check that the resume makes exactly one more
 * PDF request.
 */
package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.R;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Resume: a pin that the server broke off midway (a file answered 503) is left in
 * progress, with the failure notification; when the app is started again (left and brought back),
 * the pin resumes, fetches the file again and completes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinResumeJobTest {

    @Test
    public void pinLeftInProgressResumesOnTheNextStart() {
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.expectShown("City news");
        View screen = device.activity().getWindow().getDecorView();
        device.swipe(screen, 0.01f, 0.5f, 0.8f, 0.5f);
        device.tap("Reports");
        device.expect(() -> device.shows("Harbour in pictures") && !device.shows("City news"));

        Server server = Server.start();
        // The PDF is held so that the 503 is given while the pin is in progress.
        server.hold("/articles/pdf/pages.pdf");
        device.tap(device.find(R.id.pinview_circlebutton));
        device.expectShown("pin in progress");
        server.release("/articles/pdf/pages.pdf", 503);
        device.expect(() -> "Download failed: content not found".equals(text(device.notification("Reports"))));
        device.expectShown("error pinning");
        // The count is taken after the failure, so the final assertion isolates the single fetch
        // made on resume.
        int fetched = server.requests("/articles/pdf/pages.pdf").size();

        device.leaveAndReturn();
        device.expect(() -> device.shows("pinned") && "Download complete".equals(text(device.notification("Reports"))));
        assertEquals(fetched + 1, server.requests("/articles/pdf/pages.pdf").size());
    }

    private static String text(Notification notification) {
        // Returns null for a missing notification, so the expect condition stays false until one
        // is posted.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
