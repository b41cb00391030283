/*
 * Turns activity lifecycle signals into app-level analytics events. Started or resumed activities
 * are added by class name to a list, and the first after launch or after going to the background
 * sends "AppStartup". Paused or stopped activities are removed, and when the list empties
 * "AppSentToBackground" is sent and the startup flag re-armed. activityCreated reports the app
 * launch once. The constructor injects itself through MainApplication's graph, which must already
 * exist.
 */
package com.cynovia.sitibv.dpp.russianews.analytics;

import android.app.Activity;
import android.content.Context;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.AppMetrics;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.ActivityLifecycleService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Attach to global events on the main application culminating in analytics events at the application level
 * <p/>
 * Activity start/resume and pause/stop signals are tracked to detect when the app as a whole comes to the
 * foreground or is sent to the background.
 */
@Singleton
public class AnalyticsAppEvents {

    @Inject ActivityLifecycleService _activityLifecycleService;
    @Inject AnalyticsTracker _tracker;
    @Inject SettingsService _settingsService;

    /**
     * True means the next start or resume sends "AppStartup"; getAndSet lets only one dispatch
     * clear it per foreground period.
     */
    private final AtomicBoolean _shouldDispatchStartupEvent = new AtomicBoolean(true);
    private final AtomicBoolean _needsContext = new AtomicBoolean(true);
    private final AppMetrics _appMetrics;
    private final List<String> _startedActivities;

    private final Signal.Handler<Activity> _activityStartResumeHandler = new Signal.Handler<Activity>() {

        @Override
        public void onDispatch(Activity activity) {
            _tracker.onActivityResume(activity);

            // The add and the startup check happen under the list's lock, so they cannot
            // interleave with a pause or stop handler's remove and empty test.
            synchronized (_startedActivities) {
                _startedActivities.add(activity.getLocalClassName());

                if (_shouldDispatchStartupEvent.getAndSet(false)) {
                    Map<String, Object> stateObject = _appMetrics.getMapForObject();

                    _tracker.trackAction("AppStartup", stateObject);
                }
            }
        }
    };

    private final Signal.Handler<Activity> _activityPauseStopHandler = new Signal.Handler<Activity>() {

        @Override
        public void onDispatch(Activity activity) {
            _tracker.onActivityPause();

            synchronized (_startedActivities) {
                // Entries are counted, not deduplicated: start and resume of A give [A, A], pause
                // leaves [A], and only the stop empties the list and sends the background event.
                _startedActivities.remove(activity.getLocalClassName());

                if (_startedActivities.size() == 0) {
                    _shouldDispatchStartupEvent.set(true);

                    Map<String, Object> stateObject = _appMetrics.getMapForObject();

                    _tracker.trackAction("AppSentToBackground", stateObject);
                }
            }
        }
    };

    @Inject
    public AnalyticsAppEvents() {
        // Fields are injected here because the lines below need _settingsService and
        // _activityLifecycleService during construction.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _appMetrics = new AppMetrics(_settingsService.getProjectId());

        _startedActivities = new LinkedList<String>();

        // The same handler is added to both start and resume signals, and the pause handler to
        // both pause and stop, so each activity normally enters and leaves the list twice.
        _activityLifecycleService.getActivityStartedSignal().add(_activityStartResumeHandler);
        _activityLifecycleService.getActivityResumedSignal().add(_activityStartResumeHandler);
        _activityLifecycleService.getActivityPausedSignal().add(_activityPauseStopHandler);
        _activityLifecycleService.getActivityStoppedSignal().add(_activityPauseStopHandler);
    }

    public void activityCreated(Context applicationContext) {
        // getAndSet makes only the first call report the launch; later calls do nothing.
        if (_needsContext.getAndSet(false)) {
            _tracker.trackApplicationLaunched(applicationContext);
        }
    }
}
