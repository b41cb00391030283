package com.cynovia.sitibv.dpp.russianews.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.support.design.R;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;
import com.cynovia.sitibv.dpp.russianews.articlemodel.SupportedOrientations;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.enums.Orientation;

import java.lang.ref.WeakReference;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A collection of methods used to obtain device-specific data points.
 */
@Singleton
public class DeviceUtils {
    /**
     * Fractions of full image size, picked by screen density in getImageSizePercent.
     */
    public static float IMAGE_FULL_SIZE = 1.0f;
    public static float IMAGE_70_SIZE = 0.7f;
    public static float IMAGE_50_SIZE = 0.5f;

    /** The different memory modes the app can operate in. */
    public enum MemoryProfile {
        LOW(180),
        MEDIUM(240),
        HIGH(Integer.MAX_VALUE);

        private final int _maxMemoryMB;

        MemoryProfile(int maxMemoryMB) {
            _maxMemoryMB = maxMemoryMB;
        }
    }

    private MemoryProfile _memoryProfile = null;
    private Dimension _portraitDisplaySpace = null;
    private Dimension _landscapeDisplaySpace = null;
    /**
     * Kept on this singleton, so once an intent sets it, later setOrientation calls reuse it even
     * when their intent has no extra.
     */
    SupportedOrientations _initialOrientation = null;
    @Inject PreferencesService _preferencesService;
    @Inject Resources _resources;
    @Inject SettingsService _settingsService;

    @Inject
    public DeviceUtils() { }

