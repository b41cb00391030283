/*
 * Drives one app session from start to opt-out and checks the analytics calls gathered in the
 * shared RecordedCalls.CALLS list. The test acts on the Device, and after each step it asks
 * tracked for the first recorded call with a given method and name, which waits through
 * Device.expect before reading the call. find and last scan CALLS from its start, so calls
 * recorded early stay visible to every later check. Opting out is checked by comparing the calls
 * recorded before and after an article is opened.
 */
package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

import com.adobe.mobile.RecordedCalls;
import com.cynovia.sitibv.dpp.russianews.R;

import host.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Analytics: once the first-launch dialog is accepted, the app's start, a collection, a
 * banner, an article, an overlay link and a search reach the analytics SDK as states and actions
 * with their context data; opting out in the settings stops them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalyticsJobTest {

    /**
     * Kept in a field rather than a local so that tracked can wait through the same device.
     */
    private Device _device;

    @Test
    public void eventsReachTheSdkUntilTheUserOptsOut() {
        // A null intent starts the app as a plain launch, so the consent dialog shows first.
        _device = Device.start(null);
        _device.expectShown("Help improve this app");
        _device.tap("Allow");
        assertNotNull(tracked("setPrivacyStatus", "MOBILE_PRIVACY_STATUS_OPT_IN"));
        Map<String, Object> app = tracked("trackAction", "AppStartup").data;
        // Context data arrives as a map keyed by dotted names; the publication id must match and a
        // visitor id must be present.
        assertEquals("russianews", app.get("dps.app.pubId"));
        assertNotNull(app.get("dps.app.visitorId"));
        Map<String, Object> collection = tracked("trackState", "top").data;
        assertEquals("CollectionOpen", collection.get("dps.event"));
        // String.valueOf lets the check pass whether the type is stored as a string or as another
        // object.
        assertEquals("home", String.valueOf(collection.get("dps.col.type")));

        _device.tap("Read our web edition");
        assertEquals("promo", tracked("trackAction", "BannerClick").data.get("dps.ban.name"));
        _device.back();

        // Drags upward inside browseView, with points given as fractions of the view, so the
        // article's card can be tapped.
        _device.swipe(_device.find(R.id.browseView), 0.5f, 0.7f, 0.5f, 0.4f);
        _device.tap("Harbour in pictures");
        assertEquals("fixed", tracked("trackAction", "ArticleClick").data.get("dps.article.name"));
        // The article's state is named by its entity name, the same value its click carried.
        assertEquals("ArticleView", tracked("trackState", "fixed").data.get("dps.event"));
        _device.tap("Open the web page");
        Map<String, Object> link = tracked("trackAction", "URLClick").data;
        assertEquals("http://localhost:18080/web/page1.html", link.get("dps.rich.url"));
        assertEquals("btnLink", link.get("dps.rich.id"));
        assertEquals("fixed", link.get("dps.article.name"));
        // Two backs: out of the linked page, then out of the article.
        _device.back();
        _device.back();

        // the search that the toolbar's search view sends
        _device.launch(new Intent(Intent.ACTION_SEARCH).setComponent(_device.activity().getComponentName())
                .putExtra(SearchManager.QUERY, "city"));
        _device.settle();
        assertEquals("city", tracked("trackAction", "SearchExecution").data.get("dps.search.term"));
        // The search results state is named after the query.
        assertEquals("SearchResultsView", tracked("trackState", "Search Collection for city").data.get("dps.event"));

        // The swipe starts at the window's left edge, at 1% of its width, and drags to 80%, after
        // which Settings can be tapped.
        View screen = _device.activity().getWindow().getDecorView();
        _device.swipe(screen, 0.01f, 0.5f, 0.8f, 0.5f);
        _device.tap("Settings");
        _device.tap("Send usage data");
        _device.back();
        // Uses last, not tracked, because the earlier opt-in call is also a setPrivacyStatus call
        // and find would return it first.
        _device.expect(() -> last("setPrivacyStatus").name.equals("MOBILE_PRIVACY_STATUS_OPT_OUT"));
        // Index into the shared list, so that only calls made after opting out are inspected.
        int before = RecordedCalls.CALLS.size();
        _device.tap("City news");
        _device.run(1000);
        // Copied so that the check and its failure message work on a fixed list rather than on a
        // view of a list that keeps growing.
        List<RecordedCalls.Call> after = new ArrayList<>(RecordedCalls.CALLS.subList(before, RecordedCalls.CALLS.size()));
        // Any trackState or trackAction call fails the test, and the list of calls becomes the
        // failure message.
        assertTrue(after.toString(), after.stream().noneMatch(c -> c.method.startsWith("track")));
        assertEquals("MOBILE_PRIVACY_STATUS_OPT_OUT", last("setPrivacyStatus").name);
    }

    /** The first call of this method and name, once the analytics thread has made it. */
    private RecordedCalls.Call tracked(String method, String name) {
        // find runs again after the wait to return the call it found.
        _device.expect(() -> find(method, name) != null);
        return find(method, name);
    }

    private static RecordedCalls.Call find(String method, String name) {
        // Written as name.equals(c.name), so a recorded call whose name is null does not match.
        return RecordedCalls.CALLS.stream().filter(c -> c.method.equals(method) && name.equals(c.name)).findFirst().orElse(null);
    }

    /**
     * Walks the whole list and keeps the final match; it returns null if there is none, which
     * cannot happen where it is used, since the opt-in call was found first.
     */
    private static RecordedCalls.Call last(String method) {
        RecordedCalls.Call found = null;
        for (RecordedCalls.Call c : RecordedCalls.CALLS) {
            if (c.method.equals(method)) {
                found = c;
            }
        }
        return found;
    }
}
