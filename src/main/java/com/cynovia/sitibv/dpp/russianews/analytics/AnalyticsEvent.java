package com.cynovia.sitibv.dpp.russianews.analytics;

import android.app.Activity;
import android.content.Context;

import com.cynovia.sitibv.dpp.russianews.model.enums.Orientation;

import java.util.Map;

/**
 * Attaches data to an analytics submission, along with the context and activity it is submitted in
 */
public class AnalyticsEvent {

    /**
     * Package-private, so only code in the analytics package can name these types when building
     * events.
     */
    enum EventType {
        SETUP,
        ACTION,
        STATE,
        APP_LAUNCH,
        APP_RESUME,
        APP_PAUSE,
        MEDIA,
        SET_PRIVACY,
        SET_PUSH_IDENTIFIER,
    }

    /**
     * context, activity, configValue and pushIdentifier are never set by a constructor, only by
     * direct assignment.
     */
    public Activity activity;
    public Context context;
    public String eventName;
    public String pageName;
    public boolean configValue;
    public String pushIdentifier;
    public Map<String, Object> eventData;

    public EventType type;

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

    public void addNetwork(boolean isOnline) {
        // Does nothing when the event has no data map, as with the type-only constructor.
        if (eventData != null) {
            eventData.put("dps.app.network", isOnline ? "Online" : "Offline");
        }
    }

    public void addOrientation(Orientation orientation) {
        if (eventData != null) {
            // orientation must not be null while eventData is set. Its toString() value is what
            // gets stored.
            eventData.put("dps.app.orientation", orientation.toString());
        }
    }

    /***
     * Event carrying only a type
     */
    public AnalyticsEvent(EventType type) {
        this.type = type;
    }

    /**
     * @return AnalyticEvent milestone for this event
     */
    public EventType getEventType() {
        return type;
    }

    /**
     * Return the name of this event
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * Return the page name of this event
     */
    public String getPageName() {
        // Falls back to the event name when no page name was given.
        return pageName != null ? pageName : eventName;
    }

    /***
     * Return the data attached to this event
     */
    public Map<String, Object> getEventData() {
        return eventData;
    }

    /***
     * Return the config toggle of this event
     */
    public boolean getEventConfigValue() {
        return configValue;
    }

    /***
     * Return the app context that dispatched this event, can be null
     */
    public Context getContextForAnalytics() {
        return context;
    }

    /***
     * Return the activity context that dispatched this event, can be null
     */
    public Activity getActivityForAnalytics() {
        return activity;
    }
}
