/*
 * Dagger binding that builds AmasParser singletons: attach looks up the JsonFactory and
 * EntityFactory bindings through the linker, getDependencies reports them as members-injection
 * dependencies, and get calls the no-argument constructor and then injectMembers to fill the two
 * package-private fields. attach must run before get or injectMembers, because both read the
 * bindings it stores.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** 
 * Injection adapter for Dagger
 */
public final class AmasParser$$InjectAdapter
        extends Binding<AmasParser>
        implements MembersInjector<AmasParser>, Provider<AmasParser> {
    private Binding<JsonFactory> _jsonFactory;
    private Binding<EntityFactory> _entityFactory;

    public AmasParser$$InjectAdapter() {
        // Registers under the class name as provider key and the "members/" prefixed name as
        // members key, with the singleton flag set to true.
        super("com.cynovia.sitibv.dpp.russianews.utils.AmasParser", "members/com.cynovia.sitibv.dpp.russianews.utils.AmasParser", true, AmasParser.class);
    }

    @Override
    public void attach(Linker linker) {
        _jsonFactory = (Binding<JsonFactory>) linker.requestBinding("com.fasterxml.jackson.core.JsonFactory", AmasParser.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", AmasParser.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_jsonFactory);
        injectMembersBindings.add(_entityFactory);
    }

    @Override
    public AmasParser get() {
        AmasParser result = new AmasParser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(AmasParser object) {
        // The fields are set only after construction, so AmasParser's constructor cannot use them.
        object._jsonFactory = _jsonFactory.get();
        object._entityFactory = _entityFactory.get();
    }

}
