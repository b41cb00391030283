package com.cynovia.sitibv.dpp.russianews.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class is responsible for managing push reception setup and opt in/out.
 */
@Singleton
public class PushService {
    /**
     * The AnalyticsTracker used for
     * - changing the push identifier that is associated with subsequent
     *   analytics calls.
     */
    @Inject
    AnalyticsTracker _analyticsTracker;

    /**
     * The network utilities this service uses to be informed when the user connects to
     * the network.
     */
    @Inject
    NetworkUtils _networkUtils;

    /**
     * The preferences service for reading the user's preferences
     */
    @Inject
    PreferencesService _preferencesService;

    /**
     * The settings service is used by this class to determine whether push notifications
     * are enabled.
     */
    @Inject
    SettingsService _settingsService;

    /**
     * Used to track state of receiver registration.
     */
    private boolean _isReceiverRegistered = false;

    /**
     * Used to track state of initialization.
     */
    private final AtomicBoolean _isInitialized = new AtomicBoolean(false);

    /**
     * Used to hold a reference to whether Play Services are available.
     */
    AtomicBoolean _isPlayServiceAvailable = null;

    /**
     * Used to hold a reference to whether the app is currently opted to receive push messages.
     */
    private Boolean _isUserOptedIn = null;

    /**
     * A handler which handles detected network changes.
     */
    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler =
            new Signal.Handler<PropertyChange<NetworkUtils>>() {
                @Override
                public void onDispatch(PropertyChange<NetworkUtils> data) {
                    NetworkInfo oldValue = (NetworkInfo) data.getOldValue();
                    NetworkInfo newValue = (NetworkInfo) data.getNewValue();

                    // Only a change from offline to online counts. A null old value also counts,
                    // so the first connection triggers a retry. Staying connected does nothing.
                    if ((oldValue == null || !oldValue.isConnected())
                            && newValue != null && newValue.isConnected()) {
                        DpsLog.d(DpsLogCategory.PUSH, "We're back online. " +
                                "Attempt to register with GCM.");
                        // Re-applies the stored preference. If it is unchanged and the user is
                        // opted in but not initialized, setUserPushOptIn retries registration.
                        setUserPushOptIn(_preferencesService.getBoolean(R.string.pref_cards_show_local));
                    }
                }
            };

