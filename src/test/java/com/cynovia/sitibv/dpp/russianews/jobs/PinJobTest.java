/*
 * Pins the Reports collection while the server holds its PDF, then checks the progress
 * notification and the in-progress state. It then releases the file and checks completion, the
 * downloaded thumbnails, opening the collection from the notification, and unpinning. Holding the
 * request keeps the pin in progress long enough to read the progress notification. text() reads a
 * notification's text, and holds() searches the app's external files for a sample image.
 */
package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.view.View;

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

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;

/**
 * Pin: the pin button in the toolbar of a collection that allows download pins it; the
 * progress notification shows while its articles download, then the download-complete
 * notification, and the collection's folder holds its cards' thumbnails; tapping the
 * notification opens the collection; unpinning clears the pin.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinJobTest {

    @Test
    public void pinButtonDownloadsTheCollectionForOfflineAndUnpinsIt() throws IOException {
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.expectShown("City news");
        View screen = device.activity().getWindow().getDecorView();
        // Opens the drawer by a swipe from 1% to 80% of the decor view's width.
        device.swipe(screen, 0.01f, 0.5f, 0.8f, 0.5f);
        device.tap("Reports");
        device.expect(() -> device.shows("Harbour in pictures") && !device.shows("City news"));

        Server server = Server.start();
        // Holding the PDF stops the download partway, so the progress notification can be read
        // before the complete notification replaces it.
        server.hold("/articles/pdf/pages.pdf");
        device.tap(device.find(R.id.pinview_circlebutton));
        device.expect(() -> device.notification("Reports") != null);
        Notification progress = device.notification("Reports");
        assertEquals("Downloading for offline reading", text(progress));
        // The pin's progress is expected to count up to 2.
        assertEquals(2, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(device.shows("pin in progress"));

        server.release("/articles/pdf/pages.pdf", 0);
        device.expect(() -> device.shows("pinned") && "Download complete".equals(text(device.notification("Reports"))));
        // A request for the video shows that the download went on past the released PDF.
        assertFalse(server.requests("/articles/fixed/media/video.mp4").isEmpty());
        assertTrue(holds("pdf.png") && holds("fixed.png"));

        device.swipe(screen, 0.01f, 0.5f, 0.8f, 0.5f);
        device.tap("Top");
        device.expectShown("City news");
        // Tapping the notification must move from Top to Reports and clear the notification.
        device.tapNotification("Reports");
        device.expect(() -> device.shows("Harbour in pictures") && !device.shows("City news"));
        assertNull(device.notification("Reports"));

        // Unpinning asks for confirmation, which OK answers.
        device.tap(device.find(R.id.pinview_circlebutton));
        device.tap("OK");
        device.expectShown("unpinned");
    }

    private static String text(Notification notification) {
        // Returns null for a missing notification, so the equals checks inside expect stay false
        // until a notification is posted.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Whether the app's files hold a copy of this sample image (Glide's cache lies elsewhere). */
    private static boolean holds(String image) throws IOException {
        // Compares the sample under stubs/host byte for byte with every regular file under the
        // external files directory; a file that can't be read counts as no match instead of ending
        // the walk, and try-with-resources closes the stream.
        byte[] content = Files.readAllBytes(new File("stubs/host/publication/static/images", image).toPath());
        try (Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getExternalFilesDir(null).toPath())) {
            return files.filter(Files::isRegularFile).anyMatch(file -> {
                try {
                    return Arrays.equals(Files.readAllBytes(file), content);
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }
}
