/*
 * Plays the page's side of the Cordova bridge against the running HTML article and checks what
 * each CQM plugin answers. Page first gets the bridge secret through the web chrome client's
 * prompt handler. Every call then goes through exec on _cordovaNative with a fresh callback id,
 * and read splits any returned messages into per-callback queues. next takes the oldest queued
 * answer for an id, polling retrieveJsMessages until one arrives, and checks its status prefix.
 * answer joins call and next for one-shot calls, while call and next used apart let one callback,
 * such as watchUserInfo's, receive several answers.
 */
package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;

import com.cynovia.sitibv.dpp.russianews.R;
import com.cynovia.sitibv.dpp.russianews.webview.DpsSystemWebView;

import host.Device;
import host.Server;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Cordova plugins: the trusted HTML article (extensibility on through its isTrustedContent)
 * calls the context, user, application and device plugins the way cordova.js does (the bridge
 * secret from the gap_init prompt, exec on the web view's _cordovaNative object from the bridge
 * thread, answers read back with retrieveJsMessages), and the answers carry the publication's data.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CordovaPluginsJobTest {

    @Test
    public void pluginsAnswerTheArticlesCallsWithThePublicationsData() throws Exception {
        Device device = Device.start(null);
        device.tap("Do not allow");
        // Opening City news loads the article page that Page binds to.
        device.tap("City news");
        Page page = new Page(device);

        // getInfo takes no arguments; its answer describes the current article, the next one and
        // their collection.
        JSONObject info = new JSONObject(page.answer("CQMContext", "getInfo", "[]", "S01 "));
        assertEquals("article", info.getString("type"));
        assertEquals("City news", info.getJSONObject("entity").getJSONObject("metadata").getString("title"));
        assertEquals("Budget report", info.getJSONObject("nextEntity").getJSONObject("metadata").getString("title"));
        JSONObject top = info.getJSONObject("collection");
        assertEquals("Top stories", top.getJSONObject("metadata").getString("title"));
        // Arguments travel as a JSON array string, here an entity name, a type and a boolean.
        JSONObject pdf = new JSONObject(page.answer("CQMContext", "getEntity", "[\"pdf\",\"article\",false]", "S01 "));
        assertEquals("A PDF in fit width.", pdf.getJSONObject("metadata").getString("shortAbstract"));

        // getChildren and getNextPage take the collection's id, version and visibility hash from
        // getInfo's answer, in that order.
        String parent = new JSONArray().put(top.getString("id")).put(top.getJSONObject("metadata").getString("version"))
                .put(top.getJSONObject("metadata").getString("visibilityHash")).toString();
        JSONObject children = new JSONObject(page.answer("CQMContext", "getChildren", parent, "S01 "));
        // The first page holds six entities and reports more; the next page is the last.
        assertTrue(children.getBoolean("hasNextPage"));
        assertEquals(6, children.getJSONArray("entities").length());
        JSONObject more = new JSONObject(page.answer("CQMContext", "getNextPage", parent, "S01 "));
        assertFalse(more.getBoolean("hasNextPage"));
        assertTrue(more.getJSONArray("entities").toString().contains("\"title\":\"In depth\""));

        // The argument nests a list of type and name pairs; the answer gives an entitlement flag
        // per entity name.
        assertEquals("[{\"entityName\":\"restricted\",\"isEntitled\":false}]",
                page.answer("CQMContext", "getEntitlementInfo", "[[[\"collection\",\"restricted\"]]]", "S01 "));
        // The entitlement check sends the product id to the server as a query parameter.
        assertEquals("com.cynovia.russianews.premium", Server.start().requests("/entitlement/GetEntitlements").get(0).query.get("productIds"));

        // This prefix also takes the payload's first character, so the rest is a URI to a local
        // file, which must exist and must have been fetched from the server.
        String thumbnail = page.answer("CQMContext", "getThumbnailImage", "[80,60,\"urn:russianews:article:html\"]", "S01 s");
        assertTrue(new File(Uri.parse(thumbnail).getPath()).isFile());
        assertFalse(Server.start().requests("/images/html.png").isEmpty());
        // Failure answers carry their own prefix; their payloads are compared as they stand.
        assertEquals("n11", page.answer("CQMContext", "getBackgroundImage", "[80,60,\"urn:russianews:article:html\"]", "F09 "));
        assertEquals("n50", page.answer("CQMContext", "getSocialSharingImage", "[80,60,\"urn:russianews:article:html\"]", "F09 "));

        assertEquals("{\"isAuthenticated\":false}", page.answer("CQMUser", "getUserInfo", "[]", "S01 "));
        // The watch callback id is kept, and its answers are read later with next.
        String watch = page.call("CQMUser", "watchUserInfo", "[]");
        // Opens the sign-in form, whose fields are filled and submitted below.
        page.answer("CQMUser", "launchSignInUX", "[]", "S01 ");
        ((EditText) device.find(R.id.auth_id_field)).setText("reader@localhost");
        ((EditText) device.find(R.id.password_field)).setText("reader");
        device.tap(device.find(R.id.signin_button));
        // The sign-in is answered on the watch callback, and its token maps back to the account on
        // the entitlement server.
        JSONObject signedIn = new JSONObject(page.next(watch, "S11 "));
        assertEquals("true", signedIn.getString("isAuthenticated"));
        assertEquals("reader@localhost", Server.start().entitlements().accountOf(signedIn.getString("authToken")));
        // Ten refreshes in a row succeed and the eleventh fails; the server has seen exactly ten
        // renew requests in all.
        for (int i = 0; i < 10; i++) {
            page.answer("CQMUser", "refreshSignIn", "[]", "S01 ");
        }
        assertEquals("n42", page.answer("CQMUser", "refreshSignIn", "[]", "F09 "));
        assertEquals(10, Server.start().requests("/entitlement/RenewAuthToken").size());
        // After the refreshes, the current token still belongs to the account.
        JSONObject user = new JSONObject(page.answer("CQMUser", "getUserInfo", "[]", "S01 "));
        assertEquals("reader@localhost", Server.start().entitlements().accountOf(user.getString("authToken")));
        // Signing out gives two answers: signed-out info on the watch callback, and the sign-out
        // call's own result.
        String signOut = page.call("CQMUser", "signOut", "[]");
        assertEquals("{\"isAuthenticated\":false}", page.next(watch, "S11 "));
        assertEquals("sOK", page.next(signOut, "S01 "));

        // The application id and version and the device class are read from the app, not from the
        // server.
        JSONObject app = new JSONObject(page.answer("CQMApplication", "getApplicationInfo", "[]", "S01 "));
        assertEquals("com.cynovia.sitibv.dpp.russianews", app.getString("id"));
        assertEquals("1.0", app.getString("version"));
        assertEquals("{\"class\":\"Phone\"}", page.answer("CQMDevice", "getDeviceInfo", "[]", "S01 "));
    }

    /** The article's page: cordova.js's side of the bridge. */
    private static final class Page {
        private final Device _device;
        private final WebView _webView;
        /**
         * Passed with every exec and retrieveJsMessages call.
         */
        private final int _secret;
        /**
         * Answers per callback id, oldest first; each entry is status and payload with the id
         * removed.
         */
        private final Map<String, List<String>> _answers = new ConcurrentHashMap<>();
        /**
         * One counter for all services, so ids are unique on this page: the test's first call is
         * CQMContext1, and a later CQMUser call carries the next number, not 1.
         */
        private int _calls;

        Page(Device device) {
            _device = device;
            // Only the article's Cordova view is wanted, a DpsSystemWebView whose URL ends in
            // /index.html; get throws, failing the test, if there is none.
            _webView = device.webViews().stream().filter(view -> view instanceof DpsSystemWebView && view.getUrl().endsWith("/index.html"))
                    .findFirst().get();
            // cordova.js: bridgeSecret = +prompt('', 'gap_init:' + nativeToJsBridgeMode), in ONLINE_EVENT mode
            JsPromptResult result = new JsPromptResult(r -> { });
            shadowOf(_webView).getWebChromeClient().onJsPrompt(_webView, _webView.getUrl(), "", "gap_init:2", result);
            // The confirmed string must be a decimal integer, or parseInt throws.
            _secret = Integer.parseInt(result.getStringResult());
        }

        /** Calls exec on the page's _cordovaNative, as the page's script does; returns the callback id. */
        String call(String service, String action, String args) {
            // For example, the test's first call gives "CQMContext1".
            String callbackId = service + (++_calls);
            // Registered before exec because exec's return value can already carry this callback's
            // answer, and read needs a queue to put it in.
            _answers.put(callbackId, new CopyOnWriteArrayList<>());
            read((String) _device.callFromPage(_webView, "_cordovaNative", "exec", _secret, service, action, callbackId, args));
            return callbackId;
        }

        /** The next answer to a callback, which must start with the given status prefix; the rest is the payload. */
        String next(String callbackId, String prefix) {
            // Null unless callbackId came from call.
            List<String> answers = _answers.get(callbackId);
            _device.expect(() -> {
                // The bridge is asked only when the queue is empty, so an answer already delivered
                // with exec is used without another round trip.
                if (answers.isEmpty()) {
                    read((String) _device.callFromPage(_webView, "_cordovaNative", "retrieveJsMessages", _secret, true));
                }
                return !answers.isEmpty();
            });
            // Oldest first, so several answers to one callback come out in the order they were
            // sent.
            String answer = answers.remove(0);
            assertTrue(callbackId + ": " + answer, answer.startsWith(prefix));
            // For example, "S01 sOK" with the prefix "S01 " returns "sOK".
            return answer.substring(prefix.length());
        }

        String answer(String service, String action, String args, String prefix) {
            return next(call(service, action, args), prefix);
        }

        /** Unpacks the bridge's "length message" encoding; a message is "S01 callbackId payload". */
        private void read(String messages) {
            int at = 0;
            // Stops at the end of the string, on null, or where a '*' stands in place of a
            // message.
            while (messages != null && at < messages.length() && messages.charAt(at) != '*') {
                int space = messages.indexOf(' ', at);
                // The number before the first space is the message's length, counted after that
                // space; for "16 S01 CQMUser1 sOK", space is 2 and end is 2 + 1 + 16 = 19, the
                // string's length.
                int end = space + 1 + Integer.parseInt(messages.substring(at, space));
                // A limit of 3 keeps any spaces inside the payload; the parts are status, callback
                // id and payload.
                String[] parts = messages.substring(space + 1, end).split(" ", 3);
                // Stores "S01 sOK" under CQMUser1; the id itself is dropped.
                _answers.get(parts[1]).add(parts[0] + " " + parts[2]);
                at = end;
            }
        }
    }
}
