package com.cynovia.sitibv.dpp.russianews.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider;
import com.cynovia.sitibv.dpp.russianews.model.Article;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.model.vo.ArticleDescriptor;
import com.cynovia.sitibv.dpp.russianews.signal.PropertyChange;
import com.cynovia.sitibv.dpp.russianews.signal.Signal;

import dagger.ObjectGraph;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Rules of the entitlement client (EntitlementService, built by the app's object graph, against the
 * local entitlement server): which entitlement a lookup answers, what sign-in, sign-out and a refused
 * token renewal do to the held ones, the preview quota, offers, and broken or failing answers
 * (visibility is RestrictedCollectionJobTest's).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class EntitlementRulesTest {

    private static final String PREMIUM = "com.cynovia.russianews.premium";
    private static final String ARCHIVE = "com.cynovia.russianews.archive";
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void entitlementsMeteringAndOffersFollowTheServer() throws Exception {
        Server server = Server.start();
        ObjectGraph graph = ((MainApplication) RuntimeEnvironment.getApplication()).getApplicationGraph();
        // an entitlement stored by an earlier run that expired a day ago
        EntitlementDescriptor stored = new EntitlementDescriptor();
        stored.productId = ARCHIVE;
        stored.accessTicket = "ticket-old";
        stored.timeStamp = System.currentTimeMillis() - 2 * DAY;
        stored.duration = DAY;
        new Entitlement(stored).persist();
        EntitlementService service = graph.get(EntitlementService.class);
        entitlements(server, service);
        metering(server, service, graph.get(EntityFactory.class));
        offers(server, service, graph.get(EntityFactory.class));
    }

    private static void entitlements(Server server, EntitlementService service) throws Exception {
        List<String> archive = Arrays.asList(ARCHIVE);
        List<String> premium = Arrays.asList(PREMIUM);
        // an expired entitlement counts only where expired ones are accepted; else it calls for a refresh
        assertNull(service.getExistingEntitlement(archive));
        assertEquals("ticket-old", service.getExistingEntitlement(archive, true).getAccessTicket());
        // nobody signed in: the server grants neither, which is recorded, and the stored one is dropped
        service.refreshEntitlements(Arrays.asList(PREMIUM, ARCHIVE));
        assertFalse(service.getExistingEntitlement(Arrays.asList(ARCHIVE, PREMIUM), true).isEntitlement());
        assertEquals(0, Entitlement.getDao().countOf());
        assertNull(service.getExistingEntitlement(Arrays.asList(PREMIUM, "com.cynovia.russianews.unknown")));

        List<String> changes = new ArrayList<>();
        List<List<String>> entitled = new ArrayList<>();
        Signal.Handler<PropertyChange<AuthenticationProvider>> onChange = c -> changes.add(c.getPropertyName() + "=" + c.getNewValue());
        Signal.Handler<List<String>> onEntitled = entitled::add;
        service.getChangedSignal().add(onChange);
        service.getEntitlementsChangedSignal().add(onEntitled);
        // signing in forgets what nobody was granted, so that it is asked again with the account
        assertTrue(service.authenticate("reader@localhost", "reader", null));
        assertNull(service.getExistingEntitlement(premium));
        service.refreshEntitlements(Arrays.asList(ARCHIVE, PREMIUM));
        assertEquals(Arrays.asList(premium), entitled);
        assertEquals("account", service.getExistingEntitlement(Arrays.asList(ARCHIVE, PREMIUM)).getSubscriberType());
        assertEquals(1, Entitlement.getDao().countOf());

        // a broken answer throws and keeps what is held
        server.replaceFile("/entitlement/GetEntitlements", "<entitlements><entitlement productId=\"x\">".getBytes());
        assertThrows(IOException.class, () -> service.refreshEntitlements(premium));
        assertTrue(service.getExistingEntitlement(premium).isEntitlement());

        // sign-out forgets the token and every entitlement even when the server fails it (500)
        server.hold("/entitlement/SignOut");
        server.release("/entitlement/SignOut", 500);
        service.logout();
        assertEquals(1, server.requests("/entitlement/SignOut").size());
        // the signals hold their handlers weakly: these two are kept reachable up to here
        service.getChangedSignal().remove(onChange);
        service.getEntitlementsChangedSignal().remove(onEntitled);
        assertFalse(service.isAuthenticated());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE)
                .getString("entitlementTicket", null));
        assertNull(service.getExistingEntitlement(premium, true));
        assertEquals(0, Entitlement.getDao().countOf());
        assertEquals(Arrays.asList("isAuthenticated=true", "isAuthenticated=false"), changes);

        // a token the server no longer accepts signs the user out
        service.authenticate("reader@localhost", "reader", null);
        server.replaceFile("/entitlement/RenewAuthToken", "<result httpResponseCode=\"401\"/>".getBytes());
        service.refreshAuthToken();
        assertFalse(service.isAuthenticated());
        // the same when it refuses the token in the HTTP status
        service.authenticate("reader@localhost", "reader", null);
        server.hold("/entitlement/RenewAuthToken");
        server.release("/entitlement/RenewAuthToken", 401);
        service.refreshAuthToken();
        assertFalse(service.isAuthenticated());
    }

    private static void metering(Server server, EntitlementService service, EntityFactory entities) throws Exception {
        Article other = article(entities, "other");
        await(service::isMeteringEnabled);
        List<Boolean> depleted = new ArrayList<>();
        Signal.Handler<Boolean> onDepleted = depleted::add;
        service.getPreviewsDepletedSignal().add(onDepleted);

        // the toast shows once a period
        assertTrue(service.shouldShowMeteringToast());
        assertFalse(service.shouldShowMeteringToast());
        // three previews a week: the third uses them up; a previewed article stays free to re-read
        assertTrue(service.canPreview(other));
        for (String name : Arrays.asList("first", "second", "third")) {
            service.registerArticleViewed(article(entities, name));
        }
        assertEquals(Arrays.asList(false, false, true), depleted);
        assertEquals(3, service.getConsumedPreviews());
        assertTrue(service.canPreview(article(entities, "first")));
        assertFalse(service.canPreview(other));

        // a broken answer keeps the quota and announces nothing
        String viewed = "/entitlement/RegisterArticleViewed";
        server.replaceFile(viewed, "<previews enabled=\"true\" period=\"week\" remainingPreviews=\"many\"/>".getBytes());
        service.registerArticleViewed(other);
        assertEquals(3, depleted.size());
        service.getPreviewsDepletedSignal().remove(onDepleted);
        assertEquals(3, service.getConsumedPreviews());
        // once the next period has begun the quota starts again, and so does the toast
        server.replaceFile(viewed, ("<previews enabled=\"true\" period=\"week\" threshold=\"3\" nextPeriodStart=\""
                + (System.currentTimeMillis() - 1000) + "\" remainingPreviews=\"0\"/>").getBytes());
        service.registerArticleViewed(other);
        assertTrue(service.canPreview(other));
        assertTrue(service.shouldShowMeteringToast());
        // metering switched off: no toast
        server.replaceFile(viewed, "<previews enabled=\"false\"/>".getBytes());
        service.registerArticleViewed(other);
        assertFalse(service.shouldShowMeteringToast());
    }

    private static void offers(Server server, EntitlementService service, EntityFactory entities) throws Exception {
        // an element without product ids asks for nothing
        Article free = article(entities, "free");
        service.refreshOffers(free);
        assertTrue(server.requests("/entitlement/GetOffers").isEmpty());
        assertNull(service.getExistingOffers(free));
        // offers are kept by the set of product ids, whatever their order; unknown products offer nothing
        service.refreshOffers(article(entities, "a", PREMIUM, ARCHIVE));
        List<Offer> offers = service.getExistingOffers(article(entities, "b", ARCHIVE, PREMIUM));
        assertEquals(1, offers.size());
        assertEquals(PREMIUM, offers.get(0).id);
    }

    private static Article article(EntityFactory entities, String name, String... productIds) {
        ArticleDescriptor descriptor = new ArticleDescriptor();
        descriptor.name = name;
        descriptor.selfHref = "/publication/russianews/article/" + name;
        descriptor.entityId = "urn:russianews:article:" + name;
        descriptor.productIds = productIds.length == 0 ? null : Arrays.asList(productIds);
        return entities.getOrCreateArticle(descriptor);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
