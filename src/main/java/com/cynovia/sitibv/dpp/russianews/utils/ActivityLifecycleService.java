/*
 * Turns Android activity lifecycle callbacks into signals that other code can subscribe to. The
 * constructor registers an inner listener on the application and creates one signal for each
 * lifecycle event. Each callback dispatches either the activity, or an ActivityBundle pairing it
 * with its state Bundle, to the matching signal. Only the started, resumed, paused and stopped
 * signals have getters.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ActivityLifecycleService {

    private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStartedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPostResumedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityPausedSignal;
    private final SignalFactory.SignalImpl<Activity> _activityStoppedSignal;
    private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;
    private final SignalFactory.SignalImpl<Activity> _activityDestroyedSignal;


    @Inject
    public ActivityLifecycleService(MainApplication mainApplication, SignalFactory signalFactory) {
        // The registration lasts as long as the application; nothing here unregisters the
        // listener.
        mainApplication.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());

        _activityCreatedSignal = signalFactory.createSignal();
        _activityStartedSignal = signalFactory.createSignal();
        _activityResumedSignal = signalFactory.createSignal();
        _activityPostResumedSignal = signalFactory.createSignal();
        _activityPausedSignal = signalFactory.createSignal();
        _activityStoppedSignal = signalFactory.createSignal();
        _activitySaveInstanceStateSignal = signalFactory.createSignal();
        _activityDestroyedSignal = signalFactory.createSignal();
    }


    /**
     * The getters return the field typed as Signal rather than SignalImpl.
     */
    public Signal<Activity> getActivityStartedSignal() {
        return _activityStartedSignal;
    }

    public Signal<Activity> getActivityResumedSignal() {
        return _activityResumedSignal;
    }

    public Signal<Activity> getActivityPausedSignal() {
        return _activityPausedSignal;
    }

    public Signal<Activity> getActivityStoppedSignal() {
        return _activityStoppedSignal;
    }

    /**
     * A non-static inner class, so its callbacks dispatch through the enclosing service's signal
     * fields.
     */
    private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            _activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
        }

        @Override
        public void onActivityStarted(Activity activity) {
            _activityStartedSignal.dispatch(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            _activityResumedSignal.dispatch(activity);
            // Dispatched right after the resumed signal within the same callback, so its listeners
            // get a second, later hook on every resume.
            _activityPostResumedSignal.dispatch(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            _activityPausedSignal.dispatch(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            _activityStoppedSignal.dispatch(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // outState is the Bundle the activity is about to save, so subscribers can write state
            // into it.
            _activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            _activityDestroyedSignal.dispatch(activity);
        }
    }

    /**
     * Immutable pair of an activity and the Bundle from its create or save-state callback; on a
     * first creation the bundle is null.
     */
    public static class ActivityBundle {
        public final Activity activity;
        public final Bundle bundle;

        public ActivityBundle(Activity activity, Bundle bundle) {
            this.activity = activity;
            this.bundle = bundle;
        }
    }

}
