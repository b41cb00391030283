// Stand-in for the analytics SDK's configuration (com.adobe.mobile): keeps the privacy status and the
// device ids in the app's SharedPreferences once it has a context, and records each call in
// RecordedCalls.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Config {
    private static final String PREFERENCES = "com.adobe.mobile";
    private static final String PRIVACY_STATUS = "privacyStatus";

    private static Context _context = null;
    private static MobilePrivacyStatus _privacyStatus = null;
    private static final Map<String, String> _ids = new HashMap<>();

    public static synchronized void setContext(Context context) {
        _context = context == null ? null : context.getApplicationContext();
        // A status set before the context is stored now.
        if (_privacyStatus != null) {
            storeString(PRIVACY_STATUS, _privacyStatus.name());
        }
    }

    public static void setSmallIconResourceId(int resourceId) {
        RecordedCalls.add("setSmallIconResourceId", null, null, resourceId);
    }

    public static void setDebugLogging(boolean debugLogging) {
        RecordedCalls.add("setDebugLogging", null, null, debugLogging);
    }

    /**
     * The status set last, else the one stored on the device, else unknown.
     */
    public static synchronized MobilePrivacyStatus getPrivacyStatus() {
        if (_privacyStatus == null) {
            final String stored = prefs() == null ? null : prefs().getString(PRIVACY_STATUS, null);
            if (stored != null) {
                _privacyStatus = MobilePrivacyStatus.valueOf(stored);
            }
        }
        return _privacyStatus == null ? MobilePrivacyStatus.MOBILE_PRIVACY_STATUS_UNKNOWN : _privacyStatus;
    }

    public static synchronized void setPrivacyStatus(MobilePrivacyStatus status) {
        _privacyStatus = status;
        storeString(PRIVACY_STATUS, status.name());
        RecordedCalls.add("setPrivacyStatus", status.name(), null, status);
    }

    public static void setPushIdentifier(String pushIdentifier) {
        RecordedCalls.add("setPushIdentifier", pushIdentifier, null, pushIdentifier);
    }

    /**
     * The app never sets a user id, so there is none.
     */
    public static String getUserIdentifier() {
        return null;
    }

    public static void collectLifecycleData(Activity activity) {
        RecordedCalls.add("collectLifecycleData", activity == null ? null : activity.getClass().getName(), null, null);
    }

    public static void pauseCollectingLifecycleData() {
        RecordedCalls.add("pauseCollectingLifecycleData", null, null, null);
    }

    /**
     * An id made once on this device (a random UUID) and kept, on the device once there is a
     * context.
     */
    static synchronized String deviceId(String key) {
        String id = _ids.get(key);
        if (id == null) {
            id = prefs() == null ? null : prefs().getString(key, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
            _ids.put(key, id);
        }
        storeString(key, id);
        return id;
    }

    static synchronized void reset() {
        _context = null;
        _privacyStatus = null;
        _ids.clear();
    }

    private static SharedPreferences prefs() {
        return _context == null ? null : _context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void storeString(String key, String value) {
        final SharedPreferences prefs = prefs();
        if (prefs != null && !value.equals(prefs.getString(key, null))) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
