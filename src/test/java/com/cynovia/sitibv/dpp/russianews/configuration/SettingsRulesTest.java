package com.cynovia.sitibv.dpp.russianews.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Pair;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.articlemodel.Dimension;

import host.Server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/**
 * Rules of the settings: how the settings file is flattened into paths, what the typed getters
 * make of the values, and where the endpoints come from (the configuration service, else its
 * stored copy). The app is not started; the services are wired like the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsRulesTest {

    /** Needs only a context: a plain application, so the app's one database per JVM stays for the test below. */
    @Test
    @Config(application = Application.class)
    public void settingsFileIsFlattenedUnderTheAndroidTag() {
        Map<String, Object> settings = new LocalSettingsReader(settingsFile("<Settings>"
                + "<Android><ProjectId> russianews </ProjectId><Unset></Unset>"
                + "<Endpoints>\n  <ConfigurationService>http://localhost/c</ConfigurationService>\n</Endpoints>"
                + "<Marketplace><GooglePlay/></Marketplace>"
                + "<SupportedRenditions><Rendition ShortEdge=\"768\" LongEdge=\"1024\"/>"
                + "<Rendition ShortEdge=\"x\" LongEdge=\"1024\"/><Rendition LongEdge=\"800\"/></SupportedRenditions>"
                + "<Backdoor><PublicationIdChoices><PublicationIdChoice Name=\"B\" Value=\"b\"/>"
                + "<PublicationIdChoice Name=\"A\" Value=\"a\"/><PublicationIdChoice Name=\"B\" Value=\"b\"/>"
                + "</PublicationIdChoices></Backdoor></Android><iOS><ProjectId>other</ProjectId></iOS></Settings>"))
                .getSettings();

        assertEquals("russianews", settings.get("ProjectId"));
        assertEquals("http://localhost/c", settings.get("Endpoints/ConfigurationService"));
        assertEquals("GooglePlay", settings.get("Marketplace"));
        assertEquals(Arrays.asList(new Dimension(1024, 768)), settings.get("SupportedRenditions"));
        assertEquals(Arrays.asList(Pair.create("B", "b"), Pair.create("A", "a"), Pair.create("B", "b")),
                settings.get("Backdoor/PublicationIdChoices"));
        assertEquals(5, settings.size());

        // a broken or cut off file keeps what was read before the fault; a missing one gives no settings
        assertEquals(Map.of("ProjectId", "p"), new LocalSettingsReader(settingsFile(
                "<Settings><Android><ProjectId>p</ProjectId><A></B><C>c</C></Android></Settings>")).getSettings());
        assertEquals(Map.of("ProjectId", "p"), new LocalSettingsReader(settingsFile(
                "<Settings><Android><ProjectId>p</ProjectId><Cut>")).getSettings());
        assertTrue(new LocalSettingsReader(settingsFile(null)).getSettings().isEmpty());
    }

    /** Each creation of the app opens its one database (one per JVM), so the service rules share one test. */
    @Test
    public void endpointsAndTypedSettingsFollowTheirRules() throws IOException {
        serve("/cfg", "<result><apis><edge>http://api.test</edge></apis>"
                + "<endpoints><edge>http://first.test</edge></endpoints><other><edge>http://other.test</edge></other>"
                + "<endpoints><logging>http://log.test</logging><edge>http://second.test</edge></endpoints></result>");
        serve("/empty", "<result/>");
        serve("/wrong", "<config><endpoints><edge>http://x.test</edge></endpoints></config>");
        String endpoints = "<result><endpoints><edge>http://edge.test</edge><preview_edge>http://preview.test</preview_edge>"
                + "</endpoints></result>";
        serve("/Stage-config", endpoints); // a stage service: not the production app
        serve("/config", endpoints);
        // the app's own fetch at its creation is over once this returns, so it writes no more
        SettingsRulesTest.<ConfigurationService>wired("_configurationService").getEndpoints(Server.BASE + "/configuration");

        Map<String, String> expected = Map.of("edge", "http://second.test", "logging", "http://log.test");
        ConfigurationService service = configurationService();
        assertEquals(expected, service.getEndpoints(Server.BASE + "/cfg"));
        assertEquals(expected, preferences().getAll());
        assertThrows(IllegalArgumentException.class, () -> service.refreshEndpoints(Server.BASE + "/empty"));
        assertEquals(expected, service.getEndpoints(Server.BASE + "/cfg"));

        // the service failing, the stored copy answers; with none stored, the failure is thrown
        assertEquals(expected, configurationService().getEndpoints(Server.BASE + "/missing"));
        preferences().edit().clear().commit();
        assertEquals("404", assertThrows(IOException.class,
                () -> configurationService().getEndpoints(Server.BASE + "/missing")).getMessage());
        assertThrows(IOException.class, () -> configurationService().getEndpoints(Server.BASE + "/wrong"));

        SettingsService preview = settingsService("<Endpoints><ConfigurationService>" + Server.BASE
                + "/Stage-config</ConfigurationService></Endpoints><ShowUnpublishedContent>True</ShowUnpublishedContent>"
                + "<Number>42</Number><TooBig>2147483648</TooBig><TooLong>9223372036854775808</TooLong>"
                + "<Yes>TRUE</Yes><No>False</No><One>1</One>"
                + "<SupportedRenditions><Rendition ShortEdge=\"768\" LongEdge=\"1024\"/></SupportedRenditions>");
        assertEquals(Integer.valueOf(42), preview.getInteger("Number"));
        assertNull(preview.getInteger("TooBig"));
        assertEquals(Long.valueOf(2147483648L), preview.getLong("TooBig"));
        assertNull(preview.getLong("TooLong"));
        assertEquals(Boolean.TRUE, preview.getBoolean("Yes"));
        assertEquals(Boolean.FALSE, preview.getBoolean("No"));
        assertNull(preview.getBoolean("One"));
        assertNull(preview.getInteger("Missing"));
        assertThrows(ClassCastException.class, () -> preview.getString("SupportedRenditions"));
        assertTrue(preview.isPushEnabled());
        assertFalse(preview.isProduction());

        // preview reads preview_edge; a relative href joins the delivery endpoint, the current path's folder or nothing
        assertEquals("http://preview.test/p", preview.createDeliveryUrl("/p"));
        assertEquals("http://other.test/x", preview.createDeliveryUrl("a/b.json", "http://other.test/x"));
        assertEquals("http://preview.test/c.json", preview.createDeliveryUrl("a/b.json", "/c.json"));
        assertEquals("a/c.json", preview.createDeliveryUrl("a/b.json", "c.json"));
        assertThrows(IllegalArgumentException.class, () -> preview.createDeliveryUrl(""));

        SettingsService published = settingsService("<Endpoints><ConfigurationService>" + Server.BASE
                + "/config</ConfigurationService></Endpoints><ShowUnpublishedContent>yes</ShowUnpublishedContent>"
                + "<PushEnabled>false</PushEnabled>");
        assertEquals("http://edge.test", published.getDeliveryEndpoint());
        assertFalse(published.isPushEnabled());
        assertTrue(published.isProduction());
    }

    private static void serve(String configurationUrlPath, String xml) {
        Server.start().replaceFile(configurationUrlPath + "/1", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** A settings service on this settings file, with the app's own collaborators. */
    private static SettingsService settingsService(String android) {
        return new SettingsService(new LocalSettingsReader(settingsFile("<Settings><Android>" + android + "</Android></Settings>")),
                wired("_backgroundExecutor"), wired("_networkUtils"), null, configurationService(), wired("_httpUtils"),
                wired("_preferencesService"));
    }

    /** A collaborator of the app's own settings service. */
    private static <T> T wired(String field) {
        return ReflectionHelpers.getField(((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph()
                .get(SettingsService.class), field);
    }

    /** A configuration service with nothing in memory yet, wired like the app's own. */
    private static ConfigurationService configurationService() {
        ConfigurationService wired = wired("_configurationService");
        ConfigurationService service = new ConfigurationService();
        service._configParser = wired._configParser;
        service._sharedPreferencesFactory = wired._sharedPreferencesFactory;
        service._httpUtils = wired._httpUtils;
        return service;
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ConfigurationPrefs", Context.MODE_PRIVATE);
    }

    /** The application's context with this text as its settings file (null: there is none). */
    private static Context settingsFile(String xml) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        @SuppressWarnings("deprecation")
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                if (xml == null) {
                    throw new Resources.NotFoundException("no settings file");
                }
                return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
