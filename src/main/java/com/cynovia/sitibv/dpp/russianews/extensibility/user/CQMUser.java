/*
 * Exposes the user's sign-in state and sign-in actions to JavaScript. The constructor injects the
 * entitlement, authentication and network services; initialize subscribes to the entitlement
 * service's change signal, and onDestroy unsubscribes. execute answers immediate requests directly
 * and stores two callbacks that the change handler completes later. The single watch callback
 * receives every isAuthenticated change, and one pending sign-out callback is resolved when the
 * user becomes unauthenticated. Token refreshes are limited to QUOTA_COUNT within any QUOTA_MS
 * window.
 */
package com.cynovia.sitibv.dpp.russianews.extensibility.user;

import android.app.Activity;
import android.support.v4.util.CircularArray;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider;
import com.cynovia.sitibv.dpp.russianews.auth.NativeAuthenticationFragment;
import com.cynovia.sitibv.dpp.russianews.auth.WebViewAuthenticationFragment;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.extensibility.CQMCordovaPlugin;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;

import java.io.IOException;
import java.util.Date;

import javax.inject.Inject;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User JSBridge API: user info, sign in, sign out and sign in refresh.
 */
public class CQMUser extends CQMCordovaPlugin
{
    @Inject
    EntitlementService _entitlementService;
    @Inject
    AuthenticationModel _authenticationModel;
    @Inject
    NetworkUtils _networkUtils;

    /**
     * Error codes passed to callbackContext.error, so JavaScript receives these numbers as the
     * error value.
     */
    private static final int NETWORK_ERROR = 41;
    private static final int QUOTA_EXCEEDED_ERROR = 42;
    private static final int INVALID_AUTHENTICATION_STATE = 12 ;

    /**
     * Together these allow ten refresh requests per sixty seconds; see isQuotaExceeded.
     */
    private static final int QUOTA_COUNT = 10;
    private static final int QUOTA_MS = 60000;

    /**
     * Timestamps of the recent refresh requests, newest first.
     */
    private CircularArray<Long> _timestampStorage = null;

    /**
     * Only the latest watchUserInfo caller is kept. A new call replaces the earlier one, which
     * then receives no more updates.
     */
    private CallbackContext _watchCallbackContext;
    /**
     * Non-null while a sign-out is pending; it blocks a second signOut until the change handler
     * reports isAuthenticated false.
     */
    private CallbackContext _signOutCallbackContext = null;

