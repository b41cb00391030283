/*
 * Supplies the six injected service fields of MeteringDwellManager through Dagger's runtime
 * binding mechanism. The linker first calls attach, which looks up one binding per field type;
 * getDependencies then reports those bindings so the graph can link them. Only after that can
 * injectMembers run, because it reads each binding's instance and writes it straight into the
 * matching field. The fields it writes are package-private in MeteringDwellManager, which is why
 * this class sits in the same package.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.paywall;

import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injector for MeteringDwellManager
 */
public final class MeteringDwellManager$$InjectAdapter extends Binding<MeteringDwellManager> implements MembersInjector<MeteringDwellManager> {
    private Binding<BackgroundExecutor> _executor;
    private Binding<EntitlementService> _entitlementService;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<ArticleEvents> _articleEvents;

    /** Default constructor */
    public MeteringDwellManager$$InjectAdapter() {
        // The provide key is null and only a members key is given, so this binding can fill in
        // fields of an existing MeteringDwellManager but never construct one itself; false marks
        // it as not a singleton.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.collectionview.paywall.MeteringDwellManager", false, MeteringDwellManager.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each binding is requested by the fully qualified type name as its key, with
        // MeteringDwellManager named as the requester so a missing binding can be traced back to
        // it.
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", MeteringDwellManager.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", MeteringDwellManager.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", MeteringDwellManager.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", MeteringDwellManager.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", MeteringDwellManager.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents", MeteringDwellManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six bindings are reported as members-injection dependencies rather than get
        // dependencies, because they are only used to fill fields.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_articleEvents);
    }

    @Override
    public void injectMembers(MeteringDwellManager object) {
        // Each field gets whatever instance its binding returns, so calling this before attach has
        // run leaves the bindings null and fails.
        object._executor = _executor.get();
        object._entitlementService = _entitlementService.get();
        object._deviceUtils = _deviceUtils.get();
        object._settingsService = _settingsService.get();
        object._threadUtils = _threadUtils.get();
        object._articleEvents = _articleEvents.get();
    }
}
