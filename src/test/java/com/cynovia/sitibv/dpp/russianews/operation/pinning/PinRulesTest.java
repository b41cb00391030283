package com.cynovia.sitibv.dpp.russianews.operation.pinning;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynovia.sitibv.dpp.russianews.MainApplication;
import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsAppEvents;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection;
import com.cynovia.sitibv.dpp.russianews.model.FilteredCollection.PinState;
import com.cynovia.sitibv.dpp.russianews.model.joins.CollectionElement;
import com.cynovia.sitibv.dpp.russianews.operation.Operation;
import com.cynovia.sitibv.dpp.russianews.operation.OperationState;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import host.Device;
import host.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

/**
 * The pin rules, through the app's own PinManager on the started app's data: a pin that fails for
 * good (a 404) marks the collection pinned with error and is not kept for a retry, and pinning it
 * again starts it over; unpinning a collection while it pins cancels the pin and clears its state;
 * a pin left in progress when the app ended is finished by the pin manager of the next start (which
 * keeps only the pins of collections the reader is entitled to: here a premium one, signed in).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinRulesTest {

    private static final String PDF = "/articles/pdf/pages.pdf";

    private PinCollectionOperationList _wiring;

    @Test
    public void failedCancelledAndUnfinishedPins() {
        Server server = Server.start();
        server.publish("view", "reports", reports -> reports.putArray("productIds").add("com.cynovia.russianews.premium"));
        Device device = Device.start(null);
        device.tap("Do not allow");
        device.expectShown("City news");
        device.swipe(device.activity().getWindow().getDecorView(), 0.01f, 0.5f, 0.8f, 0.5f);
        device.signIn("reader@localhost", "reader");
        device.expectShown("City news");
        // the app's singletons, as the graph hands them to its own classes
        _wiring = new PinCollectionOperationList(null, null);
        MainApplication.getApplication().getApplicationGraph().inject(_wiring);
        PinManager pins = _wiring._pinManager;
        CollectionElement element = _wiring._databaseUtils.getCollectionElementsWithContentElement(
                _wiring._databaseUtils.getLatestCollectionByName("reports")).get(0);
        FilteredCollection reports = (FilteredCollection) element.getContentElement();

        server.hold(PDF);
        pins.pinCollection(element, reports);
        device.expect(() -> server.requests(PDF).size() == 1);
        server.release(PDF, 404);
        device.expect(() -> reports.isPinStateSet(PinState.PINNED_WITH_ERROR) && pins.getPinOperation(reports) == null);

        server.hold(PDF);
        Operation pin = pins.pinCollection(element, reports);
        device.expect(() -> server.requests(PDF).size() == 2);
        ReflectionHelpers.<BackgroundExecutor>getField(pins, "_executor").execute(() -> pins.unpinCollection(reports));  // as the dialog does
        device.expect(() -> pin.getState() == OperationState.CANCELLED && reports.isPinStateSet(PinState.NONE));
        assertNull(pins.getPinOperation(reports));
        server.release(PDF, 0);

        server.hold(PDF);
        Operation unfinished = pins.pinCollection(element, reports);
        device.expect(() -> server.requests(PDF).size() == 3);
        unfinished.cancel();  // as the process ends
        server.release(PDF, 0);
        device.expect(unfinished::isDone);
        assertTrue(reports.isPinStateSet(PinState.PIN_IN_PROGRESS));
        nextStart(pins);
        device.expect(() -> reports.isPinStateSet(PinState.PINNED) && server.requests(PDF).size() == 4);
    }

    /** A pin manager built as the graph builds one when the app starts again. */
    private PinManager nextStart(PinManager pins) {
        return new PinManager(_wiring._operationFactory, field(pins, "_executor"), field(_wiring, "_signalFactory"),
                field(pins, "_networkUtils"),
                field(MainApplication.getApplication().getApplicationGraph().get(AnalyticsAppEvents.class), "_activityLifecycleService"),
                _wiring._databaseUtils, field(pins, "_preferenceService"), field(pins, "_collectionEvents"),
                field(pins, "_exceptionUtils"), _wiring._pinUtils);
    }

    private static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }
}
