package com.cynovia.sitibv.dpp.russianews.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Registration intent service
 */
public class RegistrationIntentService extends IntentService {
    /**
     * Topics to subscribe to.
     */
    private static final String[] TOPICS = {"global"};

    /**
     * Push service that receives the fetched token.
     */
    @Inject
    PushService _pushService;

    @Inject
    SettingsService _settingsService;

    /**
     * Default constructor to initialize as a service...
     */
    public RegistrationIntentService() {
        // The name labels the worker thread. Intents are handled one at a time, off the main
        // thread.
        super("RegIntentService");

        // Injecting here ensures both fields are set before onHandleIntent runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Only register when push is enabled
        if (_settingsService.isPushEnabled()) {
            // When push is disabled, no flag is written and no completion broadcast is sent.
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // An exception in the token fetch, the hand-off or a topic subscription lands in the
            // catch. The flag is then false, and the broadcast still goes out.
            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                // getToken blocks on network I/O, which is acceptable only because this runs on
                // the worker thread.
                String token = instanceID.getToken(getString(R.string.gcm_sender_id),
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                        null);
                DpsLog.d(DpsLogCategory.PUSH, "GCM Registration Token retrieved.");

                // Send the fetched token to the service to store for future reference
                sendRegistrationToServer(token);

                // Now subscribe to a topic
                subscribeTopics(token);

                // If we reached here, we use a boolean to signify that the registration
                // was successful, which is then broadcast to the push service.
                sharedPreferences.edit().putBoolean("pushTokenSentToServer", true).apply();
            } catch (Exception e) {
                DpsLog.d(DpsLogCategory.PUSH, e, "Failed to complete token refresh");
                // If an exception arises, the pushTokenSentToServer flag is set to false, indicating
                // that an error occurred while retrieving the token or transmitting the token
                // (over GCM)
                sharedPreferences.edit().putBoolean("pushTokenSentToServer", false).apply();
            }
            // Notify listeners that registration has completed.
            Intent registrationComplete = new Intent("PushRegistrationComplete");
            // apply() updates the in-memory preferences at once, so the receiver that reads
            // "pushTokenSentToServer" sees the value just written.
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }

    /**
     * Hands the generated registration token to the push service for future reference.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        _pushService.setGcmToken(token);
    }

    /**
     * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
     *
     * @param token GCM token
     * @throws IOException if unable to reach the GCM PubSub service
     */
    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // Each topic gets the "/topics/" prefix. One failing subscribe skips the remaining
            // topics and marks the whole registration as failed.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
