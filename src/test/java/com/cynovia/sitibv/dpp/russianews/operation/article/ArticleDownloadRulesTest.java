/*
 * Drives one article's manifest download, manifest parse and download-and-parse operations against
 * the local server, using the server's hold and release to decide when each file answers. The test
 * sets the shared fields _server and _operations first, and the helpers read them. create builds
 * each operation on a separate thread, finish starts it, and waitFor polls while running the main
 * looper. The manifest must be downloaded and parsed before a download-and-parse is created.
 * served reads the stub files from disk, so each file written to an article root can be compared
 * byte for byte with what the server serves.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.LinkDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;

import host.Server;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Rules of an article's download operations, made by the app's OperationFactory and run against the
 * local server: a file that fails fails the whole download at once, while another file is still on
 * its way; a cancelled download ends at once too; the next download completes the article from
 * there. A newer version of the article takes the files whose md5 and length still match from the
 * version on the device and fetches the others. An overlays file that the manifest names but
 * doesn't list is missing: the parse fails and reports it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ArticleDownloadRulesTest {

    /**
     * Files each completed download leaves in the article root; both versions are checked against
     * the stubs for all of them.
     */
    private static final String[] FILES = { "article.xml", "pages.pdf", "thumb1.png", "thumb2.png" };

    private Server _server;
    /**
     * Taken from the article's own private field, so the operations come from the same factory the
     * app uses.
     */
    private OperationFactory _operations;

    @Test
    public void articleDownloadsFailCancelResumeAndCarryOverToTheNextVersion() throws Exception {
        _server = Server.start();
        EntityFactory entities = ((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph().get(EntityFactory.class);
        Article v1 = entities.getOrCreateArticle(descriptor("rules", 1, "pdf"));
        _operations = ReflectionHelpers.getField(v1, "_operationFactory");
        // Manifest download, then its parse, in this order: the download-and-parse below works
        // from the parsed manifest.
        assertEquals(OperationState.COMPLETED, finish(create(() -> _operations.createManifestXmlDownload(v1, null))));
        assertEquals(OperationState.COMPLETED, finish(create(() -> _operations.createManifestXmlParse(v1))));

        // Both files are held so their requests stay open together; thumb1.png is then failed
        // while pages.pdf is still waiting.
        _server.hold("/articles/pdf/pages.pdf");
        _server.hold("/articles/pdf/thumb1.png");
        Operation<?> failing = download(v1);
        failing.start();
        // Counts are totals since the server started, so each held file has been asked for exactly
        // once here.
        waitFor(() -> fetched("/articles/pdf/pages.pdf") == 1 && fetched("/articles/pdf/thumb1.png") == 1);
        _server.release("/articles/pdf/thumb1.png", 404);
        waitFor(failing::isDone);
        assertEquals(OperationState.FAILED, failing.getState());
        assertEquals(404, ((DistributionException) failing.getThrowable()).getResponseCode());

        Operation<?> cancelled = download(v1);
        cancelled.start();
        // Counting from 1 to 2 shows the second download has reached thumb1.png again before it is
        // cancelled.
        waitFor(() -> fetched("/articles/pdf/thumb1.png") == 2);
        assertTrue(cancelled.cancel());
        waitFor(cancelled::isDone);
        assertEquals(OperationState.CANCELLED, cancelled.getState());
        // The cancelled download marks nothing as downloaded and writes no pages.pdf into the
        // root.
        assertFalse(v1.isDownloaded(Article.DownloadPart.PRE_DOWNLOADED_ASSETS) || new File(v1.getRoot(), "pages.pdf").exists());

        // Lets the still-held pages.pdf answer, so the third download can finish the article.
        _server.release("/articles/pdf/pages.pdf", 0);
        assertEquals(OperationState.COMPLETED, finish(download(v1)));
        assertTrue(v1.isDownloaded(Article.DownloadPart.PRE_DOWNLOADED_ASSETS) && v1.isParsed());
        assertEquals(2, v1.getTiles().size());
        for (String file : FILES) {
            assertArrayEquals(file, served("pdf/" + file), Files.readAllBytes(new File(v1.getRoot(), file).toPath()));
        }

        // version 2: thumb2.png changed (its md5 in the manifest); thumb1.png on the device lost bytes
        String manifest = new String(served("pdf/manifest.xml"), StandardCharsets.UTF_8);
        _server.replaceFile("/articles/pdf2/manifest.xml", manifest.replace("32d619481d58672425b31a8f3b31171c",
                "d21378a9116482a1a414cca7ba84adf4").getBytes(StandardCharsets.UTF_8));
        // Version 2 serves thumb1's bytes for both thumbnails, so only thumb2.png's manifest entry
        // changed.
        _server.replaceFile("/articles/pdf2/thumb1.png", served("pdf/thumb1.png"));
        _server.replaceFile("/articles/pdf2/thumb2.png", served("pdf/thumb1.png"));
        // Overwriting v1's thumb1.png with 50 zero bytes breaks its length match, so it must be
        // fetched again rather than carried over.
        Files.write(new File(v1.getRoot(), "thumb1.png").toPath(), new byte[50]);
        Article v2 = entities.getOrCreateArticle(descriptor("rules", 2, "pdf2"));
        assertEquals(OperationState.COMPLETED, finish(create(() -> _operations.createManifestXmlDownload(v2, null))));
        assertEquals(OperationState.COMPLETED, finish(create(() -> _operations.createManifestXmlParse(v2))));
        assertEquals(OperationState.COMPLETED, finish(download(v2)));
        // Exactly three paths are requested under pdf2. article.xml and pages.pdf come over from
        // version 1, and both thumbnails are fetched.
        assertEquals(Set.of("/articles/pdf2/manifest.xml", "/articles/pdf2/thumb1.png", "/articles/pdf2/thumb2.png"),
                _server.requests("/articles/pdf2/").stream().map(r -> r.path).collect(Collectors.toSet()));
        for (String file : FILES) {
            assertArrayEquals(file, served((file.equals("thumb2.png") ? "pdf/thumb1.png" : "pdf/" + file)),
                    Files.readAllBytes(new File(v2.getRoot(), file).toPath()));
        }

        // The manifest names overlays.xml, but its resources list only article.xml, so the parse
        // finds no local overlays file.
        _server.replaceFile("/articles/broken/manifest.xml", ("<manifest version=\"2.0\"><index type=\"application/xml\" href=\"article.xml\"/>"
                + "<overlays href=\"overlays.xml\"/><resources><resource href=\"article.xml\" type=\"application/xml\"/></resources>"
                + "</manifest>").getBytes(StandardCharsets.UTF_8));
        _server.replaceFile("/articles/broken/article.xml", served("pdf/article.xml"));
        Article broken = entities.getOrCreateArticle(descriptor("broken", 1, "broken"));
        assertEquals(OperationState.COMPLETED, finish(create(() -> _operations.createManifestXmlDownload(broken, null))));
        assertEquals(OperationState.COMPLETED, finish(create(() -> _operations.createManifestXmlParse(broken))));
        Operation<?> parse = download(broken);
        assertEquals(OperationState.FAILED, finish(parse));
        assertTrue(parse.getThrowable() instanceof FileNotFoundException);
        assertFalse(broken.isParsed());
        // overlays.xml is never requested: the failure comes from the parse, not from a download.
        assertEquals(0, fetched("/articles/broken/overlays.xml"));
        // The parse error reaches the server's log asynchronously, so the test waits before it
        // reads the event.
        waitFor(() -> _server.logged().stream().anyMatch(event -> "ArticleParseError".equals(event.get("code"))));
        Map<String, String> event = _server.logged().stream().filter(e -> "ArticleParseError".equals(e.get("code"))).findFirst().get();
        assertEquals(broken.getId(), event.get("entityId"));
    }

    /**
     * Builds the descriptor of one version, for example descriptor("rules", 2, "pdf2") gives id
     * urn:russianews:article:rules, selfHref ending ";version=2" and manifest
     * /articles/pdf2/manifest.xml. v1 and v2 share the id and differ in version and folder.
     */
    private static ArticleDescriptor descriptor(String name, int version, String folder) {
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.entityId = "urn:russianews:article:" + name;
        descriptor.selfHref = "/publication/russianews/article/" + name + ";version=" + version;
        descriptor.version = String.valueOf(version);
        descriptor.accessState = "free";
        LinkDescriptor manifest = new LinkDescriptor();
        manifest.href = "/articles/" + folder + "/manifest.xml";
        descriptor.links = Map.of("articleFolio", manifest);
        return descriptor;
    }

    /**
     * Only creates the operation; callers start it themselves or pass it to finish.
     */
    private Operation<?> download(Article article) throws Exception {
        return create(() -> _operations.createArticleDownloadAndParse(article, null));
    }

    /** An operation made off the main thread, where the app makes them (setOwner waits for the owner's last one). */
    private static Operation<?> create(Callable<Operation<?>> make) throws Exception {
        // made.get() does not block after waitFor; an exception thrown by the factory comes back
        // wrapped in an ExecutionException.
        FutureTask<Operation<?>> made = new FutureTask<>(make);
        new Thread(made).start();
        waitFor(made::isDone);
        return made.get();
    }

    private static OperationState finish(Operation<?> operation) throws Exception {
        // Starts the operation and returns its final state once isDone holds.
        operation.start();
        waitFor(operation::isDone);
        return operation.getState();
    }

    private int fetched(String path) {
        // Counts every request to the path since the server started, not only those of the current
        // download.
        return _server.requests(path).size();
    }

    private static byte[] served(String path) throws Exception {
        // Resolved against the working directory, where the stub publication the server serves
        // lives.
        return Files.readAllBytes(Paths.get("stubs/host/publication/static/articles/" + path));
    }

    /** Waits for the condition, letting the main looper run what the app posts to it. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for at most 30 seconds and fails the test with "timed out" once the
        // time is over.
        for (long end = System.currentTimeMillis() + 30_000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs the work the app has posted to the main looper, so operations that
            // finish through it can progress.
            ShadowLooper.idleMainLooper();
        }
    }
}
