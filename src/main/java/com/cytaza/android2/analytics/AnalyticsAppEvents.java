/*
 * Reports app startup and app-to-background transitions to the analytics tracker by counting the
 * activities currently started. Two handlers subscribe to the lifecycle signals. Start and resume
 * add an activity's name and send AppStartup on the first add after the list was last empty. Pause
 * and stop remove a name, and when the list empties they send AppSentToBackground and re-arm the
 * startup event.
 */
package com.cytaza.android2.analytics;

import android.app.Activity;
import android.content.Context;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.metrics.AppMetrics;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.ActivityLifecycleService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class represents the service that takes care of collecting data related to the app startup
 * and the app being sent to the background.
 *
 */
@Singleton
public class AnalyticsAppEvents {

    /**
     * Holds local class names and is guarded by locking on itself. Start and resume each add an
     * entry, so one visible activity usually appears twice.
     */
    private final List<String> _startedActivities;
    private final AtomicBoolean _shouldDispatchStartupEvent = new AtomicBoolean(true);
    private final AtomicBoolean _needsContext = new AtomicBoolean(true);
    private final AppMetrics _appMetrics;

    @Inject
    AnalyticsTracker _tracker;

    @Inject
    ActivityLifecycleService _activityLifecycleService;

    @Inject
    SettingsService _settingsService;

    private final Signal.Handler<Activity> _activityStartResumeHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            _tracker.onActivityResume(activity);

            // Trace: activity A is started, then resumed, giving [A, A] and one AppStartup. Pause
            // removes one entry to leave [A], which sends nothing. Stop empties the list and sends
            // AppSentToBackground.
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
                // LinkedList.remove drops only the first matching name, which keeps the counts
                // from start and resume in balance.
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
        MainApplication.getApplication().getApplicationGraph().inject(this);

        this._appMetrics = new AppMetrics(this._settingsService.getProjectId());
        this._startedActivities = new LinkedList<>();

        this._activityLifecycleService.getActivityStartedSignal().add(_activityStartResumeHandler);
        this._activityLifecycleService.getActivityResumedSignal().add(_activityStartResumeHandler);
        this._activityLifecycleService.getActivityPausedSignal().add(_activityPauseStopHandler);
        this._activityLifecycleService.getActivityStoppedSignal().add(_activityPauseStopHandler);
    }

    /**
     * The flag is cleared on the first call, so only one launch is tracked per instance, whatever
     * context later calls pass.
     */
    public void activityCreated(final Context applicationContext) {
        if (_needsContext.getAndSet(false)) {
            _tracker.trackApplicationLaunched(applicationContext);
        }
    }
}
