package com.cynovia.sitibv.dpp.russianews.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.provider.Settings;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Visitor;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.articlemodel.parser.OverlayType;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.utils.AlertUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Tracker class used for Analytics and its usage statistics
 * Allows to track state or custom events into Adobe Analytics
 *
 */
@Singleton
public class AnalyticsTracker {
    /**
     * Created lazily by the first sendMessageToLibrary call, under _handlerLock.
     */
    private AnalyticsEventHandler _analyticsHandler;

    @Inject
    AlertUtils _alertUtils;
    @Inject
    PreferencesService _preferencesService;
    @Inject
    SettingsService _settingsService;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    DeviceUtils _deviceUtils;

    private AlertDialog _alertDialog;
    private WeakReference<Activity> _alertDialogActivity;

    /**
     * Stays false until setPrivacyStatus runs. It changes at once, while the library sees the
     * change later on the handler thread.
     */
    private boolean _optInStatus = false;

    private boolean _isHandlerInitialized = false;
    private final Object _handlerLock = new Object();

    @Inject
    public AnalyticsTracker() {
    }

    public boolean isOptInDialogRequired() {
        final Boolean confStatus = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        // True only when the config flag is true, the build is not preview, and no answer is
        // stored. Example: flag true, live build, nothing stored gives true. A stored true or
        // false gives false.
        return (!(confStatus == null || !confStatus || _settingsService.isPreview() || _preferencesService.getBoolean(R.string.optin_showing_status) != null));
    }

