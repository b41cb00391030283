/*
 * Injects a CollectionActivity from the app graph, pulls its ArticleEvents and AnalyticsTracker
 * out by reflection and drives them directly. Each SDK call they make lands in RecordedCalls.CALLS
 * from the analytics thread, so the test polls that list rather than reading it at once. The first
 * half flips the stored opt-in answer and checks which calls got through and the privacy statuses
 * set. The second half builds a collection, a search collection and one article through
 * EntityFactory, then checks the context data of a view, a click and a scroll.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.mobile.RecordedCalls;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/**
 * Rules of analytics: the user's stored opt-in answer decides the privacy status whenever no new
 * choice is given (a live build opts in without one), and while opted out no state or action
 * reaches the SDK; an article's state and actions carry their context data, with the search term,
 * the one-based position and the search collection only inside a search collection, where the
 * referral names the search.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AnalyticsRulesTest {

    @Test
    public void optInGatesTrackingAndArticleEventsCarryTheirContextData() throws InterruptedException {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        CollectionActivity screen = new CollectionActivity();
        app.getApplicationGraph().inject(screen);
        // The private fields _controllerFactory and _articleEvents are read by name, so renaming
        // either breaks this test only when it runs.
        ArticleEvents events = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "_controllerFactory"), "_articleEvents");
        AnalyticsTracker tracker = events._tracker;

        // With no new choice, each null call takes its status from the stored answer; together
        // with the launch's own call this yields the four statuses asserted below.
        tracker.setPrivacyStatus(null);
        tracker._preferencesService.setBoolean(R.string.optin_showing_status, false);
        tracker.setPrivacyStatus(null);
        // Sent while opted out, so neither may be recorded.
        tracker.trackAction("Dropped");
        tracker.trackState("Dropped", null);
        tracker._preferencesService.setBoolean(R.string.optin_showing_status, true);
        tracker.setPrivacyStatus(null);
        tracker.trackAction("Kept");
        // Waiting for "Kept", which is sent after the dropped calls, gives the analytics thread
        // time to deliver them if they had gone through, before their absence is checked.
        await("trackAction", "Kept");
        assertNull(find("trackAction", "Dropped"));
        assertNull(find("trackState", "Dropped"));
        List<String> statuses = new ArrayList<>();
        // The first 22 characters of each recorded name are dropped, leaving just the status name
        // that the expected string lists.
        RecordedCalls.CALLS.stream().filter(c -> c.method.equals("setPrivacyStatus")).forEach(c -> statuses.add(c.name.substring(22)));
        // the launch resets a status that isn't an opt-out to unknown
        assertEquals("[UNKNOWN, OPT_IN, OPT_OUT, OPT_IN]", statuses.toString());

        EntityFactory factory = app.getApplicationGraph().get(EntityFactory.class);
        CollectionDescriptor top = new CollectionDescriptor();
        top.isShell = false;
        top.name = "top";
        top.selfHref = "/publication/russianews/collection/top";
        CollectionDescriptor search = new CollectionDescriptor();
        search.isShell = true;
        search.name = "search";
        search.selfHref = "/publication/russianews/search?q=harbour";
        search.isSearch = true;
        search.searchKeyword = "harbour";
        ArticleDescriptor harbour = new ArticleDescriptor();
        harbour.isShell = false;
        harbour.name = "harbour";
        harbour.selfHref = "/publication/russianews/article/harbour";
        harbour.title = "Harbour reopens";
        Article article = factory.getOrCreateArticle(harbour);
        Collection found = factory.createSearch(search);
        // The click below takes its dps.search.term from this.
        events._searchEvents.setSearchTerm("harbour");

        // The view is in a plain collection, so no search keys may appear in its data.
        events.trackView(factory.createCollectionElement(factory.getOrCreateCollection(top), article, 0, 4, null, null));
        // Index 2 in the search collection comes back as dps.search.position 3, as positions are
        // one-based.
        events.trackClick(factory.createCollectionElement(found, article, 0, 2, null, null), null);
        Map<String, Object> click = await("trackAction", "ArticleClick").data;
        // The view is recorded as a state named by the article's name, not its title.
        Map<String, Object> view = find("trackState", "harbour").data;
        assertEquals("ArticleView", view.get("dps.event"));
        assertEquals("Harbour reopens", view.get("dps.article.title"));
        assertFalse(view.containsKey("dps.article.author"));
        assertFalse(view.containsKey("dps.search.term") || view.containsKey("dps.search.position"));
        assertEquals("harbour", click.get("dps.search.term"));
        assertEquals(3, click.get("dps.search.position"));
        // The collection name is built from the search's keyword.
        assertEquals("Search Collection for harbour", click.get("dps.col.name"));
        assertEquals("harbour", click.get("dps.article.name"));

        // an article scrolled inside a search collection refers to that search
        events._referralMetrics.setSerchTerm("harbour");
        // The referral metrics keep their own search term, set apart from the one on
        // _searchEvents.
        events.trackScroll(factory.createCollectionElement(found, article, 0, 2, null, null));
        assertEquals("Search Collection for harbour", await("trackAction", "ArticleScroll").data.get("dps.ref.name"));
    }

    /** The first call of this method and name, once the analytics thread has made it. */
    private static RecordedCalls.Call await(String method, String name) throws InterruptedException {
        // Polls every 5 ms for up to 10 seconds; if the call never arrives, the assertion fails
        // with the method and name as its message.
        long end = System.currentTimeMillis() + 10_000;
        while (find(method, name) == null && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertTrue(method + " " + name, find(method, name) != null);
        // Only the first match is returned, so a name recorded twice resolves to its earliest
        // call.
        return find(method, name);
    }

    private static RecordedCalls.Call find(String method, String name) {
        // Comparing as name.equals(c.name) lets calls recorded without a name simply not match.
        return RecordedCalls.CALLS.stream().filter(c -> c.method.equals(method) && name.equals(c.name)).findFirst().orElse(null);
    }
}
