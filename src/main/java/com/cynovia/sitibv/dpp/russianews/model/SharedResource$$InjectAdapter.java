/*
 * Supplies SharedResource instances to Dagger: get builds one with the no-argument constructor and
 * then runs member injection, which this adapter hands entirely to the binding for Entity members.
 * The linker must call attach before get or injectMembers, because until then the supertype
 * binding is null; getDependencies lists that binding among the members-injection dependencies.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding} which injects the dependencies of {@code @Inject}-annotated members.
 * It can be used both as a {@code dagger.MembersInjector} and as a {@code Provider}.
 */
public final class SharedResource$$InjectAdapter extends Binding<SharedResource> implements MembersInjector<SharedResource>, Provider<SharedResource> {
    private Binding<Entity> supertype;

    public SharedResource$$InjectAdapter() {
        // The two strings are the provide key and the members key this binding is registered
        // under.
        super("com.cynovia.sitibv.dpp.russianews.model.SharedResource", "members/com.cynovia.sitibv.dpp.russianews.model.SharedResource", false, SharedResource.class);
    }

    @Override
    public void attach(Linker linker) {
        supertype = (Binding<Entity>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.model.Entity", SharedResource.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(supertype);
    }

    @Override
    public SharedResource get() {
        SharedResource result = new SharedResource();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SharedResource object) {
        supertype.injectMembers(object);
    }

}
