/*
 * Maps a requested URL to a bundled Cordova script. getPluginJSAssetPath returns the "www/" asset
 * path of the first known script name that the URL ends with, or null if none matches. The list of
 * names is built on first use: cordova.js, cordova_plugins.js, then the value of each line
 * carrying a "file": entry in the assets' www/cordova_plugins.js.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DpsPluginJSInterceptor
{
    /**
     * Static, so the names are shared by every instance and loaded at most once per process.
     */
    private static List<String> _pluginJSList = new ArrayList<>();

    private static final Pattern _pattern = Pattern.compile("\"file\": ");
    /**
     * One matcher, reset for each line read instead of being created anew.
     */
    private static final Matcher _matcher = _pattern.matcher("");

    private static final AtomicBoolean _initialized = new AtomicBoolean(false);

    @Inject
    public DpsPluginJSInterceptor()
    {
    }

    public String getPluginJSAssetPath(final String url)
    {
        initialize();

        for (String pluginJS : _pluginJSList) {
            if (url.endsWith(pluginJS)) {
                return "www/" + pluginJS;
            }
        }
        return null;
    }

    private synchronized void initialize()
    {
        // The flag is set before loading, so a failed read is not retried; the list then keeps
        // whatever names were added before the failure.
        if (!_initialized.getAndSet(true)) {
            InputStream is = null;
            try {
                _pluginJSList.add("cordova.js");
                _pluginJSList.add("cordova_plugins.js");

                is = MainApplication.getAppContext().getAssets().open("www/cordova_plugins.js");

                if (is != null) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                    String line;
                    while ((line = br.readLine()) != null) {
                        _matcher.reset(line);
                        if (_matcher.find()) {
                            // Strip the surrounding quote and the trailing quote and comma
                            String jsFile = line.substring(_matcher.end() + 1, line.length() - 2);
                            _pluginJSList.add(jsFile);
                        }
                    }
                }
            } catch (IOException e) {
                // If the asset cannot be opened or read, cordova.js and cordova_plugins.js are
                // still served.
                DpsLog.e(DpsLogCategory.PLUGIN, "cordova_plugins.js could not be read");
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        DpsLog.e(DpsLogCategory.PLUGIN, e, "InputStream for cordova_pluins.js could not be closed");
                    }
                }
            }
        }
    }
}
