/*
 * Supplies field injection for FilteredCollection through the Dagger binding API. attach looks up
 * two bindings through the Linker, and getDependencies reports both as members-injection
 * dependencies. injectMembers sets the DatabaseUtils field and then hands the object to the
 * Collection members binding, so the superclass fields are filled as well. attach must run before
 * injectMembers, because both binding fields stay null until then.
 */
package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injector for {@link FilteredCollection}; injects its own fields and then those of {@link Collection}.
 */
public final class FilteredCollection$$InjectAdapter
        extends Binding<FilteredCollection>
        implements MembersInjector<FilteredCollection> {

    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<Collection> collectionBinding;

    public FilteredCollection$$InjectAdapter() {
        // The provide key is null and only a members key is given, so this binding injects fields
        // into existing instances and never constructs them.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.model.FilteredCollection", false, FilteredCollection.class);
    }

    @Override
    public void attach(Linker linker) {
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils", FilteredCollection.class, getClass().getClassLoader());
        collectionBinding = (Binding<Collection>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.model.Collection", FilteredCollection.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(collectionBinding);
    }

    @Override
    public void injectMembers(FilteredCollection object) {
        object._databaseUtils = _databaseUtils.get();
        // The object's own field is set first; the superclass members binding then fills the
        // fields declared on Collection.
        collectionBinding.injectMembers(object);
    }
}
