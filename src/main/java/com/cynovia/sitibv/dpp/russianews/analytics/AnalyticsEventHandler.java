/*
 * Runs Adobe Mobile SDK calls on a background thread of their own. The constructor starts the
 * thread and binds a handler to its looper. sendMessage queues a Message whose what is 1 and whose
 * obj is an AnalyticsEvent, and the handler dispatches by event type to configuration, lifecycle,
 * state, action and media calls. Three flags are read and written only from the handler's methods,
 * so they live on that one thread: tracking enabled, privacy choice received, and the
 * debug-logging value passed to the SDK at launch. State, action and media events are dropped
 * until a launch event or an opt-in privacy event turns tracking on.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.adobe.mobile.MobilePrivacyStatus;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.AppMetrics;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.util.Map;

/**
 * Handles events specific to Analytics.
 * Instantiates a Handler specifically to handle adobe analytics events,
 * thus separating the thread workload
 *
 */
public class AnalyticsEventHandler extends HandlerThread
{
    /**
     * Bound to this thread's looper, so messages sent through it are handled one at a time, in
     * order, on this thread rather than on the caller's.
     */
    private final Handler _handler;

    /**
     * Gates state, action and media tracking; set by a launch event (unless the SDK already holds
     * opt-out) and by each privacy update.
     */
    private boolean _isAnalyticsEnabled = false;
    /**
     * Once true, a later launch event leaves the SDK privacy status as the user chose instead of
     * resetting it to unknown.
     */
    private boolean _isPrivacyStatusUpdated = false;
    private boolean _isDebugLogging = false;

    public AnalyticsEventHandler()
    {
        super("AnalyticsEventHandler");
        // The thread has to be started first, because getLooper() returns null for a thread that
        // is not alive and the handler needs a looper.
        start();
        _handler = new AnalyticsHandler(getLooper());
    }

    /**
     * Callers must set what to 1 and obj to an AnalyticsEvent; any other what value makes the
     * handler throw, on this thread rather than the caller's.
     */
    public void sendMessage(final Message message)
    {
        _handler.sendMessage(message);
    }

    private class AnalyticsHandler extends Handler
    {

        public AnalyticsHandler(final Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            switch (msg.what)
            {
                case 1: // analytics message
                    // In preflight every analytics message is dropped, including launch, lifecycle
                    // and privacy events.
                    if (!MainApplication.isPreflight()) // No Analytics for Preflight
                    {
                        AnalyticsEvent event = (AnalyticsEvent) msg.obj;
                        AnalyticsEvent.EventType eventType = event.getEventType();
                        switch (eventType)
                        {
                            case ACTION:
                                trackAction(event);
                                break;
                            case STATE:
                                trackState(event);
                                break;
                            case APP_LAUNCH:
                                initAnalytics(event);
                                break;
                            case APP_RESUME:
                                trackResumeLifecycle(event);
                                break;
                            case APP_PAUSE:
                                trackPauseLifecycle();
                                break;
                            case MEDIA:
                                trackMedia(event);
                                break;
                            case SET_PRIVACY:
                                updatePrivacySettings(event);
                                break;
                            case SET_PUSH_IDENTIFIER:
                                setPushIdentifier(event);
                                break;
                            default:
                                throw new IllegalArgumentException("Unrecognized eventType: " + eventType);
                        }
                    }
                    break;
                default:
                    // Thrown on the handler thread, so it never reaches the code that called
                    // sendMessage.
                    throw new IllegalArgumentException("Message is not sent for Analytics ");
            }
        }

        private boolean isStartupEvent(final String eventName)
        {
            // Exact, case-sensitive match: "AppStartup" counts, "appstartup" does not; a null name
            // throws NullPointerException.
            return (eventName.compareTo("AppStartup") == 0 || eventName.compareTo("AppInstall") == 0);
        }

