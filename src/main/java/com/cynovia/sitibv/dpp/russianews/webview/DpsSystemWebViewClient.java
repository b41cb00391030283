/*
 * Extends Cordova's WebView client to serve article content. It rewrites article URLs to local
 * copies of shared resources, answers resource requests from those files or from plugin JavaScript
 * in the app assets, and turns navto and goto links into navigation calls on the UI thread. When a
 * page other than about:blank starts or finishes, it reads bridge scripts from the assets,
 * evaluates them in the page, and then tells the DpsSystemWebView the page is done. It also tracks
 * the WebView's zoom scale. Collaborators arrive by field injection in the constructor, and the
 * extensibility flag is fixed for the client's life.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;
import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.collectionview.CollectionContext;
import com.cynovia.sitibv.dpp.russianews.collectionview.controller.NavigationController;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.ContentElement;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.ExtensibilityUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.SharedResourceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.UriUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

import org.apache.cordova.engine.SystemWebViewClient;

public class DpsSystemWebViewClient extends SystemWebViewClient
{

    // -------------------------- Loading File -------------------------- //

    /** The earlyJavascriptFile read from the assets */
    protected static final String EARLY_JAVASCRIPT_FILE = "adobe_event_bridge_early.js"; //$NON-NLS-1$

    /** The javascriptFile read from the assets */
    protected static final String JAVASCRIPT_FILE = "adobe_event_bridge.js"; //$NON-NLS-1$

    /** The walkDomELementsFile read from the assets */
    protected static final String WALK_DOM_ELEMENTS_FILE = "adobedps_walk_dom_elements.js"; //$NON-NLS-1$

    /** The overrideWindowOpenFile read from the assets */
    protected static final String OVERRIDE_WINDOW_OPEN_FILE = "adobedps_new_windows.js"; //$NON-NLS-1$

    /**
     * Only when this is an Article are URLs rewritten to shared-resource copies and files served
     * from disk.
     */
    private final ContentElement _contentElement;
    private final CollectionContext _context;
    @Inject
    DpsPluginJSInterceptor _dpsPluginJSInterceptor;
    /**
     * Computed once from the content element in the constructor; when true, Cordova's own URL and
     * request handling runs before this class's.
     */
    private final boolean _extensibilityEnabled;
    /**
     * Selects the webview_migrated asset folder over webview_jupiter and, when true, adds the
     * early bridge script at page start.
     */
    private final boolean _isMigrated;
    @Inject
    ExtensibilityUtils _extensibilityUtils;
    @Inject
    NetworkUtils _networkUtils;
    @Inject
    SharedResourceUtils _sharedResourceUtils;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    DeviceUtils _deviceUtils;

    /**
     * NaN means no onScaleChanged has arrived yet; the first call replaces it and later calls
     * leave it alone.
     */
    private float _initialScaleFactor = Float.NaN;
    /**
     * Starts at NaN, but the constructor sets it to the device density and each onScaleChanged
     * overwrites it.
     */
    private float _scaleFactor = Float.NaN;

    public DpsSystemWebViewClient(DpsSystemWebViewEngine dpsSystemWebViewEngine,
                                  ContentElement contentElement,
                                  CollectionContext context,
                                  boolean isMigrated)
    {
        super(dpsSystemWebViewEngine);

        ((MainApplication)MainApplication.getAppContext()).getApplicationGraph().inject(this);

        _contentElement = contentElement;
        _context = context;
        _isMigrated = isMigrated;
        _extensibilityEnabled = _extensibilityUtils.isExtensibilityEnabled(contentElement);

        // Init the scale factor to the device's base density
        _scaleFactor = _deviceUtils.getDeviceDensity();
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, final String url)
    {
		/* For articles, this url might be mapped to a local copy of a shared resource. */
        Uri newUri = Uri.parse(url);
        // For an Article, the parsed URI may be swapped for a local shared-resource URI; that
        // rewritten form is used only for the resolvability test and the Cordova call below.
        if (_contentElement instanceof Article)
        {
            newUri = _sharedResourceUtils.convertArticleSharedResourceUri((Article)_contentElement, Uri.parse(url));
        }

        boolean res = false;
        // An unresolvable URI returns true so the WebView does not load it. Otherwise Cordova
        // decides only when extensibility is on; with it off, res stays false and the WebView
        // loads the URL itself.
        if(!UriUtils.isResolvableUri(newUri, _networkUtils))
        {
            res = true;
        }
        else if(_extensibilityEnabled)
        {
            res = super.shouldOverrideUrlLoading(webView, newUri.toString());
        }

        final NavigationController navController = _context.getNavigationController();
        final Uri uriToOverride = Uri.parse(url);
        if ("navto".equalsIgnoreCase(uriToOverride.getScheme()))
        {
            // The handler is posted to the UI thread, so this method returns before the navigation
            // happens.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navController.handleNavToUri(uriToOverride);
                }
            });
            res = true;
        }
        if ("goto".equalsIgnoreCase(uriToOverride.getScheme()))
        {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navController.handleGoToUri(uriToOverride);
                }
            });
            res = true;
        }

        DpsLog.d(DpsLogCategory.WEBVIEW, "shouldOverrideUrlLoading %b for: %s", res, url);
        return res;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView webView, final String request)
    {
        WebResourceResponse response = null;

        // With extensibility enabled, let cordova handle the request first;
        // if it doesn't and the resource is a plugin JS path, load it from the app's assets
        if (_extensibilityEnabled)
        {
            // A non-null Cordova response wins and is returned untouched.
            response = super.shouldInterceptRequest(webView, request);

            if(response != null)
            {
                return response;
            }
            // check if the file is a js file
            else if (MimeTypeMap.getFileExtensionFromUrl(request).equalsIgnoreCase("js")) //$NON-NLS-1$
            {
                // then check whether the path maps to a plugin JS asset
                final String pluginJSAssetSubPath = _dpsPluginJSInterceptor.getPluginJSAssetPath(request);
                // A null path means the request is not plugin JavaScript, and it falls through to
                // the shared-resource handling below.
                if(pluginJSAssetSubPath != null)
                {
                    // if so, intercept the js file and load it from the assets
                    try
                    {
                        final String mimeType = _sharedResourceUtils.getMimeType(pluginJSAssetSubPath);
                        final AssetManager assetManager = webView.getContext().getAssets();

                        // The asset stream is handed to the response and is not closed here.
                        InputStream is = assetManager.open(pluginJSAssetSubPath);
                        response = new WebResourceResponse(mimeType, "UTF-8", is); //$NON-NLS-1$
                        return response;
                    }
                    catch(final IOException e)
                    {
                        // After a missing asset the method does not return; it continues to the
                        // shared-resource step, which may still answer or return null.
                        DpsLog.e(DpsLogCategory.PLUGIN, "%s is NOT loaded", pluginJSAssetSubPath); //$NON-NLS-1$
                    }
                }
            }
        }

        // Non-Article content gets null, so the WebView loads the request normally.
        if (!(_contentElement instanceof Article))
        {
            DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest invalid ContentElement type."); //$NON-NLS-1$
            response = null;
        }
        else
        {
            final Uri uri = Uri.parse(request);
            final Uri newUri = _sharedResourceUtils.convertArticleSharedResourceUri((Article)_contentElement, uri);
            // The rewrite is detected by reference. This code expects
            // convertArticleSharedResourceUri to return the same instance when no mapping applies,
            // and a different one for a local copy.
            if (newUri != uri)
            {
                final String mimeType = _sharedResourceUtils.getMimeType(newUri.toString());
                try
                {
                    // The rewritten URI's path is opened as a file on disk; if it does not exist,
                    // the error is logged and null is returned.
                    File file = new File(newUri.getPath());
                    InputStream is = new BufferedInputStream(new FileInputStream(file));
                    if (is != null)
                    {
                        response = new WebResourceResponse(mimeType, "UTF-8", is);  //$NON-NLS-1$
                    }
                }
                catch (FileNotFoundException e)
                {
                    DpsLog.e(DpsLogCategory.WEBVIEW, "shouldInterceptRequest file not found: %s", newUri.toString()); //$NON-NLS-1$
                }
            }
        }

        return response;
    }

    @Override
    public void onReceivedError(final WebView webView, final int errorCode, final String description,
                                final String failingUrl)
    {
        DpsLog.e(DpsLogCategory.WEBVIEW, "Received Error [\"%d: %s\"] for url: %s", //$NON-NLS-1$
                errorCode, description, failingUrl);
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onPageStarted(final WebView webView, final String url, final Bitmap favicon)
    {
        super.onPageStarted(webView, url, favicon);

        // do not process blank page
        if(!url.equals("about:blank")) //$NON-NLS-1$
        {
            DpsLog.d(DpsLogCategory.WEBVIEW, "onPageStarted for url: %s", url); //$NON-NLS-1$

            // inject the earlyJavascriptFile
            if (_isMigrated)
            {
                final String earlyEventBridgeJS = readFile(webView, (_isMigrated ? "webview_migrated" : "webview_jupiter") + File.separator + DpsSystemWebViewClient.EARLY_JAVASCRIPT_FILE); //$NON-NLS-1$ //$NON-NLS-2$
                injectJavascript(webView, earlyEventBridgeJS);
            }
        }
    }

    @Override
    public void onPageFinished(final WebView webView, final String url)
    {
        super.onPageFinished(webView, url);
        DpsLog.d(DpsLogCategory.WEBVIEW, "onPageFinished for url: %s", url); //$NON-NLS-1$

        // do not process blank page
        if(!url.equals("about:blank")) //$NON-NLS-1$
        {
            // Picks the folder for the first two scripts; the window.open override comes from the
            // shared folder in both cases.
            final String path = _isMigrated ? "webview_migrated" : "webview_jupiter"; //$NON-NLS-1$ //$NON-NLS-2$

            // Scripts are evaluated in this order: event bridge, DOM walker, window.open override.
            // readFile returns null for any script it cannot read.
            final String eventBridgeJS = readFile(webView, path + File.separator + DpsSystemWebViewClient.JAVASCRIPT_FILE);
            injectJavascript(webView, eventBridgeJS);

            final String walkDOMJS = readFile(webView, path + File.separator + DpsSystemWebViewClient.WALK_DOM_ELEMENTS_FILE);
            injectJavascript(webView, walkDOMJS);

            final String overrideWindowOpenJS = readFile(webView, "webview_shared/" + DpsSystemWebViewClient.OVERRIDE_WINDOW_OPEN_FILE); //$NON-NLS-1$
            injectJavascript(webView, overrideWindowOpenJS);

            // notify the web view that the page has finished loading
            ((DpsSystemWebView)webView).onPageFinished();
        }
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        DpsLog.d(DpsLogCategory.WEBVIEW, "DpsWebViewClient onScaleChanged(%s, %s) _initialScaleFactor = %s", oldScale, newScale, _initialScaleFactor);
        // Example: with density 2.0, a first change from 2.0 to 2.5 stores 2.5 as both the initial
        // and the current scale; a later change to 3.0 updates only the current scale.
        if (Float.isNaN(_initialScaleFactor)) {
            _initialScaleFactor = newScale;
        }
        _scaleFactor = newScale;
    }

    public float getScaleFactor() {
        return _scaleFactor;
    }

    public float getInitialScaleFactor() {
        // Before any scale change this falls back to the device density, the same value the
        // constructor gave _scaleFactor.
        return Float.isNaN(_initialScaleFactor) ? _deviceUtils.getDeviceDensity() : _initialScaleFactor;
    }

    /**
     * Injects the given Javascript code into the WebView.
     *
     * @param webView The webview.
     * @param js The js code to inject in the webview.
     */
    private void injectJavascript(final WebView webView, final String js)
    {
        // Passing null as the callback discards whatever value the script evaluates to.
        webView.evaluateJavascript(js, null);
    }

    /**
     * Reads an asset file as UTF-8 text, and after logging returns null if the file cannot be
     * opened or read.
     */
    private String readFile(final WebView webView, final String filePath)
    {
        String fileAsString = null;
        final Closer closer = Closer.create();

        try
        {
            // Registering the stream with the Closer makes the finally block close it on both
            // success and failure.
            final InputStream in = closer.register(webView.getContext().getAssets().open(filePath));
            fileAsString = CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
        }
        catch (final IOException e)
        {
            DpsLog.e(DpsLogCategory.WEBVIEW, e, "Cannot read %s", filePath); //$NON-NLS-1$
        }
        finally
        {
            try
            {
                // A failure while closing is ignored, so text already read is still returned.
                closer.close();
            }
            catch (final IOException e)
            {
                // intentionally muted
            }
        }

        return fileAsString;
    }
}
