/*
 * Builds Cordova web views for content elements shown in a collection activity.
 * createDpsCordovaWebView reads the activity and content element from the given context. Only when
 * extensibility is enabled for the element does it load Cordova preferences and plugin entries
 * from the app's config.xml. It then wraps a newly created DpsSystemWebView in an engine and a
 * DpsCordovaWebViewImpl and initialises Cordova on it. _activeWebViews tracks created minus
 * released views, and is changed only while holding the _webViewPool lock.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.content.Context;

import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionActivity;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.utils.ExtensibilityUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginEntry;

@Singleton
public class DpsCordovaWebViewFactory
{
    /**
     * Assigned by the injector after the constructor returns, so it cannot be used from the
     * constructor.
     */
    @Inject
    ExtensibilityUtils _extensibilityUtils;

    /**
     * Stack used to manage the pool of WebViews
     */
    private final Stack<DpsSystemWebView> _webViewPool = new Stack<>();

    /**
     * Incremented by createWebView and decremented by releaseWebView; a view released twice lowers
     * it twice.
     */
    private int _activeWebViews = 0;

    @Inject
    public DpsCordovaWebViewFactory(final BackgroundExecutor executor)
    {
    }

    public void prime(final Context context)
    {
    }

    public DpsCordovaWebView createDpsCordovaWebView(final DpsWebViewContext dpsWebViewContext)
    {
        // Defaults used when extensibility is off: empty preferences and no plugin entries, so
        // Cordova starts without plugins.
        CordovaPreferences preferences = new CordovaPreferences();
        ArrayList<PluginEntry> pluginEntries = new ArrayList<>();

        CollectionContext collectionContext = dpsWebViewContext.getCollectionContext();
        CollectionActivity collectionActivity = collectionContext.getActivity();
        ContentElement contentElement = dpsWebViewContext.getContentElement();

        CordovaInterfaceImpl cordovaInterface = new DpsCordovaInterfaceImpl(collectionActivity);
        boolean isExtensibilityEnabled = _extensibilityUtils.isExtensibilityEnabled(contentElement);
        // When enabled, both defaults are replaced by the parsed config values, and the launching
        // intent's extras are attached as the preferences bundle.
        if (isExtensibilityEnabled) {
            ConfigXmlParser parser = new ConfigXmlParser();
            parser.parse(collectionActivity);
            preferences = parser.getPreferences();
            preferences.setPreferencesBundle(collectionActivity.getIntent().getExtras());
            pluginEntries = parser.getPluginEntries();
        }

        DpsSystemWebViewEngine dpsSystemWebViewEngine = new DpsSystemWebViewEngine(getWebView(dpsWebViewContext), preferences);
        DpsCordovaWebView dpsCordovaWebView = new DpsCordovaWebViewImpl(dpsSystemWebViewEngine);

        // Makes sure init runs only once for this web view.
        if (!dpsCordovaWebView.isInitialized()) {
            dpsCordovaWebView.init(cordovaInterface, pluginEntries, preferences);
        }
        // Placed after init, which is what creates the plugin manager handed to the interface.
        cordovaInterface.onCordovaInit(dpsCordovaWebView.getPluginManager());

        return dpsCordovaWebView;
    }

    public void releaseWebView(final DpsCordovaWebView dpsCordovaWebView)
    {
        synchronized (_webViewPool) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "WebView Released");
            ((DpsSystemWebViewEngine) dpsCordovaWebView.getEngine()).getWebView();
            _activeWebViews--;
        }
    }

    private DpsSystemWebView getWebView(final DpsWebViewContext dpsWebViewContext)
    {
        // Always creates a new view under the lock, then binds it to the content's context before
        // handing it to the engine.
        synchronized (_webViewPool) {
            DpsLog.d(DpsLogCategory.WEBVIEW, "WebView Created - Pool Exhausted");
            DpsSystemWebView webView = createWebView(dpsWebViewContext.getCollectionContext().getActivity());
            webView.setContext(dpsWebViewContext);
            return webView;
        }
    }

    private DpsSystemWebView createWebView(final Context context)
    {
        // Reached only from getWebView, so the increment happens while the _webViewPool lock is
        // held.
        _activeWebViews++;
        return new DpsSystemWebView(context);
    }
}
