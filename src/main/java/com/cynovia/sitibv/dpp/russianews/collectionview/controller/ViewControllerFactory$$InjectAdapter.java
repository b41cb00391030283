/*
 * Wires ViewControllerFactory into a Dagger object graph. attach asks the Linker for a binding for
 * each of the nineteen dependencies, keyed by fully qualified class name. getDependencies reports
 * all of them as member-injection dependencies so the graph can link and check them. get builds
 * the factory with its no-argument constructor and then runs injectMembers, which copies the
 * current value of each binding into the matching package-private field. So attach must run before
 * get or injectMembers, or the binding fields are still null.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.BannerEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Provides Dagger Setup for Controller Factory
 */
public final class ViewControllerFactory$$InjectAdapter extends Binding<ViewControllerFactory> implements MembersInjector<ViewControllerFactory>, Provider<ViewControllerFactory> {
    /**
     * One binding per injected field of ViewControllerFactory; each is null until attach runs and
     * is only read through get() afterwards.
     */
    private Binding<ArticleEvents> _articleEvents;
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<BannerEvents> _bannerEvents;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<EntitlementService> _entitlementService;
    private Binding<BackgroundExecutor> _executor;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<OperationFactory> _operationFactory;
    private Binding<PinManager> _pinManager;
    private Binding<PreferencesService> _preferencesService;
    private Binding<PurgeManager> _purgeManager;
    private Binding<ReferralMetrics> _referralMetrics;
    private Binding<SearchEvents> _searchEvents;
    private Binding<SettingsService> _settingsService;
    private Binding<SignalFactory> _signalFactory;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<ViewFactory> _viewFactory;

    public ViewControllerFactory$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.collectionview.controller.ViewControllerFactory", "members/com.cynovia.sitibv.dpp.russianews.collectionview.controller.ViewControllerFactory", true, ViewControllerFactory.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each request uses the dependency's class name as key, names ViewControllerFactory as the
        // requester for error reporting, and passes this class's loader so the linker can find the
        // adapter; the returned binding may not be linked yet, which is why values are fetched
        // only later, in injectMembers.
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", ViewControllerFactory.class, getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", ViewControllerFactory.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", ViewControllerFactory.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory", ViewControllerFactory.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", ViewControllerFactory.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents", ViewControllerFactory.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents", ViewControllerFactory.class, getClass().getClassLoader());
        _bannerEvents = (Binding<BannerEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.BannerEvents", ViewControllerFactory.class, getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics", ViewControllerFactory.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", ViewControllerFactory.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel", ViewControllerFactory.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", ViewControllerFactory.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", ViewControllerFactory.class, getClass().getClassLoader());
        _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager", ViewControllerFactory.class, getClass().getClassLoader());
        _searchEvents = (Binding<SearchEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.SearchEvents", ViewControllerFactory.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager", ViewControllerFactory.class, getClass().getClassLoader());
    }

    /**
     * Nothing is added to getBindings because the factory's constructor takes no arguments; all
     * dependencies go to injectMembersBindings since they are delivered through fields.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The order here matches attach and injectMembers; adding a new @Inject field to the
        // factory needs matching lines in all three methods and a new binding field.
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_articleEvents);
        injectMembersBindings.add(_bannerEvents);
        injectMembersBindings.add(_referralMetrics);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_searchEvents);
        injectMembersBindings.add(_pinManager);
    }

    @Override
    public ViewControllerFactory get() {
        // The constructor is called directly rather than through a binding because it has no
        // parameters; the fields are filled right after.
        ViewControllerFactory result = new ViewControllerFactory();
        // Without this call every dependency field of the new factory would stay null.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ViewControllerFactory object) {
        // Each get() asks the binding for its current instance, so scoping, such as one shared
        // instance, is decided by that dependency's own binding, not here; the fields are assigned
        // directly, so they must stay visible to this class in the same package.
        object._signalFactory = _signalFactory.get();
        object._articleViewUtils = _articleViewUtils.get();
        object._settingsService = _settingsService.get();
        object._threadUtils = _threadUtils.get();
        object._executor = _executor.get();
        object._deviceUtils = _deviceUtils.get();
        object._viewFactory = _viewFactory.get();
        object._networkUtils = _networkUtils.get();
        object._collectionEvents = _collectionEvents.get();
        object._articleEvents = _articleEvents.get();
        object._bannerEvents = _bannerEvents.get();
        object._referralMetrics = _referralMetrics.get();
        object._entitlementService = _entitlementService.get();
        object._authenticationModel = _authenticationModel.get();
        object._operationFactory = _operationFactory.get();
        object._preferencesService = _preferencesService.get();
        object._purgeManager = _purgeManager.get();
        object._searchEvents = _searchEvents.get();
        object._pinManager = _pinManager.get();
    }
}