    public void setPrivacyStatus(final Boolean userHasOptedIn) {

        // Null means "no new user choice": reuse the stored answer, or on first launch fall back
        // to the build default.
        if (userHasOptedIn == null) {

            final Boolean savedOptInStatus = _preferencesService.getBoolean(R.string.optin_showing_status);

            if (savedOptInStatus == null) {
                //first app launch, set it based on target type
                if (_settingsService.isPreview()) {
                    _optInStatus = false; //OPT OUT for PREVIEW build
                } else {
                    _optInStatus = true; //OPT IN for LIVE build
                }
            } else {
                //use saved user decision status
                _optInStatus = savedOptInStatus;
            }
        } else if (userHasOptedIn) {
            //user selected to provide permissions
            _optInStatus = true; //OPT IN
        } else {
            //user selected to Decline
            _optInStatus = false; //OPT OUT
        }

        final AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PRIVACY);
        // Always sends the resolved status, so the library's opt-in follows _optInStatus.
        event.configValue = _optInStatus;
        sendMessageToLibrary(event);

    }

    public boolean isOptedIn() {
        return _optInStatus;
    }

    /**
     * Shows an AlertDialog for the user to Opt In/Out of Analytics
     *
     * @param activity Activity context, calling the dialog
     *
     */
    public void showEnableUsageTrackerPrompt(final Activity activity) {
        // The dialog is built once per activity and reused. Later calls from the same activity
        // reshow it.
        if (_alertDialog == null || _alertDialogActivity == null || _alertDialogActivity.get() != activity) {
            final AlertDialog.Builder builder = _alertUtils.createAlertBuilder();
            builder.setTitle(activity.getResources().getString(R.string.optin_title));
            builder.setMessage(activity.getResources().getString(R.string.optin_message));

            builder.setPositiveButton(R.string.optin_accept_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Storing the answer makes isOptInDialogRequired false from now on. It also
                    // becomes the saved status used by setPrivacyStatus(null).
                    _preferencesService.setBoolean(R.string.optin_showing_status, true);
                    setPrivacyStatus(true);

                }
            });
            builder.setNegativeButton(R.string.optin_declined_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    _preferencesService.setBoolean(R.string.optin_showing_status, false);
                    setPrivacyStatus(false);
                }
            });
            // Not cancelable, so the dialog only closes through one of the two buttons, and each
            // stores an answer.
            builder.setCancelable(false);

            _alertDialog = builder.show();
            _alertDialogActivity = new WeakReference<>(activity);

        } else if (!_alertDialog.isShowing()) {
            _alertDialog.show();
        }
    }

    /**
     * Gets the Adobe tracking ID
     *
     * @return Unique id as String
     * If the Adobe SDK has no trackingIdentifier, the marketingCloudID is returned instead
     *
     */
    public static String getTrackingIdentifier() {
        String trackingIdentifier = Analytics.getTrackingIdentifier();
        if (trackingIdentifier == null) {
            trackingIdentifier = Visitor.getMarketingCloudId();
        }

        return trackingIdentifier;
    }


    /**
     * Gets an id for the device; preflight always uses the Android ID,
     * otherwise the tracking ID is used, falling back to the Android ID
     *
     * @return device id as String
     *
     */
    public String getDeviceId() {
        String deviceId;
        if (MainApplication.isPreflight()) {
            deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            deviceId = getTrackingIdentifier();
            // Can still be null if the Android ID lookup returns null.
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId;
    }

    public void setPushIdentifier(final String token) {
        final AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.SET_PUSH_IDENTIFIER);
        event.pushIdentifier = token;
        sendMessageToLibrary(event);
    }

    /**
     * Adobe Analytics Wrapper method
     * Used to create an event
     *
     * @param actionName name of the Event
     * @param metrics Map Array of metrics associated with the event
     *
     */
    public void trackAction(final String actionName, final Map<String, Object>... metrics) {
        final Map<String, Object> combinedMap = combineMetrics(metrics);
        sendMessageToLibrary(new AnalyticsEvent(AnalyticsEvent.EventType.ACTION, actionName, combinedMap));
    }

    /**
     * Adobe Analytics Wrapper method, associated with a page view
     * Used to Track a State
     *
     * @param stateName name of the state
     * @param pageName name of the page
     * @param metrics Map Array of metrics associated with the state event
     *
     */
    public void trackState(final String stateName, final String pageName, final Map<String, Object>... metrics) {
        final Map<String, Object> dataToSend = combineMetrics(metrics);
        // Both keys are set to stateName and override the same keys in the metrics.
        dataToSend.put("dps.event", stateName);
        dataToSend.put("dps.state", stateName);
        sendMessageToLibrary(new AnalyticsEvent(AnalyticsEvent.EventType.STATE, stateName, dataToSend, pageName));
    }

    /**
     * Adobe Analytics Wrapper method
     * Used to Enable Media Tracking
     *
     * @param eventName name of the media event
     * @param mediaAction metrics media event data
     *
     */
    public void trackMedia(final String eventName, final Map<String, Object>... mediaAction)
    {
        final Map<String, Object> combinedMap = combineMetrics(mediaAction);
        sendMessageToLibrary(new AnalyticsEvent(AnalyticsEvent.EventType.MEDIA, eventName, combinedMap));
    }

    /**
     * Adobe Analytics Wrapper method
     * Used for APP INSTALL and APP STARTUP Tracking
     *
     * @param context Context of the application package
     *
     */
    public void trackApplicationLaunched(final Context context) {
        final AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_LAUNCH);
        event.context = context;
        sendMessageToLibrary(event);
    }

    /**
     * Adobe Analytics Wrapper method
     * Used to track lifecycle of the activity on resume state
     *
     * @param activity Activity, whose lifecycle is being tracked
     *
     */
    public void onActivityResume(final Activity activity) {
        final AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_RESUME);
        event.activity = activity;
        sendMessageToLibrary(event);
    }

    /**
     * Adobe Analytics Wrapper method
     * Used to track lifecycle of the activity on pause state
     *
     */
    public void onActivityPause() {
        final AnalyticsEvent event = new AnalyticsEvent(AnalyticsEvent.EventType.APP_PAUSE);
        sendMessageToLibrary(event);
    }

    /**
     * Used to track event name associated with a link in the article
     *
     * @param url specifies the URL associated with the event
     * @param urlDestination specifies the destination, for e.g: INDEVICEBROWSER, INAPPVIEWER, INWEBVIEWER
     * @param metrics Map Array of metrics associated with the link selection
     *
     */
    public void trackURLClick(final String url, final UrlDestination urlDestination, final Map<String, Object>... metrics) {
        Map<String, Object> combinedMap = combineMetrics(metrics);
        // Null only when a null array is passed explicitly. Calling with no metrics gives an empty
        // array, so combineMetrics returns an empty map and this fallback is skipped.
        if (combinedMap == null)
        {
            // if there are no metrics, add the overlay type as a fallback
            combinedMap = new ConcurrentHashMap<>();
            combinedMap.put("dps.rich.type", OverlayType.APPLICATION);
        }
        combinedMap.put("dps.rich.url", url);
        combinedMap.put("dps.rich.destination", urlDestination);
        // Goes through trackAction, which copies these entries into a new map.
        trackAction("URLClick", combinedMap);
    }

    private void sendMessageToLibrary(final AnalyticsEvent event) {
        // The lock makes sure only one handler thread is created, even when the first events
        // arrive from several threads at once.
        synchronized (_handlerLock) {
            if (!_isHandlerInitialized) {
                _analyticsHandler = new AnalyticsEventHandler();
                _isHandlerInitialized = true;
            }
        }

        // Network and orientation are read on the caller's thread at send time, not when the event
        // is processed.
        event.addNetwork(_networkUtils.isOnline());
        event.addOrientation(_deviceUtils.getCurrentOrientation());

        if (event.eventData != null) {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s, data:%s", event.type, event.eventName, event.eventData.toString());
        } else {
            DpsLog.d(DpsLogCategory.ANALYTICS, "Sending event to the library: eventType:%s, eventName:%s with No Data", event.type, event.eventName);
        }

        final Message msg = new Message();
        // 1 is the only "what" value handleMessage accepts; any other throws.
        msg.what = 1; // analytics message
        msg.obj = event;

        _analyticsHandler.sendMessage(msg);
    }

    /**
     * Later maps override earlier ones on equal keys, e.g. {a=1} then {a=2} gives {a=2}. A null
     * array gives null. A null element, or any null key or value, throws NullPointerException
     * because ConcurrentHashMap rejects nulls.
     */
    public static Map<String, Object> combineMetrics(final Map<String, Object>... args) {
        final Map<String, Object> result;
        if (null != args) {
            result = new ConcurrentHashMap<>();
            for (final Map<String, Object> arg : args) {
                result.putAll(arg);
            }
        } else {
            result = null;
        }
        return result;
    }

    public enum UrlDestination {
        /**
         * toString returns the label, e.g. IN_WEB_VIEWER prints as "InWebViewer".
         */
        IN_APP_VIEWER("InAppViewer"), IN_DEVICE_BROWSER("InDeviceBrowser"), IN_WEB_VIEWER("InWebViewer");

        private String _destination;

        private UrlDestination(final String destination) {
            _destination = destination;
        }

        @Override
        public String toString() {
            return _destination;
        }
    }
}