    /**
     * A broadcast receiver for receiving either "successful registration" or "failed registration"
     * events when syncing with GCM.
     */
    private final BroadcastReceiver _registrationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // At this point the process is done and we can stop listening for network changes
            // as they're only required for this process.
            boolean sentToken = PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getBoolean("pushTokenSentToServer", false);
            // RegistrationIntentService writes this flag to the default shared preferences just
            // before it broadcasts "PushRegistrationComplete".
            if (sentToken) {
                DpsLog.d(DpsLogCategory.PUSH, "Token retrieved and sent to server! You can now use gcm...");
                // After a success the handler is detached, so later reconnects no longer trigger
                // registration.
                _networkUtils.getNetworkChangedSignal().remove(_networkChangedHandler);
            } else {
                // Retrieving or transmitting the token failed, so allow a later retry.
                _isInitialized.set(false);
                DpsLog.w(DpsLogCategory.PUSH, "An error occurred while either fetching the InstanceID token, " +
                        "sending the fetched token to the server or " +
                        "subscribing to the PubSub topic.");
            }
        }
    };

    /**
     * Default constructor
     */
    @Inject
    public PushService() {
        // This must run before the settings checks below, which read injected fields.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // In preview builds, or with push disabled, neither the receiver nor the network handler
        // is attached.
        if (!_settingsService.isPreview() && _settingsService.isPushEnabled()) {
            // The receiver is registered before any registration can start, so the completion
            // broadcast cannot arrive unheard.
            registerReceiver();
            // Ensure that we know when we have connectivity so we can register the device
            // with GCM (Google Cloud Messaging).
            _networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
        }
    }

    /**
     * This method registers the app with GCM for push messaging.
     */
    private void registerAppWithGcm() {
        // compareAndSet lets only one caller start RegistrationIntentService. The flag is cleared
        // again on failure, on opt-out or when Play services are missing.
        if (_isInitialized.compareAndSet(false, true)) {
            if (isPlayServicesAvailable()) {
                // Start intent service to register this application with GCM.
                Intent intent = new Intent(MainApplication.getAppContext(),
                        RegistrationIntentService.class);
                MainApplication.getAppContext().startService(intent);
            } else {
                // Clearing the flag allows a later retry. Availability is cached, though, so this
                // instance keeps getting the same answer.
                _isInitialized.set(false);
            }
        }
    }

    /**
     * Register the broadcast receiver with local broadcast manager.
     */
    private void registerReceiver() {
        // Here we register a listener for the registration result broadcast by
        // RegistrationIntentService.
        if (!_isReceiverRegistered) {
            LocalBroadcastManager.getInstance(MainApplication.getAppContext()).registerReceiver(_registrationBroadcastReceiver,
                    new IntentFilter("PushRegistrationComplete"));
            _isReceiverRegistered = true;
        }
    }

    /**
     * Checks whether play services is available
     * @return true if play services are available.
     */
    public boolean isPlayServicesAvailable() {
        // The check runs once per instance. Its result, including false, is cached in
        // _isPlayServiceAvailable.
        if (_isPlayServiceAvailable == null) {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(MainApplication.getAppContext());
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    // The resolution dialog needs an Activity. With none current, no dialog is
                    // shown and only the cached false remains.
                    Activity currentActivity = MainApplication.getCurrentActivity();
                    if (currentActivity != null) {
                        apiAvailability.getErrorDialog(currentActivity, resultCode, 9000).show();
                    }
                } else {
                    DpsLog.e(DpsLogCategory.PUSH, "This device is not supported.");
                }
                _isPlayServiceAvailable = new AtomicBoolean(false);
            } else {
                _isPlayServiceAvailable = new AtomicBoolean(true);
            }
        }
        return _isPlayServiceAvailable.get();
    }

    /**
     * Check whether the user is currently opted in to push messages.
     * @return true if the user is opted in
     */
    synchronized public boolean isUserOptedIn() {
        // The stored preference is read lazily on the first call and applied through
        // setUserPushOptIn.
        if (_isUserOptedIn == null) {
            setUserPushOptIn(_preferencesService.getBoolean(R.string.pref_cards_show_local));
        }

        // This is never null here, because setUserPushOptIn always assigns it when it was null.
        return _isUserOptedIn;
    }

    /**
     * Sets the user push optin state and registers or 'un-registers as required.'
     * @param userOptIn the user's preference to opt in or out of push messages.
     */
    synchronized public void setUserPushOptIn(Boolean userOptIn) {
        // In our current logic,
        // 1. If the user has a preference set, we'll honor that choice.
        // 2. In the absence of a preference and if push notifications are enabled, we'll
        // opt the user in to push these notifications.
        // 3. If the user has no preference configured and the app has push notifications
        // disabled, we'll opt the user out of received push messages.
        if (userOptIn == null) {
            // A null value means there is no stored choice. The user is then opted in only for
            // non-preview builds with push enabled.
            userOptIn = !_settingsService.isPreview() && _settingsService.isPushEnabled();
        }
        // Check whether this is actually a change in state
        if (_isUserOptedIn == null || _isUserOptedIn.booleanValue() != userOptIn) {
            // This branch runs on the first call or on a real change. Opt-out stops registration,
            // and opt-in starts it.
            _isUserOptedIn = userOptIn;
            if (!_isUserOptedIn) {
                userOptedOut();
            } else {
                registerAppWithGcm();
            }
        } else if (_isUserOptedIn && !_isInitialized.get()) {
            // Previously "opted in" and is not actually registered anywhere
            registerAppWithGcm();
        }
    }

    /**
     * Called to update the push token.
     * @param token The push token associated with this application installation.
     */
    public void setGcmToken(String token) {
        // A null token, as passed by userOptedOut, clears the push identifier used by analytics.
        _analyticsTracker.setPushIdentifier(token);
    }

    /**
     * Called when a user opts out of push services.
     */
    private void userOptedOut() {
        // Stop the running service if any.
        Intent intent = new Intent(MainApplication.getAppContext(), RegistrationIntentService.class);
        // Stops a registration that is still in progress.
        MainApplication.getAppContext().stopService(intent);
        // Clear push token from analytics
        setGcmToken(null);
        // Reset in case the user wants to start these services again. We can then initialize
        // again in the next method call to setUserPushOptIn()
        _isInitialized.set(false);
    }
}
