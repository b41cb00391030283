package com.cynovia.sitibv.dpp.russianews.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowApplication;

/**
 * Rules of push: with push enabled in the settings, registration starts only while the user is
 * opted in, once, and a failed registration is tried again when the device comes back online
 * (not when it goes offline); each message replaces the notification of the one before.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PushRulesTest {

    @Test
    public void registrationFollowsTheOptInAndMessagesReplaceTheirNotification() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ShadowApplication started = shadowOf(app);
        PushService push = app.getApplicationGraph().get(PushService.class);
        started.clearStartedServices();

        // the user's stored opt-out: no registration
        push._preferencesService.setBoolean(R.string.pref_cards_show_local, false);
        assertFalse(push.isUserOptedIn());
        assertFalse(registered(started));

        // opting in registers once
        push._preferencesService.setBoolean(R.string.pref_cards_show_local, true);
        push.setUserPushOptIn(true);
        assertTrue(registered(started));
        push.setUserPushOptIn(true);
        assertFalse(registered(started));

        // a failed registration is tried again when the network comes (back), not when it goes
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pushTokenSentToServer", false).commit();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("PushRegistrationComplete"));
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        push._networkUtils.updateNetworkInfo();
        assertTrue(registered(started));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("PushRegistrationComplete"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        push._networkUtils.updateNetworkInfo();
        assertFalse(registered(started));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        push._networkUtils.updateNetworkInfo();
        assertTrue(registered(started));

        // one notification: the latest message's
        for (String message : new String[] { "The harbour reopens today", "The harbour is open" }) {
            Robolectric.buildService(DpsGcmListenerService.class,
                    new Intent().putExtra("from", "000000000000").putExtra("message", message)).create().startCommand(0, 1);
        }
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("The harbour is open", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** Whether the app's next service start since the last look is the push registration. */
    private static boolean registered(ShadowApplication started) {
        Intent service = started.getNextStartedService();
        return service != null && service.getComponent().getClassName().equals(RegistrationIntentService.class.getName());
    }
}
