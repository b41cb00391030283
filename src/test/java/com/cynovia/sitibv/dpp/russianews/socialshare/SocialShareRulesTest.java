/*
 * Checks how the app's injected SocialShareService builds share intents, share texts and tracking
 * for each share target. The test builds one collection and the "harbour" article placed in it,
 * asks for a share intent before and after host.Device installs four apps that take text, then
 * calls the Twitter and Facebook text builders with articles whose titles and URLs vary.
 * sendAnalytics results are compared with the trackAction calls collected in RecordedCalls.CALLS,
 * which the test polls because they may arrive after the calls return. _factory must be set before
 * article() is used.
 */
package com.cynovia.sitibv.dpp.russianews.socialshare;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.os.Parcelable;

import com.adobe.mobile.RecordedCalls;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.Collection;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.model.vo.CollectionDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/**
 * Rules of the share text per share target: the share URL gets the collection and the channel
 * only for share-page URLs, Facebook and the clipboard get the URL alone, Twitter a title of at
 * most 116 characters, the picked target is tracked under its channel, and with no app that
 * takes text there is no chooser.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SocialShareRulesTest {

    /**
     * A share-page URL that already has a query, so the service adds viewRef and channel with "&";
     * the plain URL used at 536 gets no such suffix.
     */
    private static final String SSP = "https://www.adobe.com/ssp?id=7";
    private static final String TOP = "/publication/russianews/collection/top;version=3";
    /**
     * Longer than 116 characters, so the Twitter text must cut it.
     */
    private static final String LONG = "The harbour reopens after a winter of repairs to its piers, cranes and the old lighthouse "
            + "that guided ships in for a century";

    /**
     * Set inside the test, at 505, before the first call to article(), which reads it.
     */
    private EntityFactory _factory;

    @Test
    public void shareTextFollowsEachTargetsRules() throws InterruptedException {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        CollectionActivity screen = new CollectionActivity();
        // Injection fills the screen's private _socialShareService, which reflection then reads,
        // so the service is the graph's own.
        app.getApplicationGraph().inject(screen);
        SocialShareService share = ReflectionHelpers.getField(screen, "_socialShareService");
        _factory = app.getApplicationGraph().get(EntityFactory.class);
        CollectionDescriptor top = new CollectionDescriptor();
        top.isShell = false;
        top.name = "top";
        top.selfHref = TOP;
        Collection collection = _factory.getOrCreateCollection(top);
        // The harbour element carries SSP as its URL and "Harbour reopens" as the short title that
        // the Twitter text uses.
        CollectionElement harbour = _factory.createCollectionElement(collection, article("harbour", LONG, "Harbour reopens", SSP), 0, 0, null, null);

        // no app takes text: the plain send intent, no chooser
        assertEquals(Intent.ACTION_SEND, share.getShareIntent(app, harbour, "r").getAction());

        Device.installShareTarget("com.facebook.katana", "com.facebook.composer.ShareActivity");
        Device.installShareTarget("com.twitter.android", "com.twitter.android.DMActivity");
        Device.installShareTarget("com.google.android.apps.docs", "com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity");
        Device.installShareTarget("org.example.notes", "org.example.notes.NewNote");
        // the known apps get their own text, first; the last other app is the chooser's target
        Intent chooser = share.getShareIntent(app, harbour, "r");
        assertEquals("org.example.notes", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        Map<String, Intent> first = new HashMap<>();
        for (Parcelable intent : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            first.put(((Intent) intent).getPackage(), (Intent) intent);
        }
        // Only the three known apps are here; the notes app is the chooser's own target.
        assertEquals(3, first.size());
        // Example: SSP + "&viewRef=/publication/russianews/collection/top;version=3&channel=" +
        // "Facebook" is the whole Facebook text.
        String shareUrl = SSP + "&viewRef=" + TOP + "&channel=";
        assertEquals(shareUrl + "Facebook", first.get("com.facebook.katana").getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(shareUrl + "CopyToPasteboard", first.get("com.google.android.apps.docs").getStringExtra(Intent.EXTRA_TEXT));
        Intent twitter = first.get("com.twitter.android");
        assertEquals("Harbour reopens " + shareUrl + "Twitter", twitter.getStringExtra(Intent.EXTRA_TEXT));
        // The Twitter target is a LabeledIntent, labelled after the activity it opens.
        assertEquals("Direct Message", ((LabeledIntent) twitter).getNonLocalizedLabel());

        // a title over 116 characters without a short title (the delivery may give none) is cut to 115 and an ellipsis
        assertEquals(LONG.substring(0, 115) + "\u2026 http://localhost/s", share.getTwitterText(article("a", LONG, null, "http://localhost/s"), harbour));
        // A short title of 117 characters is over the limit too: it is cut to 115 characters plus
        // the ellipsis, 116 in all, before the space and the URL.
        String longShort = "x".repeat(117);
        assertEquals(longShort.substring(0, 115) + "\u2026 http://localhost/s",
                share.getTwitterText(article("b", LONG, longShort, "http://localhost/s"), harbour));
        // With no URL and an empty short title, the Facebook text is empty.
        assertEquals("", share.getFacebookText(article("c", "No link", "", null), harbour));

        // the chosen target is tracked under its channel; without a target nothing is tracked
        assertEquals("unknown", share.sendAnalytics(null, harbour));
        // A docs-package component other than the clipboard activity maps to no known channel, so
        // "unknown" comes back.
        assertEquals("unknown", share.sendAnalytics(new ComponentName("com.google.android.apps.docs", "com.google.android.apps.docs.Other"), harbour));
        assertEquals("org.example.notes", share.sendAnalytics(new ComponentName("org.example.notes", "org.example.notes.NewNote"), harbour));
        // Three sendAnalytics calls are made but two SocialShare actions are expected, so the loop
        // waits up to 10 seconds for the second.
        long end = System.currentTimeMillis() + 10_000;
        while (channels().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals("[unknown, org.example.notes]", channels().toString());
    }

    /**
     * Gathers the dps.share.channel value of each SocialShare trackAction in the order it was
     * recorded.
     */
    private static List<Object> channels() {
        List<Object> channels = new ArrayList<>();
        for (RecordedCalls.Call call : RecordedCalls.CALLS) {
            if (call.method.equals("trackAction") && call.name.equals("SocialShare")) {
                channels.add(call.data.get("dps.share.channel"));
            }
        }
        return channels;
    }

    /**
     * Builds a non-shell article whose selfHref comes from its name; shortTitle and url may be
     * null or empty.
     */
    private Article article(String name, String title, String shortTitle, String url) {
        ArticleDescriptor article = new ArticleDescriptor();
        article.isShell = false;
        article.name = name;
        article.selfHref = "/publication/russianews/article/" + name;
        article.title = title;
        article.shortTitle = shortTitle;
        article.socialShareUrl = url;
        return _factory.getOrCreateArticle(article);
    }
}
