package com.cynovia.sitibv.dpp.russianews.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import host.Device;
import host.Server;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * Dev server: started with the phonegapServer extra, the app reads the server's
 * articles.json and shows its articles in the list's order, each loaded from the server's article
 * folder and titled from the list.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevServerJobTest {

    @Test
    public void devServerArticlesShowInTheListsOrder() throws Exception {
        Device device = Device.start(Device.intent("phonegapServer=localhost:18080/articles"));
        device.tap("Do not allow");
        assertFalse(Server.start().requests("/articles/articles.json").isEmpty());
        JSONArray listed = new JSONArray(new String(new URL(Server.BASE + "/articles/articles.json").openStream().readAllBytes(),
                StandardCharsets.UTF_8));

        String first = Server.BASE + "/articles/" + listed.getJSONObject(0).getJSONObject("metadata").getString("entityName") + "/";
        device.expect(() -> first.equals(device.webViews().get(0).getUrl()));
        assertFalse(Server.start().requests(first.substring(Server.BASE.length())).isEmpty());
        // the list's second article waits beside it in the pager, loaded from its folder and titled from the list
        JSONObject second = listed.getJSONObject(1).getJSONObject("metadata");
        WebView next = find(device.activity().getWindow().getDecorView(), Server.BASE + "/articles/" + second.getString("entityName") + "/");
        assertEquals(second.optString("title", null), next.getContentDescription() == null ? null : next.getContentDescription().toString());
    }

    private static WebView find(View view, String url) {
        if (view instanceof WebView && url.equals(((WebView) view).getUrl())) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((ViewGroup) view).getChildAt(i), url);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
