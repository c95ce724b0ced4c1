/*
 * Turns the application's activity lifecycle callbacks into signals that other code can subscribe
 * to. The constructor registers an inner listener with the application and creates one signal per
 * callback from the factory. Each callback then dispatches on the matching signal, either the
 * activity itself or, for created and save-instance-state, an ActivityBundle pairing the activity
 * with its Bundle. A resume fires two signals in turn, resumed and then post-resumed. Getters
 * return the started, resumed, paused and stopped signals as the Signal type.
 */
package com.cytaza.android2.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Service to handle callbacks from the Activities
 */
@Singleton
public class ActivityLifecycleService
{
    /**
     * ActivityCreated signal
     */
    private final SignalFactory.SignalImpl<ActivityBundle> _activityCreatedSignal;

    /**
     * ActivityStarted signal
     */
    private final SignalFactory.SignalImpl<Activity>       _activityStartedSignal;

    /**
     * ActivityResumed signal
     */
    private final SignalFactory.SignalImpl<Activity>       _activityResumedSignal;

    /**
     * ActivityPostResumed signal, dispatched right after the ActivityResumed signal
     */
    private final SignalFactory.SignalImpl<Activity>       _activityPostResumedSignal;

    /**
     * ActivityPaused signal
     */
    private final SignalFactory.SignalImpl<Activity>       _activityPausedSignal;

    /**
     * ActivityStopped signal
     */
    private final SignalFactory.SignalImpl<Activity>       _activityStoppedSignal;

    /**
     * ActivitySaveInstanceState signal
     */
    private final SignalFactory.SignalImpl<ActivityBundle> _activitySaveInstanceStateSignal;

    /**
     * ActivityDestroyed signal
     */
    private final SignalFactory.SignalImpl<Activity>       _activityDestroyedSignal;

    /**
     * The listener is registered before the signals are assigned; it reaches the signal fields
     * only when a callback fires, through the enclosing instance.
     */
    @Inject
    public ActivityLifecycleService(MainApplication app, SignalFactory signalFactory)
    {
        // Register self as a callback listener
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbackListener());

        // Initialize the signals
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
     * The activity started signal
     */
    public Signal<Activity> getActivityStartedSignal()
    {
        // Returns the same field on every call, so every caller subscribes to the one signal
        // dispatched from onActivityStarted.
        return _activityStartedSignal;
    }

    /**
     * The activity resumed signal
     */
    public Signal<Activity> getActivityResumedSignal()
    {
        return _activityResumedSignal;
    }

    /**
     * The ActivityPaused signal
     */
    public Signal<Activity> getActivityPausedSignal()
    {
        return _activityPausedSignal;
    }

    /**
     * The activity stopped signal
     */
    public Signal<Activity> getActivityStoppedSignal()
    {
        return _activityStoppedSignal;
    }

    /**
     * The callback handler that links into the ActivityLifecycleCallbacks system
     */
    private class ActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks
    {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            // Packs the two callback arguments into one value because each signal carries a single
            // payload; savedInstanceState is null when the activity starts fresh rather than being
            // recreated.
            _activityCreatedSignal.dispatch(new ActivityBundle(activity, savedInstanceState));
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            _activityStartedSignal.dispatch(activity);
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            _activityResumedSignal.dispatch(activity);

            // Post-resumed is dispatched right after resumed
            _activityPostResumedSignal.dispatch(activity);
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            _activityPausedSignal.dispatch(activity);
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            _activityStoppedSignal.dispatch(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
            // outState is the Bundle the activity is writing its state into, passed on unchanged
            // so listeners can add to it.
            _activitySaveInstanceStateSignal.dispatch(new ActivityBundle(activity, outState));
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            _activityDestroyedSignal.dispatch(activity);
        }
    }

    /**
     * Immutable pair of an activity and a Bundle, used as the payload of the created and
     * save-instance-state signals; for created the bundle may be null.
     */
    public static class ActivityBundle
    {
        public final Activity activity;
        public final Bundle   bundle;

        public ActivityBundle(Activity activity, Bundle bundle)
        {
            this.activity = activity;
            this.bundle = bundle;
        }
    }
}
