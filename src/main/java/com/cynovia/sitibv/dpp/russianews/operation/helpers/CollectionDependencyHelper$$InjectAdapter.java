/*
 * Builds CollectionDependencyHelper objects for the Dagger object graph and fills their six
 * injected fields. The linker calls attach first, which looks up one binding per dependency by key
 * string. get creates an instance with the no-argument constructor and hands it to injectMembers,
 * which takes each value from its binding. attach must run before get or injectMembers, because
 * the binding fields stay null until then. getDependencies reports the six bindings so the linker
 * can see what this binding needs.
 */
package com.cynovia.sitibv.dpp.russianews.operation.helpers;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code @javax.inject.Singleton members/com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper}
 */
public final class CollectionDependencyHelper$$InjectAdapter extends Binding<CollectionDependencyHelper> implements MembersInjector<CollectionDependencyHelper>, Provider<CollectionDependencyHelper> {
    /**
     * Each of these six bindings is set by attach and supplies one field of the helper; all stay
     * null until the linker has attached this binding.
     */
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<EntityFactory> _entityFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<SettingsService> _settingsService;
    private Binding<HttpUtils> _httpUtils;
    private Binding<EntitlementService> _entitlementService;

    /**
     * Creates a new binding to {@code @javax.inject.Singleton members/com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper}
     */
    public CollectionDependencyHelper$$InjectAdapter() {
        // The first key is used when an instance is provided and the second when members are
        // injected; true marks the binding as singleton, matching the @Singleton on the class.
        super("com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper", "members/com.cynovia.sitibv.dpp.russianews.operation.helpers.CollectionDependencyHelper", true, CollectionDependencyHelper.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key is a fully qualified type name with no qualifier; the helper class is passed as
        // the requester, and this adapter's class loader is used to load the dependency.
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser", CollectionDependencyHelper.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", CollectionDependencyHelper.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", CollectionDependencyHelper.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", CollectionDependencyHelper.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", CollectionDependencyHelper.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", CollectionDependencyHelper.class, getClass().getClassLoader());
    }

    /**
     * Visits all bindings reachable by this injection binding. The linker uses this method to copy bindings from a
     * just-in-time linker to its parent linker, if necessary.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All six go into the members-injection set and none into getBindings, because the
        // helper's constructor takes no arguments and every dependency arrives through a field.
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_entitlementService);
    }

    /**
     * Returns a provided instance.
     */
    @Override
    public CollectionDependencyHelper get() {
        // This method creates a new object on every call; it fills that object's fields before
        // returning it.
        CollectionDependencyHelper result = new CollectionDependencyHelper();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance.
     */
    @Override
    public void injectMembers(CollectionDependencyHelper object) {
        // Overwrites whatever the fields held; calling this before attach fails with a
        // NullPointerException on the first unset binding.
        object._entityParser = _entityParser.get();
        object._entityFactory = _entityFactory.get();
        object._executor = _executor.get();
        object._settingsService = _settingsService.get();
        object._httpUtils = _httpUtils.get();
        object._entitlementService = _entitlementService.get();
    }
}
