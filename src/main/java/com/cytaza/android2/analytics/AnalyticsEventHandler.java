/*
 * Runs analytics work on one background thread. Callers hand messages to dispatchMessage, which
 * queues copies to an inner Handler bound to this thread's looper. That handler switches on the
 * event type and calls the analytics library's Config, Analytics and Media APIs. Messages are
 * handled one at a time in queue order. Two flags live only on that thread: the enabled flag, set
 * by APP_LAUNCH, gates state, action and media tracking, so such events handled before the first
 * launch are dropped. The privacy flag, set by SET_PRIVACY, decides whether a launch resets the
 * privacy status.
 */
package com.cytaza.android2.analytics;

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
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.metrics.AppMetrics;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.util.Map;

/**
 * Owns a background looper thread. Events reach it through dispatchMessage, which queues them to
 * that thread.
 */
public class AnalyticsEventHandler extends HandlerThread {
    /**
     * Set to true only by initAnalytics and never reset, so it stays false until an APP_LAUNCH
     * event has been handled.
     */
    private boolean _isAnalyticsEnabled = false;
    /**
     * Set by updatePrivacySettings; once true, a later APP_LAUNCH keeps the chosen privacy status
     * instead of resetting it to unknown.
     */
    private boolean _isPrivacyStatusUpdated = false;

    // Passed to Config.setDebugLogging when analytics is initialized
    private boolean _isDebugLogging = false;
    /**
     * Bound to this thread's looper, so handleMessage runs here rather than on the caller's
     * thread.
     */
    private final Handler _handler;

    public AnalyticsEventHandler() {
        super("AnalyticsEventHandler");
        // The thread must be started before getLooper, which waits until the thread has created
        // its looper; the Handler below needs that looper.
        start();
        // Create Handler Object
        _handler = new AnalyticsHandler(getLooper());
    }

    /**
     * Queues a copy of the message to the looper thread, where handleMessage runs.
     */
    public void dispatchMessage(Message msg) {
        // Message.obtain(msg) copies what, obj and the other fields into a pooled Message, so the
        // caller's own Message object is not the one queued.
        _handler.sendMessage(Message.obtain(msg));
    }
    private class AnalyticsHandler extends Handler {
        public AnalyticsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is accepted, the value AnalyticsTracker.sendMessageToLibrary sets;
            // anything else throws on this thread.
            if (msg.what != 1) {
                throw new IllegalArgumentException("Message is not sent for Analytics ");
            }
            // In preflight mode the event is discarded after the type check, so no library call
            // happens, not even for privacy or lifecycle.
            if (!MainApplication.isPreflight()) {
                AnalyticsEvent analyticsEvent = (AnalyticsEvent) msg.obj;
                AnalyticsEvent.EventType eventType = analyticsEvent.getEventType();
                switch (eventType) {
                    case ACTION:
                        trackAction(analyticsEvent);
                        break;
                    case STATE:
                        trackState(analyticsEvent);
                        break;
                    case APP_LAUNCH:
                        initAnalytics(analyticsEvent);
                        break;
                    case APP_RESUME:
                        trackResumeLifecycle(analyticsEvent);
                        break;
                    case APP_PAUSE:
                        trackPauseLifecycle();
                        break;
                    case MEDIA:
                        trackMedia(analyticsEvent);
                        break;
                    case SET_PRIVACY:
                        updatePrivacySettings(analyticsEvent);
                        break;
                    default:
                        throw new IllegalArgumentException("Unrecognized eventType: " + eventType);
                }
            }
        }

        /**
         * Exact, case-sensitive match: compareTo returns 0 only for equal strings, so "appstartup"
         * is not a startup event.
         */
        private boolean isStartupEvent(String eventName) {
            return ((eventName.compareTo("AppStartup") == 0) || (eventName.compareTo("AppInstall") == 0));
        }

