/*
 * Dagger binding that builds a ViewFactory and fills its nine injected fields. The linker calls
 * attach first, which looks up one binding per field by its type key. getDependencies then reports
 * each of these bindings as a members-injection dependency so the graph can link them. get
 * constructs the object and calls injectMembers, which copies each binding's value into the
 * matching field. attach must run before get or injectMembers, because until then every binding
 * field is null.
 */
package com.cynovia.sitibv.dpp.russianews.utils.factories;

import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.purchasing.PurchasingService;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * ViewFactory adapter for the ViewFactory class.
 */
public final class ViewFactory$$InjectAdapter extends Binding<ViewFactory> implements MembersInjector<ViewFactory>, Provider<ViewFactory> {
    /**
     * One binding per injected ViewFactory field, set by attach.
     */
    private Binding<EntitlementService> _entitlementService;
    private Binding<AuthenticationModel> _authModel;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<SettingsService> _settingsService;
    private Binding<PinManager> _pinManager;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<PurchasingService> _purchasingService;
    private Binding<DeviceUtils> _deviceUtils;

    /**
     * The members/ prefix forms the members-injection key, true marks the binding as a singleton,
     * and ViewFactory.class is recorded as the requiring type.
     */
    public ViewFactory$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory", "members/com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory", true, ViewFactory.class);
    }

    @Override
    public void attach(final Linker linker) {
        // Each key is the dependency's fully qualified class name. The cast is unchecked because
        // requestBinding returns an untyped binding, and this adapter's class loader is used for
        // the lookup.
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", ViewFactory.class, getClass().getClassLoader());
        _authModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel", ViewFactory.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", ViewFactory.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", ViewFactory.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", ViewFactory.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager", ViewFactory.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents", ViewFactory.class, getClass().getClassLoader());
        _purchasingService = (Binding<PurchasingService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.purchasing.PurchasingService", ViewFactory.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", ViewFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency goes into the members-injection set and none into the get set, because
        // the constructor takes no arguments and every service arrives through fields.
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_authModel);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_purchasingService);
        injectMembersBindings.add(_deviceUtils);
    }

    @Override
    public ViewFactory get() {
        ViewFactory result =
                new ViewFactory();
        // Injecting right after construction means that objects from get() have their fields set,
        // while a ViewFactory made with new directly has none.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ViewFactory object) {
        // The fields are written directly, so they must stay non-private in ViewFactory.
        object._entitlementService = _entitlementService.get();
        object._authModel = _authModel.get();
        object._threadUtils = _threadUtils.get();
        object._executor = _executor.get();
        object._settingsService = _settingsService.get();
        object._pinManager = _pinManager.get();
        object._collectionEvents = _collectionEvents.get();
        object._purchasingService = _purchasingService.get();
        object._deviceUtils = _deviceUtils.get();
    }
}