    /**
     * Obtains the lower case name of the device, prepending the manufacturer.
     *
     * @return  the device name
     */
    @SuppressWarnings("WeakerAccess")
    public String getDeviceName() {
        // Locale.US keeps lower-casing independent of the user's locale. Example: "Samsung" and
        // "SM-G900F" give "samsung sm-g900f".
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
        String model = Build.MODEL.toLowerCase(Locale.US);

        // Avoids doubling the maker when the model already includes it, e.g. "nexus" stays "nexus"
        // rather than "nexus nexus".
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }
        return model;
    }

    /**
     * Obtains the formatted name of the device, prepending the manufacturer.
     * The name will be capitalized with one space (if needed) between the manufacturer
     * and model.
     * Ex: "Samsung Galaxy S4"
     *
     * @return  the formatted device name
     */
    @SuppressWarnings("WeakerAccess")
    public String getDeviceReadableName() {
        String manufacturer = getCapitalizedString(Build.MANUFACTURER).trim();
        String model = getCapitalizedString(Build.MODEL).trim();
        // An empty model yields the manufacturer alone. An empty manufacturer yields the model
        // alone. The prefix check is case-sensitive after capitalizing only the first letter.
        if (model.isEmpty()) {
            model = manufacturer;
        } else if (!manufacturer.isEmpty() && !model.startsWith(manufacturer)) {
                model = manufacturer + " " + model;
        }
        return model;
    }

    /**
     * Capitalize the first character of the given string.
     *
     * @param string
     * @return  the given string with the first character capitalized
     */
    private String getCapitalizedString(String string) {
        // A null input becomes "", so callers can trim() without a null check.
        if (string == null) {
            string = "";
        } else if (!string.isEmpty()) {
            string = Character.toUpperCase(string.charAt(0)) + string.substring(1);
        }
        return string;
    }

    /**
     * Obtains the device density
     * @return the devices screen density
     */
    @SuppressWarnings("WeakerAccess")
    public float getDeviceDensity(){

        return MainApplication.getAppContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Obtains the image size percentage if enabled
     * @return image size percent based on the device's screen density
     */
    public float getImageSizePercent(){
        float imageSizePercent = IMAGE_FULL_SIZE;
        // Boolean.TRUE.equals treats a missing or null setting as disabled, which keeps full size.
        if(Boolean.TRUE.equals(_settingsService.getBoolean("EnableImageSizeOptimization"))){

            // Examples: 240 dpi gives 1.0, 320 dpi gives 0.7, 480 dpi gives 0.5. Boundaries are
            // inclusive, so exactly 280 stays full size.
            float density = MainApplication.getAppContext().getResources().getDisplayMetrics().densityDpi;

            if(density <= 280){
                imageSizePercent = IMAGE_FULL_SIZE;
            }
            else if(density <= 360){
                imageSizePercent = IMAGE_70_SIZE;
            }
            else{
                imageSizePercent = IMAGE_50_SIZE;
            }
        }
        return imageSizePercent;
    }

    /**
     * Obtains the current device orientation.
     *
     * @return the device's orientation
     */
    @SuppressWarnings("WeakerAccess")
    public Orientation getCurrentOrientation() {
        Dimension dimen = getUsableScreenDimensions();
        // A square window counts as portrait because the comparison is strict.
        return (dimen.width > dimen.height) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * Restricts rotation to the provided orientation.
     *
     * @param activity
     * @param orientation the requested orientation for the article view
     * @param onlyIfUnspecified only set the orientation if not already specified in manifest
     * @return  true if the Activity must be destroyed and recreated to do the rotation,
     *          false otherwise
     */
    public boolean setRequestedOrientation(Activity activity, SupportedOrientations orientation,
                                            boolean onlyIfUnspecified) {
        //noinspection SimplifiableIfStatement
        if (onlyIfUnspecified) {
            // If the manifest lookup fails, the failure is logged and the method carries on as if
            // the orientation were unspecified.
            try {
                PackageManager pm = activity.getPackageManager();
                ActivityInfo ai = pm.getActivityInfo(
                        activity.getComponentName(), PackageManager.GET_META_DATA);
                // Never overwrite explicit setting in AndroidManifest
                if (ai.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                DpsLog.e(DpsLogCategory.ARTICLE_VIEW,
                        "Unable to determine whether to lock the screen orientation.");
            }
        }

        boolean willAutoRotate = true;
        // Read before the new orientation is requested, so the check below compares against the
        // orientation the activity is in now.
        Orientation currentOrientation = getCurrentOrientation();

        int requestedOrientation;
        switch (orientation) {
            case LANDSCAPE_ONLY:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Restricting the device orientation to landscape.");
                break;
            case PORTRAIT_ONLY:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Restricting the device orientation to portrait.");
                break;
            case BOTH:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                DpsLog.i(DpsLogCategory.ARTICLE_VIEW, "Permitting any device orientation.");
                break;
            // Any other value, including one added to SupportedOrientations later, throws. A null
            // orientation fails at the switch.
            default:
                throw new IllegalArgumentException(
                        "Unable to set device orientation to " + orientation);
        }

        // The request may come from any thread, so it is posted to the UI thread. The weak
        // reference lets a finished activity be collected while the runnable is still pending.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final int orientationValue = requestedOrientation;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                if (activity != null) {
                    activity.setRequestedOrientation(orientationValue);
                }
            }
        });

        DpsLog.d(DpsLogCategory.ACTIVITY,
                "Activity needs to rotate and recreate. currentOrientation:%s, requestedOrientation:%d",
                currentOrientation, requestedOrientation);

        //noinspection SimplifiableIfStatement
        if ((requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE &&
                currentOrientation == Orientation.PORTRAIT)
                || (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT &&
                currentOrientation == Orientation.LANDSCAPE)) {
            // Switching between portrait and landscape makes the activity re-create itself
            return willAutoRotate;
        }

        return !willAutoRotate;
    }

    /**
     * Restricts rotation to the app setting's wanted orientation.
     *
     * @param activity
     * @return  true if the Activity must be destroyed and recreated to do the rotation,
     *          false otherwise
     */
    public boolean setOrientationFromAppSettings(Activity activity) {
        String screenOrientation;
        if (MainApplication.isTablet()) {
            screenOrientation = _settingsService.getString("ScreenOrientation/Tablet");
        } else {
            screenOrientation = _settingsService.getString("ScreenOrientation/Phone");
        }
        // Matches Orientation.LANDSCAPE's string form ignoring case. Any other value, including
        // null, locks to portrait.
        if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(screenOrientation)) {
            return setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY, false);
        } else {
            return setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY, false);
        }
    }

    /**
     * Restricts rotation to the preflight's wanted orientation
     * or if no preflight orientation exists then to the app setting's wanted orientation.
     *
     * @param activity
     * @return  true if the Activity must be destroyed and recreated to do the rotation,
     *          false otherwise
     */
    public boolean setOrientationFromPreflightOrientationThenAppSettings(Activity activity) {
        String preflightOrientation = _preferencesService.getString("PreflightOrientation");
        // The stored preflight orientation is consulted only in preflight mode. An unrecognized or
        // missing value falls back to the app settings.
        if (!MainApplication.isPreflight()) {
            return setOrientationFromAppSettings(activity);
        } else if (Orientation.LANDSCAPE.toString().equalsIgnoreCase(preflightOrientation)) {
            return setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY, false);
        } else if (Orientation.PORTRAIT.toString().equalsIgnoreCase(preflightOrientation)) {
            return setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY, false);
        } else {
            return setOrientationFromAppSettings(activity);
        }
    }

    public boolean setOrientation(Activity activity) {
        final Bundle extras = activity.getIntent().getExtras();

        // Set orientation if from the Intent
        if (extras != null && extras.containsKey("initialOrientation")) {
            // The cast throws ClassCastException if the extra is not a String. An unrecognized
            // value leaves any earlier _initialOrientation in place.
            String orientation = (String)extras.get("initialOrientation");
            if(Orientation.LANDSCAPE.toString().equalsIgnoreCase(orientation)) {
                _initialOrientation = SupportedOrientations.LANDSCAPE_ONLY;
            } else if(Orientation.PORTRAIT.toString().equalsIgnoreCase(orientation)) {
                _initialOrientation = SupportedOrientations.PORTRAIT_ONLY;
            }
        }

        // Set orientation
        if(_initialOrientation != null) {
            return setRequestedOrientation(activity, _initialOrientation, false);
        }
        return setOrientationFromPreflightOrientationThenAppSettings(activity);
    }

    /**
     * Obtains the app's marketing version.
     *
     * @return  the app's marketing version
     */
    @SuppressWarnings("WeakerAccess")
    public String getMarketingVersion() {
        String clientVersion = "";
        try {
            clientVersion = MainApplication.getAppContext().getPackageManager()
                    .getPackageInfo(MainApplication.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "" when the lookup fails.
            DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app isn't installed?");
        }
        return clientVersion;
    }

    /**
     * Obtains the application's package identifier.
     *
     * @return  the app's package id
     */
    public String getApplicationId() {
        return MainApplication.getAppContext().getPackageName();
    }

    /**
     * Obtains the application's user-readable label.
     *
     * @return  the app's label
     */
    public String getApplicationLabel() {
        String label = "";
        try {
            PackageManager pm = MainApplication.getAppContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getApplicationId(), PackageManager.GET_META_DATA);
            label = String.valueOf(pm.getApplicationLabel(ai));
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "" when the lookup fails.
            DpsLog.wtf(DpsLogCategory.SETTINGS, e, "The app should always have a name");
        }
        return label;
    }

    /**
     * Obtains the version of the client.
     *
     * @return  the client's version
     */
    public String getClientVersion() {
        return "2016.8.0 (c58bc0c)";
    }

    /**
     * Obtains the current dimensions of the application window
     *
     * @return A width/height of the currently viewable screen
     */
    public Dimension getUsableScreenDimensions() {
        // Uses the application context, so this is the default display's current metrics and not
        // tied to any one activity's window.
        WindowManager wm = (WindowManager)MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);


        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;

        return new Dimension(width, height);
    }

    /**
     * Obtains the maximum memory this device can use before each VirtualMachine crashes.
     *
     * @return the maximum memory in MB this device can use before each VirtualMachine crashes.
     */
    public int getMaxMemory() {
        final Runtime runtime = Runtime.getRuntime();
        // Bytes to MB by two divisions by 1024, truncating.
        int totalMemory = (int)(runtime.maxMemory() / 1024 / 1024);

        // Capped by the large memory class of the device
        ActivityManager activityManager =
                (ActivityManager)MainApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Example: maxMemory of 512 MB with a large memory class of 256 gives 256. The result is
        // never negative.
        totalMemory = Math.max(0, Math.min(activityManager.getLargeMemoryClass(), totalMemory));

        return totalMemory;
    }

    /**
     * Obtains the number of bytes of in use memory for this VirtualMachine on this device.
     *
     * @return the number of in use bytes.
     */
    public int getCurrentMemoryUsage() {
        final Runtime runtime = Runtime.getRuntime();
        // The value is in bytes, not megabytes.
        final long usedMemInMB = (runtime.totalMemory() - runtime.freeMemory());
        return (int)usedMemInMB;
    }

    /**
     * Checks whether the current user is the primary (owner) of the device.
     *
     * @return  true if the current user is the primary user of the device, otherwise false
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isPrimaryUser() {
        boolean isPrimaryUser = true;

        // Before API 17 there are no multiple users, so the default of true stands. A null
        // UserManager also leaves it true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            UserManager um = (UserManager) MainApplication.getAppContext().getSystemService(Context.USER_SERVICE);
            if (um != null) {
                // Serial number 0 is treated as the primary user.
                isPrimaryUser = (um.getSerialNumberForUser(android.os.Process.myUserHandle()) == 0);
            }
        }
        return isPrimaryUser;
    }

    /**
     * Obtains the system environment variable specified by the given name.
     *
     * @param variableName  the name of the environment variable to obtain
     * @return  the value of the environment variable or null if it doesn't exist
     */
    public String getEnv(String variableName) {
        // System.getenv returns null when the variable is not set.
        return System.getenv(variableName);
    }

    /**
     * Checks whether the device has a soft navigation bar, i.e. no hardware home key.
     *
     * @return  true if a soft buttons are used for navigation, false otherwise
     */
    public boolean hasSoftNavigationBar() {
        // Uses the absence of a hardware home key as the sign of an on-screen bar.
        final boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return !hasHomeKey;
    }

    /**
     * Obtains the height of the soft navigation bar.
     *
     * @return  the soft navigation bar height in pixels, or 0 if there is none
     *          or its height cannot be obtained.
     */
    public int getSoftNavigationBarHeight() {
        int softNavHeight = 0;
        if (hasSoftNavigationBar()) {
            softNavHeight = getResourceDimension("navigation_bar_height");
        }
        return softNavHeight;
    }

    /**
     * Obtains the width of the soft navigation bar.
     *
     * @return  the soft navigation bar width in pixels, or 0 if there is none
     *          or its width cannot be obtained.
     */
    public int getSoftNavigationBarWidth() {
        int softNavWidth = 0;
        if (hasSoftNavigationBar()) {
            softNavWidth = getResourceDimension("navigation_bar_width");
        }
        return softNavWidth;
    }

    /**
     * Obtains the height of the status bar.
     *
     * @return  the status bar height in pixels.
     */
    public int getStatusBarHeight() {
        return getResourceDimension("status_bar_height");
    }

    private int getResourceDimension(String name) {
        int result = 0;
        Resources resources = MainApplication.getAppContext().getResources();
        // Looks up the framework's own dimen by name. getIdentifier returns 0 when no such
        // resource exists, and then this returns 0.
        int resourceId = resources.getIdentifier(name, "dimen", "android");
        if (resourceId > 0) {
            // Converted to whole pixels for the current density.
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Obtains the height of the action bar.
     *
     * @return the action bar height in pixels
     */
    public int getActionBarHeight(Activity owner){
        // Resolved against the given activity's theme, so the height follows that activity's
        // theme.
        TypedArray styledAttributes = owner.getTheme().
                obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        // Falls back to 0 when the theme does not define the attribute.
        int actionBarHeight = (int) styledAttributes.getDimension(0, 0);
        // The TypedArray must be recycled after use. Read the value before this call, not after.
        styledAttributes.recycle();
        return actionBarHeight;
    }

    /**
     * Checks whether the current version of Android supports immersive mode
     * and the device has a soft navigation bar.
     *
     * @return  true if immersive mode is supported on the current device,
     *          false otherwise.
     */
    public boolean isImmersiveModeEnabled() {
        // Immersive mode needs API 19 (KitKat) or later.
        return hasSoftNavigationBar() &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Obtains the accessibility service for the device.
     *
     * @return  the accessibility service
     */
    public AccessibilityManager getAccessibilityManager() {
        AccessibilityManager am = (AccessibilityManager)
                MainApplication.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return am;
    }

    /**
     * Checks if the talkback accessibility service is enabled.
     *
     * @return true if talkback is enabled on the users device, false otherwise.
     */
    public boolean isTalkbackEnabled() {
        // Touch exploration is what TalkBack turns on, so both flags must be set.
        return getAccessibilityManager().isEnabled() &&
               getAccessibilityManager().isTouchExplorationEnabled();
    }
}
