package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.adobe.mobile.RecordedCalls;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.push.DpsGcmListenerService;
import com.google.android.gms.gcm.GcmPubSub;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Push: with push enabled in the settings and the user opted in (the default), the app
 * registers with the push service: it gets a token, hands it to analytics and subscribes to its
 * topic; a message delivered to the app shows a notification, and tapping it opens the collection
 * screen with the message's payload.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobTest {

    @Test
    public void registersAndShowsAMessageThatOpensTheApp() {
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.expectShown("City news");
        device.expect(() -> GcmPubSub.SUBSCRIBED_TOPICS.contains("/topics/global"));
        assertTrue(RecordedCalls.CALLS.stream().anyMatch(c -> c.method.equals("setPushIdentifier") && c.name != null));

        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, DpsGcmListenerService.class)
                .putExtra("from", "000000000000").putExtra("message", "The harbour reopens today").putExtra("adb_m_id", "m42"));
        device.expect(() -> device.notification("Russia News") != null);
        Notification notification = device.notification("Russia News");
        assertEquals("The harbour reopens today", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));

        device.tapNotification("Russia News");
        assertTrue(device.activity() instanceof CollectionActivity);
        assertEquals("m42", device.activity().getIntent().getStringExtra("adb_m_id"));
        assertEquals("The harbour reopens today", device.activity().getIntent().getStringExtra("message"));
        device.expectShown("City news");
    }
}
