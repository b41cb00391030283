/*
 * Answers only the getDeviceInfo request, returning an object whose "class" field is "Tablet" or
 * "Phone", as MainApplication.isTablet() decides.
 */
package com.cynovia.sitibv.dpp.russianews.extensibility.device;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.extensibility.CQMCordovaPlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device JSBridge API: reports whether the device is a tablet or a phone.
 */
public class CQMDevice extends CQMCordovaPlugin
{
    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        // Any other action leaves this false, which tells Cordova the action is unknown; no error
        // is logged here.
        boolean executed = false;

        if ("getDeviceInfo".equals(action)) {
            final JSONObject data = new JSONObject();
            data.put("class", MainApplication.isTablet() ? "Tablet" : "Phone");
            callbackContext.success(data);
            executed = true;
        }

        return executed;
    }
}