        private void initAnalytics(final AnalyticsEvent event) {
            final Context context = event.getContextForAnalytics();
            Config.setContext(context);
            Config.setSmallIconResourceId(com.cynovia.sitibv.dpp.russianews.R.drawable.ic_app);
            // Enabled first, then turned back off below if the SDK already holds an opt-out.
            _isAnalyticsEnabled = true;

            // If a privacy event was already processed, its choice stands. Otherwise any stored
            // status other than opt-out is reset to unknown, and a stored opt-out keeps tracking
            // disabled.
            if (!_isPrivacyStatusUpdated) {
                if (Config.getPrivacyStatus() != MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT) {
                    Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN);
                } else {
                    _isAnalyticsEnabled = false;
                }
            }

            Config.setDebugLogging(_isDebugLogging);
        }

        private void setPushIdentifier(final AnalyticsEvent event){
            Config.setPushIdentifier(event.pushIdentifier);
        }
        private void trackState(final AnalyticsEvent event) {
            if (_isAnalyticsEnabled) {
                Analytics.trackState(event.getPageName(), event.getEventData());
            }
        }

        private void trackAction(final AnalyticsEvent event) {
            if (_isAnalyticsEnabled) {
                final String eventName = event.getEventName();
                final Map<String, Object> eventData = event.getEventData();

                final boolean isStartupEvent = isStartupEvent(eventName);
                if (isStartupEvent)
                {
                    // Written into the event's own map, so the added ids travel with the
                    // trackAction call below.
                    eventData.put(AppMetrics.APP_PREFIX + "visitorId", AnalyticsTracker.getTrackingIdentifier());

                    // The user id is added only when the SDK has one.
                    String userID = Config.getUserIdentifier();
                    if (userID != null) {
                        eventData.put(AppMetrics.APP_PREFIX + "userId", Config.getUserIdentifier());
                    }
                    DpsLog.d(DpsLogCategory.ANALYTICS, "Adding visitorID and UserId to App Startup: eventName %s eventData: %s", eventName, eventData.toString());
                }
                Analytics.trackAction(eventName, eventData);
            }
        }

        /**
         * Lifecycle collection runs whether or not tracking is enabled.
         */
        private void trackResumeLifecycle(final AnalyticsEvent event) {
            final Activity activity = event.getActivityForAnalytics();
            Config.collectLifecycleData(activity);
        }

        private void trackPauseLifecycle() {
            Config.pauseCollectingLifecycleData();
        }

        private void trackMedia(final AnalyticsEvent event) {
            if (_isAnalyticsEnabled) {
                final String eventName = event.getEventName();
                final Map<String, Object> eventData = event.getEventData();
                final String videoName = (String) eventData.get("videoName");
                final MediaSettings mediaSettings = (MediaSettings) eventData.get("mediaSettings");
                // Unboxing means every media event, stop and pause included, needs a "progress"
                // entry, or this throws NullPointerException.
                final double progress = (Double) eventData.get("progress");
                // VideoStart opens the session and then plays from progress. VideoStop stops and
                // then closes. Any other event name is ignored.
                if ("VideoStart".equals(eventName)) {
                    Media.open(mediaSettings, null);
                    Media.play(videoName, progress);
                } else if ("VideoPause".equals(eventName)) {
                    Media.stop(videoName, progress);
                } else if ("VideoResume".equals(eventName)) {
                    Media.play(videoName, progress);
                } else if ("VideoStop".equals(eventName)) {
                    Media.stop(videoName, progress);
                    Media.close(videoName);
                }
            }
        }

        private void updatePrivacySettings(final AnalyticsEvent event){
            final Boolean optInStatus = event.getEventConfigValue();
            // Unboxed here, so a privacy event without a config value throws NullPointerException.
            if (optInStatus) {
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
                _isAnalyticsEnabled = true;
            } else {
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
                _isAnalyticsEnabled = false;
            }
            // Recorded so that a launch event arriving later does not overwrite this choice.
            _isPrivacyStatusUpdated = true;
        }
    }
}
