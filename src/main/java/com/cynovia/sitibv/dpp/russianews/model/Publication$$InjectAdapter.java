package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to construct instances relying on {@code @Inject} annotations. This
 * is used to construct members-injected types (like {@code Activity} types) and
 * non-Module types that have provisioning constructors or requestable fields.
 * This adapter acts like a binding from keys of the form {@code Foo} (i.e.
 * without an array or annotation) and like the {@link MembersInjector} for a
 * key of the form {@code members/Foo}.
 */
public final class Publication$$InjectAdapter extends Binding<Publication> implements MembersInjector<Publication>, Provider<Publication> {
    /**
     * Resolved in attach. The supertype binding fills the members declared on Entity.
     */
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<EntityFactory> _entityFactory;
    private Binding<Entity> supertype;

    /**
     * Registered under both the plain key and the members/ key; false marks it as not a singleton.
     */
    public Publication$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.model.Publication", "members/com.cynovia.sitibv.dpp.russianews.model.Publication", false, Publication.class);
    }

    @Override
    public void attach(Linker linker) {
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.EntityDeliveryServiceParser", Publication.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", Publication.class, getClass().getClassLoader());
        supertype = (Binding<Entity>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.model.Entity", Publication.class, getClass().getClassLoader(), /* mustHaveInjections = */ false, /* library = */ true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are members-injection dependencies; construction in get needs none of them.
        injectMembersBindings.add(_entityParser);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(supertype);
    }

    @Override
    public Publication get() {
        // Uses the no-arg constructor, so descriptor-derived fields keep their defaults.
        Publication result = new Publication();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(Publication object) {
        object._entityParser = _entityParser.get();
        object._entityFactory = _entityFactory.get();
        // Publication's own fields are set before Entity's members are injected.
        supertype.injectMembers(object);
    }

}