    public CQMUser()
    {
        // Injection happens here so the services exist before initialize subscribes to the signal.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void initialize(final CordovaInterface cordova, final CordovaWebView webView)
    {
        super.initialize(cordova, webView);

        // Paired with the removal in onDestroy; without that removal the handler would stay
        // registered on the service after the page is gone.
        _entitlementService.getChangedSignal().add(_authenticationChangedHandler);
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException
    {
        boolean executed = true;

        if ("getUserInfo".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "getUserInfo is called");

            final JSONObject data = new JSONObject();

            if (_entitlementService.isAuthenticated()) {
                data.put("isAuthenticated", true);
                data.put("authToken", _entitlementService.getAssociatedToken());
            } else {
                data.put("isAuthenticated", false);
            }

            callbackContext.success(data);
        } else if ("watchUserInfo".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "watchUserInfo is called");
            _watchCallbackContext = callbackContext;

            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            callbackContext.sendPluginResult(result);

        } else if ("launchSignInUX".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "launchSignInUX is called");

            if (_networkUtils.isOnline()) {
                // A request to show the dialog to a user who is already signed in is refused with
                // INVALID_AUTHENTICATION_STATE.
                if (!_authenticationModel.isSignedIn()) {
                    final Activity activity = MainApplication.getCurrentActivity();

                    // execute runs on the page's bridge thread; a dialog is shown on the UI thread.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (_entitlementService.isAuthenticationUsingWebView()) {
                                WebViewAuthenticationFragment.showAuthenticationDialog(activity);
                            } else {
                                NativeAuthenticationFragment.showAuthenticationDialog(activity);
                            }
                        }
                    });

                    // Success means the dialog is being shown, not that sign-in finished. The outcome
                    // reaches JavaScript only through a registered watchUserInfo callback.
                    callbackContext.success();
                } else {
                    callbackContext.error(INVALID_AUTHENTICATION_STATE);
                }
            } else {
                callbackContext.error(NETWORK_ERROR);
            }
        } else if ("signOut".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "signOut is called");

            // The callback is stored before signOut is called, so if the change is signalled
            // during signOut, the handler can already complete it.
            if (_authenticationModel.isSignedIn() && _signOutCallbackContext == null) {
                _signOutCallbackContext = callbackContext;
                _authenticationModel.signOut();
            } else {
                callbackContext.error(INVALID_AUTHENTICATION_STATE);
            }
        } else if ("refreshSignIn".equals(action)) {
            DpsLog.v(DpsLogCategory.PLUGIN_USER, "refreshSignIn is called");

            if (_networkUtils.isOnline()) {
                try {
                    // The quota check itself records the attempt, so a refresh that then fails
                    // with an IOException still counts toward the limit.
                    if (!isQuotaExceeded()) {
                        _entitlementService.refreshAuthToken();
                        callbackContext.success();
                    } else {
                        callbackContext.error(QUOTA_EXCEEDED_ERROR);
                    }
                } catch (IOException e) {
                    callbackContext.error(NETWORK_ERROR);
                }
            } else {
                callbackContext.error(NETWORK_ERROR);
            }
        } else {
            DpsLog.e(DpsLogCategory.PLUGIN_USER, "Unsupported method: %s", action);
            executed = false;
        }

        return executed;
    }

    @Override
    public void onDestroy()
    {
        _entitlementService.getChangedSignal().remove(_authenticationChangedHandler);
    }

    private final Signal.Handler<PropertyChange<AuthenticationProvider>> _authenticationChangedHandler
        = new Signal.Handler<PropertyChange<AuthenticationProvider>>()
    {
        @Override
        public void onDispatch(final PropertyChange<AuthenticationProvider> event)
        {
            // Changes to other property names are ignored; for this property the new value is cast
            // to Boolean.
            final boolean shouldNotify = event.getPropertyName().equals("isAuthenticated");

            try {
                if (shouldNotify) {
                    final JSONObject data = new JSONObject();

                    if ((Boolean) event.getNewValue()) {
                        data.put("isAuthenticated", true);
                        data.put("authToken", _entitlementService.getAssociatedToken());
                    } else {
                        data.put("isAuthenticated", false);

                        if ( _signOutCallbackContext != null) {
                            // Any change to unauthenticated completes the pending signOut call,
                            // whatever caused it, and this happens before the watcher is notified.
                            _signOutCallbackContext.success();
                            _signOutCallbackContext = null;
                        }
                    }

                    PluginResult res = new PluginResult(PluginResult.Status.OK, data);
                    // keepCallback keeps the watch callback open for later changes; without it,
                    // Cordova would drop the callback after this first result.
                    res.setKeepCallback(true);

                    if (_watchCallbackContext != null) {
                        _watchCallbackContext.sendPluginResult(res);
                    }
                }
            } catch (JSONException ex) {
                DpsLog.w(DpsLogCategory.PLUGIN_USER, "JSONObject.put failed");
            }
        }
    };

    /**
     * Applies a sliding-window limit over the stored timestamps, with the oldest at the tail.
     * Below QUOTA_COUNT entries, a request is always allowed and recorded. At the limit, the
     * oldest entry decides. With ten requests at 0 to 9 s, a call at 30 s sees 30000 - 0 < 60000
     * and is refused without being recorded. A call at 61 s drops the 0 s entry and records 61 s,
     * keeping the size at ten.
     */
    private boolean isQuotaExceeded() {
        final Date timestamp = new Date();
        final long now = timestamp.getTime();

        // Created on the first request, which is then recorded like any other.
        if (_timestampStorage == null) {
            _timestampStorage = new CircularArray<>();
        } else if (_timestampStorage.size() >= QUOTA_COUNT) {
            final long last = _timestampStorage.getLast();
            if (now - last < QUOTA_MS) {
                return true;
            }

            // Free up the last one
            _timestampStorage.popLast();
        }

        // Add the current
        _timestampStorage.addFirst(now);

        return false;
    }
}
