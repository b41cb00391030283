/*
 * Lets Dagger build and fill an EntityFactory. attach asks the linker for three bindings: the
 * ObjectGraph, SettingsService and HttpUtils. getDependencies reports them as member-injection
 * dependencies. get calls the no-argument constructor and then injectMembers, which copies each
 * binding's value into the factory's package-visible fields. attach must run before get or
 * injectMembers, because the three binding fields stay null until then.
 */
package com.cynovia.sitibv.dpp.russianews.model.factory;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A per-class utility used by Dagger during injection.
 */
public final class EntityFactory$$InjectAdapter extends Binding<EntityFactory>
        implements MembersInjector<EntityFactory>, Provider<EntityFactory> {
    private Binding<ObjectGraph> _applicationGraph;
    private Binding<HttpUtils> _httpUtils;
    private Binding<SettingsService> _settingsService;

    public EntityFactory$$InjectAdapter() {
        // The first key is used to provide the type and the "members/" key is used to inject its
        // fields. The true flag marks the binding as a singleton, which matches the @Singleton on
        // EntityFactory.
        super("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", "members/com.cynovia.sitibv.dpp." +
            "russianews.model.factory.EntityFactory", true, com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each request names EntityFactory as the class that needs the binding and uses this
        // adapter's class loader to look it up.
        _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory.class,
                getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService",
                com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils",
                com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go into the members set and none into the get set, because EntityFactory
        // receives them through fields and its constructor takes no arguments.
        injectMembersBindings.add(_applicationGraph);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_httpUtils);
    }

    @Override
    public com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory get() {
        com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory result = new com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory()
        ;
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory object) {
        // Each call reads the current value from the binding, so a singleton binding hands every
        // factory the same instance.
        object._applicationGraph = _applicationGraph.get();
        object._settingsService = _settingsService.get();
        object._httpUtils = _httpUtils.get();
    }
}
