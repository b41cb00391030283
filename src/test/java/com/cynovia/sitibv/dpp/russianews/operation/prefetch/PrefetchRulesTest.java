package com.cynovia.sitibv.dpp.russianews.operation.prefetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.browseview.view.CardView;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Card;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.operation.CountingExecutor;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/**
 * The prefetch rules, through a PrefetchManager built from the app's own classes on the started
 * app's data: a card asked for while DisableCardPrefetch is ticked is not remembered, so it is
 * prefetched once the setting is cleared; a card asked for again while its prefetch is pending is
 * not queued twice; once the prefetch is over the card may be asked for again, and an article whose
 * manifest is already downloaded is not fetched again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrefetchRulesTest {

    private static final String MANIFEST = "/articles/protected/manifest.xml";

    @Test
    public void aCardIsPrefetchedOnceAndDownloadedContentNotAgain() throws InterruptedException {
        Server server = Server.start();
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.expectShown("City news");
        View card = device.find("City news");
        while (!(card instanceof CardView)) {
            card = (View) card.getParent();
        }
        // the app's own prefetching waits, so that only the manager under test fetches
        ReflectionHelpers.<PrefetchManager>getField(card, "_prefetchManager").registerPrefetchBlocker(this);
        device.swipe(device.activity().getWindow().getDecorView(), 0.01f, 0.5f, 0.8f, 0.5f);
        device.signIn("reader@localhost", "reader");
        device.expectShown("City news");

        // the app's singletons, as the graph hands them to its own classes
        PreferencesService preferences = ReflectionHelpers.getField(device.activity(), "_preferencesService");
        OperationFactory operations = ReflectionHelpers.getField(MainApplication.getPublication().getCurrent(), "_operationFactory");
        DatabaseUtils database = ReflectionHelpers.getField(operations, "_databaseUtils");
        Article article = database.getLatestArticleByName("protected");
        CollectionElement element = database.getCollectionElementsWithContentElement(article).get(0);
        CountingExecutor executor = new CountingExecutor();
        PrefetchManager prefetch = new PrefetchManager(operations, executor, preferences);
        Card protectedCard = new Card(element);

        preferences.setBoolean("DisableCardPrefetch", true);
        prefetch.requestPrefetch(protectedCard);
        executor.awaitIdle();
        assertTrue(server.requests(MANIFEST).isEmpty());

        preferences.setBoolean("DisableCardPrefetch", false);
        server.hold(MANIFEST);
        prefetch.requestPrefetch(protectedCard);
        device.expect(() -> server.requests(MANIFEST).size() == 1);
        prefetch.requestPrefetch(protectedCard);
        server.release(MANIFEST, 503);  // a second operation for the card would fetch it again
        executor.awaitIdle();
        assertEquals(1, server.requests(MANIFEST).size());

        prefetch.requestPrefetch(protectedCard);
        executor.awaitIdle();
        assertEquals(2, server.requests(MANIFEST).size());
        prefetch.requestPrefetch(new Card(element));
        executor.awaitIdle();
        assertEquals(2, server.requests(MANIFEST).size());
    }
}
