package com.cynovia.sitibv.dpp.russianews.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.ViewerExceptionCode;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAt;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.LoadAtTarget;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.PagedChunk;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.BannerDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.ElementsDescriptor;
import com.cynovia.sitibv.dpp.russianews.operation.exceptions.DistributionException;
import com.cynovia.sitibv.dpp.russianews.signal.collection.ISignalingPagedChunk;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParserException;

import host.Server;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Rules of the delivery layer the jobs rest on: the delivery JSON as the parser reads it (element
 * pages with their next/prev links, elements of unknown types, broken documents), the update check
 * against an entity's latestVersion, the refusal of error and wrongly typed answers, and element
 * pages loaded around an element and then backwards. The app is not started: the entities and
 * operations come from the app's own object graph, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeliveryRulesTest {

    /** Needs no app: a plain application, so the app's one database per JVM stays for the test below. */
    @Test
    @Config(application = Application.class)
    public void parserReadsElementPagesAndRefusesBrokenDocuments() throws Exception {
        ElementsDescriptor page = parse("{\"_links\": {\"prev\": {\"href\": \"/e?page=1\"}, \"next\": {\"href\": \"/e?page=3\"}},"
                + "\"elements\": [{\"entityType\": \"article\", \"entityName\": \"a\"}, {\"entityType\": \"poll\"},"
                + "{\"entityType\": \"view\", \"isShell\": true}, {\"entityType\": \"banner\"}]}");
        assertEquals("/e?page=1", page.links.get("prev").href);
        assertEquals("/e?page=3", page.links.get("next").href);
        assertEquals(3, page.elements.size());
        assertEquals(Boolean.FALSE, ((ArticleDescriptor) page.elements.get(0)).isShell);
        assertEquals(Boolean.TRUE, ((CollectionDescriptor) page.elements.get(1)).isShell);
        assertTrue(page.elements.get(2) instanceof BannerDescriptor);

        for (String broken : Arrays.asList("{\"elements\": [", "[]", "{\"_links\": \"/e\"}", "{\"elements\": {}}")) {
            assertThrows(broken, EntityDeliveryServiceParserException.class, () -> parse(broken));
        }
        assertNull(new VersionedEntityMimeTypes().getMimeType(null));
    }

    /** Each creation of the app opens its one database (one per JVM), so the server-backed rules share one test. */
    @Test
    public void updateCheckAndPagingFollowTheServersLinks() throws Throwable {
        Server server = Server.start();
        RuntimeEnvironment.getApplication();
        // the app's model is worked off the main thread (it refuses blocking calls there), which turns meanwhile
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                updateCheckAndPaging(server);
            } catch (Throwable e) {
                failure.set(e);
            }
        }, "test-worker");
        worker.start();
        for (long end = System.currentTimeMillis() + 120_000; worker.isAlive(); worker.join(10)) {
            assertTrue("still running", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    private static void updateCheckAndPaging(Server server) throws Throwable {
        server.replaceFile("/pages/broken.json", "{\"elements\": [".getBytes(StandardCharsets.UTF_8));
        EntityFactory factory = ((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph()
                .get(EntityFactory.class);
        assertEquals(OperationState.COMPLETED, complete(MainApplication.getPublication().getCurrent().refresh()));

        // a shell article refreshed becomes the reference's version 1; an update check finds a newer one only once published
        UnversionedReference<Article> article = reference(factory, factory.getOrCreateArticle("html"));
        assertEquals(OperationState.COMPLETED, complete(article.getCurrent().refresh()));
        assertEquals("1", article.getCurrent().getVersion());
        assertEquals(OperationState.COMPLETED, complete(article.checkForUpdate()));
        assertSame(article.getCurrent(), article.getLatest());
        server.publish("article", "html", data -> data.put("title", "City news, later"));
        int sent = server.requests().size();
        assertEquals(OperationState.COMPLETED, complete(article.checkForUpdate()));
        assertEquals("1", article.getCurrent().getVersion());
        assertEquals("2", article.getLatest().getVersion());
        Server.Request check = server.requests().get(sent);
        assertEquals("/publication/russianews/article/html", check.path);
        assertEquals(VersionedEntityMimeTypes.ARTICLE, check.header("Accept"));

        // an error answer and an answer of another type are refused, with their status
        assertRefused(factory.getOrCreateArticle("gone").refresh(), 404);
        ArticleDescriptor image = new ArticleDescriptor();
        image.selfHref = "/images/html.png";
        image.entityId = "urn:russianews:article:image";
        image.isShell = true;
        assertRefused(factory.getOrCreateArticle(image).refresh(), 200);

        // a page found around an element of page 2 links back to page 1; loading it puts page 1 in front
        UnversionedReference<FilteredCollection> top = reference(factory, factory.getOrCreateFilteredCollection("top"));
        assertEquals(OperationState.COMPLETED, complete(top.getCurrent().refresh()));
        FilteredCollection collection = top.getCurrent();
        collection.loadAtSync(new LoadAtTarget(LoadAt.Type.LOAD_VIA_FIND_ELEMENT, new LoadAt.CollectionTarget("issue", null)));
        ISignalingPagedChunk found = null;
        for (ISignalingPagedChunk chunk : collection.getChunks().getChunks()) {
            found = chunk.getPrevPage() != null ? chunk : found;
        }
        assertEquals(Arrays.asList("0007", "0009"), sortValues(found)); // 0008 is a collection this reader may not see
        assertNull(found.getNextPage());
        assertEquals(OperationState.COMPLETED, complete(collection.loadMoreElements(found, ISignalingPagedChunk.LoadMoreOption.PREV)));
        List<ISignalingPagedChunk> chunks = collection.getChunks().getChunks();
        assertEquals(1, chunks.size());
        assertEquals(Arrays.asList("0001", "0002", "0003", "0004", "0005", "0006", "0007", "0009"),
                sortValues(chunks.get(0)));
        assertTrue(chunks.get(0).isComplete());
        for (CollectionElement element : chunks.get(0).getElements()) {
            assertEquals(Integer.parseInt(element.getSortValue()) - 1, element.getIndex());
        }

        // a page that can't be had or read
        assertLoadAtFails("/pages/missing.json", ViewerExceptionCode.NOT_FOUND);
        assertLoadAtFails("/articles/protected/manifest.json", ViewerExceptionCode.BAD_RESPONSE);
        assertLoadAtFails("/pages/broken.json", ViewerExceptionCode.PARSE_ERROR);
    }

    private static ElementsDescriptor parse(String json) throws EntityDeliveryServiceParserException {
        return new EntityDeliveryServiceParser().parseElements(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    private static <T extends com.cynovia.sitibv.dpp.russianews.model.Entity> UnversionedReference<T> reference(
            EntityFactory factory, T shell) throws Exception {
        UnversionedReference<T> reference = factory.getOrCreateUnversionedReference(shell.getEntityId(), shell);
        reference.persist();
        return reference;
    }

    private static List<String> sortValues(ISignalingPagedChunk chunk) {
        return chunk.getElements().stream().map(CollectionElement::getSortValue).collect(Collectors.toList());
    }

    private static void assertRefused(Operation<?> refresh, int status) throws Exception {
        assertEquals(OperationState.FAILED, complete(refresh));
        DistributionException error = (DistributionException) refresh.getThrowable();
        assertEquals(ViewerExceptionCode.BAD_RESPONSE, error.getErrorCode());
        assertEquals(status, error.getResponseCode());
    }

    private static void assertLoadAtFails(String path, ViewerExceptionCode code) {
        assertEquals(code, assertThrows(DistributionException.class, () -> PagedChunk.loadAt(path)).getErrorCode());
    }

    private static OperationState complete(Operation<?> operation) throws Exception {
        operation.waitForCompletion();
        return operation.getState();
    }
}
