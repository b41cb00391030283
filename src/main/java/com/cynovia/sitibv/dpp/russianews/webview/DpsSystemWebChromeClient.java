/*
 * Routes page console messages and JavaScript alerts from a Cordova system web view into the app's
 * log. Console messages are logged at error, info, warning or debug level according to their
 * level, formatted as message, source and line, and reported as handled. Alerts are logged, and
 * while _jsAlertsEnabled is false they are confirmed at once so no dialog is shown.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import org.apache.cordova.engine.SystemWebChromeClient;

public class DpsSystemWebChromeClient extends SystemWebChromeClient
{
    /**
     * While false, onJsAlert confirms every alert itself instead of letting a dialog appear.
     */
    private boolean _jsAlertsEnabled = false;

    /**
     * Constructor.
     *
     * @param parentEngine the CordovaWebViewEngine
     */
    public DpsSystemWebChromeClient(final DpsSystemWebViewEngine parentEngine)
    {
        super(parentEngine);
    }

    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage)
    {
        String formatString = "%s\n    at %s:%s";
        if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())) {
            DpsLog.e(DpsLogCategory.WEBVIEW, formatString, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        }
        else if (ConsoleMessage.MessageLevel.LOG.equals(consoleMessage.messageLevel())) {
            DpsLog.i(DpsLogCategory.WEBVIEW, formatString, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        }
        else if (ConsoleMessage.MessageLevel.WARNING.equals(consoleMessage.messageLevel())) {
            DpsLog.w(DpsLogCategory.WEBVIEW, formatString, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        }
        else {
            // Any other level, such as TIP or DEBUG, is logged at debug level.
            DpsLog.d(DpsLogCategory.WEBVIEW, formatString, consoleMessage.message(), consoleMessage.sourceId(), consoleMessage.lineNumber());
        }

        // Returning true marks the message as handled, so the WebView does not log it again by its
        // default path.
        return true;
    }

    @Override
    public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result)
    {
        DpsLog.i(DpsLogCategory.JS_BRIDGE, "Message from JS: \"%s\"", message);
        if (!_jsAlertsEnabled) {
            // Confirming releases the script waiting on the alert, and returning true tells the
            // WebView that no dialog is needed.
            result.confirm();
            return true;
        }
        // Returning false leaves the alert to the WebView's default handling.
        return false;
    }
}
