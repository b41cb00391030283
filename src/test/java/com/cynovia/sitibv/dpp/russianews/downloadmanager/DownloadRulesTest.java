/*
 * Drives one download manager through a fixed sequence of scenarios that share state: the cache
 * directory, the server's request log for the PDF, and the md5 computed once from the stub file.
 * Each scenario uses its own name, so its temp and destination paths are apart from the others'; a
 * name is reused only to act on what an earlier step left there. The request count taken after the
 * first two scenarios is the baseline the later waits compare against, so the steps must keep this
 * order. Done turns the task's end callback into a future that callers block on with a timeout.
 */
package com.cynovia.sitibv.dpp.russianews.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynovia.sitibv.dpp.russianews.MainApplication;

import host.Server;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Rules of the download manager (the app's own from its graph) against the local server: a partial
 * temp file is resumed with a range request and the whole file checked against its md5 (here in
 * Base64); a temp file that the server's answer doesn't continue is started over; a destination
 * that exists is not fetched again; tasks for one destination share one request; a cancelled
 * download is told so at once, never reaches its destination and drops its temp file, so the next
 * download starts over.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DownloadRulesTest {

    private static final String PDF = "/articles/pdf/pages.pdf";

    private DpsDownloadManager _manager;
    private File _dir;
    /**
     * Base64 of the MD5 digest of the stub file's bytes, handed to every download as the checksum
     * the finished file must match.
     */
    private String _md5;

    @Test
    public void downloadsResumeShareAndCancel() throws Exception {
        Server server = Server.start();
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        _manager = app.getApplicationGraph().get(DpsDownloadManager.class);
        _dir = app.getCacheDir();
        // The stub file under this path holds the same bytes the server serves at PDF, so
        // whole-file comparisons against them are valid.
        byte[] pdf = Files.readAllBytes(Paths.get("stubs/host/publication/static" + PDF));
        _md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(pdf));

        // With 1000 bytes already in the temp file, the resumed request asks for byte 1000 onward,
        // hence "bytes=1000-".
        File temp = write("resume", Arrays.copyOf(pdf, 1000));
        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, start("resume").status());
        assertEquals("bytes=1000-", last(server).header("Range"));
        assertArrayEquals(pdf, Files.readAllBytes(to("resume").toPath()));
        assertFalse(temp.exists());

        // A temp file 100 bytes longer than the whole PDF cannot be continued by any range, so
        // only a fresh download yields the exact bytes checked below.
        write("stale", Arrays.copyOf(pdf, pdf.length + 100));
        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, start("stale").status());
        assertArrayEquals(pdf, Files.readAllBytes(to("stale").toPath()));

        // The "resume" destination now exists, so a new start must not add a request to this
        // count.
        int requests = server.requests(PDF).size();
        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, start("resume").status());
        assertEquals(requests, server.requests(PDF).size());

        // Holding keeps the first request open, so the second task starts while the first is still
        // in flight.
        server.hold(PDF);
        Done first = start("shared");
        Done second = start("shared");
        // Waiting for exactly one new request before releasing proves the second task did not send
        // its own.
        waitFor(() -> server.requests(PDF).size() == requests + 1);
        server.release(PDF, 0);
        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, first.status());
        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, second.status());
        assertEquals(requests + 1, server.requests(PDF).size());
        assertArrayEquals(pdf, Files.readAllBytes(to("shared").toPath()));

        File partial = write("cancel", Arrays.copyOf(pdf, 1000));
        server.hold(PDF);
        Done cancelled = start("cancel");
        waitFor(() -> server.requests(PDF).size() == requests + 2);
        // The request is still held here, so the CANCELLED status is reported before any data
        // arrives.
        cancelled.task.cancel();
        assertEquals(DpsDownloadTaskStatus.CANCELLED, cancelled.status());
        server.release(PDF, 0);
        // The temp file may be removed only after the held request is released, so it is polled
        // rather than checked once.
        waitFor(() -> !partial.exists());
        assertFalse(to("cancel").exists());
        assertEquals(DpsDownloadTaskStatus.SUCCEEDED, start("cancel").status());
        // No Range header shows the partial temp file was dropped and the download started over.
        assertNull(last(server).header("Range"));
        assertArrayEquals(pdf, Files.readAllBytes(to("cancel").toPath()));
    }

    /** Starts a download of the PDF to name/pages.pdf through temp/name/pages.pdf. */
    private Done start(String name) throws Exception {
        Done done = new Done();
        done.task = _manager.createDownload(new URL(Server.BASE + PDF), temp(name), to(name), _md5, null, done);
        done.task.start();
        return done;
    }

    private File temp(String name) {
        return new File(_dir, "temp/" + name + "/pages.pdf");
    }

    private File to(String name) {
        return new File(_dir, name + "/pages.pdf");
    }

    private File write(String name, byte[] content) throws Exception {
        File temp = temp(name);
        // Asserting mkdirs succeeds requires that the directory does not exist yet, so write runs
        // once per name.
        assertTrue(temp.getParentFile().mkdirs());
        Files.write(temp.toPath(), content);
        return temp;
    }

    private static Server.Request last(Server server) {
        return server.requests(PDF).get(server.requests(PDF).size() - 1);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and fails the test once 30 seconds pass without the condition holding.
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /** What a task was told when it ended. */
    private static final class Done extends CompletableFuture<DpsDownloadTaskStatus> implements IDpsDownloadTaskResponse {
        DpsDownloadTask task;

        @Override
        public void onTaskStarted(DpsDownloadTask sourceTask) {
        }

        @Override
        public void onTaskProgress(DpsDownloadTask sourceTask, long offset, long downloadSize) {
        }

        @Override
        public void onTaskDone(DpsDownloadTask sourceTask, DpsDownloadTaskStatus doneStatus, Throwable exception) {
            // CompletableFuture keeps only the first completion, so a later call leaves the
            // recorded status unchanged.
            complete(doneStatus);
        }

        DpsDownloadTaskStatus status() throws Exception {
            // Throws a TimeoutException if the task never reports its end within 30 seconds.
            return get(30, TimeUnit.SECONDS);
        }
    }
}
