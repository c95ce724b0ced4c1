/*
 * Holds one analytics record: a type, a name, an optional page name, a mutable data map, and an
 * optional activity, context and boolean setting. The add methods enrich the map in place before
 * the event is processed. Fields are public and the getters only read them.
 */
package com.cytaza.android2.analytics;

import android.app.Activity;
import android.content.Context;

import com.cytaza.android2.model.enums.Orientation;

import java.util.Map;

/**
 * This is the object that is enqueued and then processed by the analytics engines (AdobeMobileLibrary
 * and DTMService for example.)
 *
 */
public class AnalyticsEvent {
    /**
     * Package-private, so only code in this package can name an event type.
     */
    enum EventType {
        //Events
        SETUP,
        ACTION,
        STATE,
        APP_LAUNCH,
        APP_RESUME,
        APP_PAUSE,
        MEDIA,
        SET_PRIVACY
    }

    public EventType type;
    public String eventName;
    public String pageName;
    public Map<String, Object> eventData;
    public Activity activity;
    public Context context;
    public boolean configValue;


    public AnalyticsEvent(EventType type, String eventName, Map<String, Object> eventData) {
        this.type = type;
        this.eventName = eventName;
        this.eventData = eventData;
    }

    public AnalyticsEvent(EventType type, String eventName, Map<String, Object> eventData, String pageName) {
        this.type = type;
        this.eventName = eventName;
        this.eventData = eventData;
        this.pageName = pageName;
    }

    /**
     * Does nothing when eventData is null; otherwise it overwrites any earlier network value with
     * Online or Offline.
     */
    public void addNetwork(boolean _isOnline) {
        if (eventData != null) {
            eventData.put("dps.app.network", _isOnline ? "Online" : "Offline");
        }
    }

    /**
     * When eventData is present, a null orientation throws NullPointerException on toString.
     */
    public void addOrientation(Orientation orientation) {
        if (eventData != null) {
            eventData.put("dps.app.orientation", orientation.toString());
        }
    }

    /**
     * Leaves eventData null, so addNetwork and addOrientation do nothing on events built this way.
     */
    public AnalyticsEvent(EventType type) {
        this.type = type;
    }

    public EventType getEventType() {
        return type;
    }
    public String getEventName() { return eventName; }
    /**
     * Falls back to the event name, so an event built without a page name reports its event name
     * as the page.
     */
    public String getPageName() { return (pageName != null) ? pageName : eventName; }
    public Map<String, Object> getEventData() { return eventData; }
    public boolean getEventConfigValue() { return configValue; }
    public Context getContextForAnalytics() { return context; }
    public Activity getActivityForAnalytics() { return activity; }
}
