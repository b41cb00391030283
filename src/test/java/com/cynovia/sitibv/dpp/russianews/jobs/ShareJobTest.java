/*
 * Installs two share targets, opens an article and taps share, then inspects the chooser intent
 * the app sends out. The chooser's main intent goes to the notes app, and the mail app's HTML
 * intent comes first among the initial intents. Finally the test fires the chooser's result sender
 * with the mail component, as the system would after a pick, and waits for the SocialShare action
 * to be tracked with the mail channel and the article's name.
 */
package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcelable;

import com.adobe.mobile.RecordedCalls;
import com.cynovia.sitibv.dpp.russianews.R;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Share: the toolbar's share item on an article opens the chooser over one send intent per
 * app that takes text, with the article's title and share URL (mail gets an HTML message); the app
 * picked in the chooser is reported back by broadcast and tracked as a SocialShare action.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobTest {

    /**
     * This is the share URL the server gives the pdf article; the plain-text share puts it after
     * the title, separated by one space.
     */
    private static final String URL = "http://localhost:18080/share/pdf";

    @Test
    public void shareItemOpensTheChooserAndTheChoiceIsTracked() throws Exception {
        Device device = Device.start(null);
        // Both targets are installed before share is tapped, so the app's query for apps that take
        // text finds them.
        Device.installShareTarget("com.google.android.gm", "com.google.android.gm.ComposeActivity");
        Device.installShareTarget("org.example.notes", "org.example.notes.NewNote");
        device.tap("Allow");
        // Taps the card near its top edge, at 10% of its height.
        device.tap(device.find("Budget report A PDF in fit width."), 0.5f, 0.1f);
        device.tap("Budget report, Page 1");
        device.tap(device.find(R.id.menu_share));

        Intent chooser = device.outsideIntents().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The app makes the notes intent the chooser's main intent; the mail intent is placed in
        // the initial intents, at index 0.
        Intent notes = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, notes.getAction());
        assertEquals("org.example.notes", notes.getPackage());
        assertEquals("Budget report " + URL, notes.getStringExtra(Intent.EXTRA_TEXT));
        Parcelable[] first = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent mail = (Intent) first[0];
        assertEquals("com.google.android.gm", mail.getPackage());
        // Only mail gets an HTML message: its subject is the title, and its body holds the
        // article's description and a "Shared via" line.
        assertEquals("text/html", mail.getType());
        assertEquals("Budget report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(body, body.contains("The budget in pages.") && body.contains("Shared via"));

        // the chooser tells the app which one was picked
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Mimics the chooser reporting the pick: the intent's EXTRA_CHOSEN_COMPONENT is rebuilt
        // from the mail intent's package and class.
        picked.sendIntent(RuntimeEnvironment.getApplication(), 0,
                new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName(mail.getPackage(), mail.getComponent().getClassName())),
                null, null);
        // The picked component has to come back as the channel "Mail", together with the article
        // name "pdf".
        device.expect(() -> RecordedCalls.CALLS.stream().anyMatch(c -> c.method.equals("trackAction") && c.name.equals("SocialShare")
                && "Mail".equals(c.data.get("dps.share.channel")) && "pdf".equals(c.data.get("dps.article.name"))));
    }
}