        /**
         * Handles APP_LAUNCH: gives the library its context, settles the privacy status, applies
         * debug logging, then turns tracking on.
         */
        private void initAnalytics(AnalyticsEvent analyticsEvent) {
            Context contextForAnalytics = analyticsEvent.getContextForAnalytics();
            Config.setContext(contextForAnalytics);

            // If the privacy status has not been set, reset it to unknown unless the user opted out
            if (!_isPrivacyStatusUpdated && (Config.getPrivacyStatus() != MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT)) {
                // Example: a launch before any SET_PRIVACY with a stored status of opt-in ends as
                // unknown, a stored opt-out stays opt-out, and after a SET_PRIVACY the status is
                // left alone.
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN);
            }
            Config.setDebugLogging(_isDebugLogging);
            // Only from here on are STATE, ACTION and MEDIA events passed to the library.
            _isAnalyticsEnabled = true;
        }

        private void trackState(AnalyticsEvent analyticsEvent) {
            if (_isAnalyticsEnabled) {
                Analytics.trackState(analyticsEvent.getPageName(), analyticsEvent.getEventData());
            }
        }

        private void trackAction(AnalyticsEvent analyticsEvent) {
            if (_isAnalyticsEnabled) {
                String eventName = analyticsEvent.getEventName();
                Map<String, Object> eventData = analyticsEvent.getEventData();
                // Add visitorID and User ID for the Start up events only
                if (isStartupEvent(eventName)) {
                    String visitorID = Analytics.getTrackingIdentifier();
                    // The identifiers are written into the event's own data map under keys built
                    // from AppMetrics.APP_PREFIX, and only when the library returns a non-null
                    // value.
                    if (visitorID != null)
                        eventData.put(AppMetrics.APP_PREFIX + "visitorId", visitorID);
                    String userID = Config.getUserIdentifier();
                    if (userID != null)
                        eventData.put(AppMetrics.APP_PREFIX + "userId", Config.getUserIdentifier());
                    DpsLog.d(DpsLogCategory.ANALYTICS, "Adding visitorID and UserId to App Startup: eventName %s eventData: %s", eventName, eventData.toString());
                }
                Analytics.trackAction(eventName, eventData);
            }
        }

        /**
         * Resume and pause are not gated by the enabled flag, so lifecycle collection runs even
         * before APP_LAUNCH.
         */
        private void trackResumeLifecycle(AnalyticsEvent analyticsEvent) {
            Activity activityForAnalytics = analyticsEvent.getActivityForAnalytics();
            Config.collectLifecycleData(activityForAnalytics);

        }
        private void trackPauseLifecycle() {
            Config.pauseCollectingLifecycleData();
        }

        /**
         * Expects eventData to hold videoName, mediaSettings and a Double under progress; the
         * progress value is unboxed, so it has to be present.
         */
        private void trackMedia(AnalyticsEvent analyticsEvent) {
            if (_isAnalyticsEnabled) {
                String eventName = analyticsEvent.getEventName();
                Map<String, Object> eventData = analyticsEvent.getEventData();

                String videoName = (String) eventData.get("videoName");
                MediaSettings mediaSettings = (MediaSettings) eventData.get("mediaSettings");
                double progress = (Double) eventData.get("progress");

                // VideoStart opens a session and then plays. VideoPause stops without closing,
                // VideoResume plays without reopening, and VideoStop stops and then closes. Any
                // other name does nothing.
                if ("VideoStart".equals(eventName)) {
                    Media.open(mediaSettings, null);
                    Media.play(videoName, progress);
                } else if("VideoPause".equals(eventName)) {
                    Media.stop(videoName, progress);
                } else if("VideoResume".equals(eventName)) {
                    Media.play(videoName, progress);
                } else if("VideoStop".equals(eventName)) {
                    Media.stop(videoName, progress);
                    Media.close(videoName);
                }
            }
        }

        /**
         * True maps to opt-in and false to opt-out; the Boolean is unboxed, so the event has to
         * carry a value.
         */
        private void updatePrivacySettings(AnalyticsEvent analyticsEvent) {
            Boolean optInStatus = analyticsEvent.getEventConfigValue();
            if (optInStatus) {
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_IN);
            } else {
                Config.setPrivacyStatus(MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_OPT_OUT);
            }
            // Records that a choice was made, so a later initAnalytics keeps it.
            _isPrivacyStatusUpdated = true;
        }

    }
}
