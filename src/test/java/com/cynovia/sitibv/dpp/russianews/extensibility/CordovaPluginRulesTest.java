package com.cynovia.sitibv.dpp.russianews.extensibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.util.CircularArray;
import android.view.View;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.model.Publication;
import com.cynovia.sitibv.dpp.russianews.model.joins.UnversionedReference;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import host.Server;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/**
 * Rules of the Cordova plugins, called as a page calls them: Cordova's PluginManager with the
 * plugins of the app's config.xml, on a page that records the answers. Unknown actions, bad
 * arguments, missing entities and out-of-date collection pages each get one answer with their
 * code; the sign-in refresh quota is a sliding window that offline calls don't use; entitlement
 * answers from the cache don't use up the entitlement quota.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CordovaPluginRulesTest {

    private final Map<String, List<String>> _answers = new ConcurrentHashMap<>();
    private PluginManager _plugins;
    private int _calls;

    @Test
    public void pluginsAnswerEachErrorOnceAndKeepTheirQuotas() throws Exception {
        Server server = Server.start();
        Application app = RuntimeEnvironment.getApplication();
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(app);
        CordovaWebView page = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { CordovaWebView.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getView": return new View(app);
                        case "getPreferences": return config.getPreferences();
                        case "sendPluginResult": return record((PluginResult) args[0], (String) args[1]);
                        default: return null;
                    }
                });
        _plugins = new PluginManager(page, null, config.getPluginEntries());
        // the publication, loaded as the collection screen loads it
        UnversionedReference<Publication> publication = MainApplication.getPublication();
        ((MainApplication) app).getApplicationGraph().get(BackgroundExecutor.class).execute(() -> publication.getCurrent().refresh());
        await("the publication", () -> !publication.getCurrent().isShell());

        for (String plugin : new String[] { "CQMContext", "CQMUser", "CQMApplication", "CQMDevice" }) {
            assertTrue(plugin, answer(plugin, "getVersion", "[]").startsWith("INVALID_ACTION "));
        }

        // arguments and entities
        assertTrue(answer("CQMContext", "getThumbnailImage", "[80,60]").startsWith("JSON_EXCEPTION "));
        assertEquals("ERROR 10", answer("CQMContext", "getEntity", "[\"\",\"article\",false]"));
        assertEquals("ERROR 71", answer("CQMContext", "getEntity", "[\"top\",\"layout\",false]"));
        assertEquals("ERROR 0", answer("CQMContext", "getEntity", "[\"pdf\"]"));
        assertEquals("ERROR 61", answer("CQMContext", "getEntity", "[\"gone\",\"article\",false]"));
        for (String image : new String[] { "getThumbnailImage", "getBackgroundImage", "getSocialSharingImage" }) {
            assertEquals(image, "ERROR 40", answer("CQMContext", image, "[80,60,\"urn:russianews:article:gone\"]"));
        }

        // a collection's page is served for the version the page holds, not for an older one
        JSONObject top = new JSONObject(answer("CQMContext", "getEntity", "[\"top\",\"view\",false]").substring(3));
        JSONArray current = new JSONArray().put(top.getString("id")).put(top.getJSONObject("metadata").getString("version"))
                .put(top.getJSONObject("metadata").getString("visibilityHash"));
        JSONArray stale = new JSONArray(current.toString()).put(1, "0");
        assertTrue(answer("CQMContext", "getChildren", current.toString()).startsWith("OK {"));
        assertEquals("ERROR 73", answer("CQMContext", "getChildren", stale.toString()));
        assertEquals("ERROR 73", answer("CQMContext", "getNextPage", stale.toString()));

        // entitlement answers from the cache don't count toward the 25 requests a minute
        answer("CQMContext", "getEntity", "[\"issue\",\"view\",false]");
        for (int i = 0; i < 30; i++) {
            assertEquals("OK [{\"entityName\":\"issue\",\"isEntitled\":false}]",
                    answer("CQMContext", "getEntitlementInfo", "[[[\"collection\",\"issue\"]]]"));
        }
        assertEquals(1, server.requests("/entitlement/GetEntitlements").size());

        // signed out: no sign-out; offline: no sign-in and no refresh, and offline calls don't count
        assertEquals("ERROR 12", answer("CQMUser", "signOut", "[]"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("ERROR 41", answer("CQMUser", "launchSignInUX", "[]"));
        for (int i = 0; i < 11; i++) {
            assertEquals("ERROR 41", answer("CQMUser", "refreshSignIn", "[]"));
        }
        shadowOf(connectivity).setActiveNetworkInfo(online);
        for (int i = 0; i < 10; i++) {
            assertEquals("OK OK", answer("CQMUser", "refreshSignIn", "[]"));
        }
        assertEquals("ERROR 42", answer("CQMUser", "refreshSignIn", "[]"));
        // once the oldest request is a minute old one more is let through, and the window is full again
        CircularArray<Long> requests = ReflectionHelpers.getField(_plugins.getPlugin("CQMUser"), "_timestampStorage");
        requests.addLast(requests.popLast() - 60_000);
        assertEquals("OK OK", answer("CQMUser", "refreshSignIn", "[]"));
        assertEquals("ERROR 42", answer("CQMUser", "refreshSignIn", "[]"));

        // every call got one answer, errors included
        idle(200);
        for (Map.Entry<String, List<String>> answers : _answers.entrySet()) {
            assertEquals(answers.getKey() + ": " + answers.getValue(), 1, answers.getValue().size());
        }
    }

    /** Calls the plugin's action as the page's script does; its first answer, as "STATUS message". */
    private String answer(String service, String action, String args) {
        String callbackId = service + "." + action + (++_calls);
        List<String> answers = new CopyOnWriteArrayList<>();
        _answers.put(callbackId, answers);
        _plugins.exec(service, action, callbackId, args);
        await(callbackId, () -> !answers.isEmpty());
        return answers.get(0);
    }

    private static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(5);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private Object record(PluginResult result, String callbackId) {
        String message = result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
        _answers.get(callbackId).add(PluginResult.Status.values()[result.getStatus()] + " " + message);
        return null;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
