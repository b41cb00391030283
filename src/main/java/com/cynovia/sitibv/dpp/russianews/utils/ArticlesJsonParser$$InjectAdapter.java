/*
 * Dagger binding for ArticlesJsonParser: attach resolves the JsonFactory binding, getDependencies
 * lists it as a members-injection dependency, and get runs the empty constructor and then sets the
 * field through injectMembers. The factory is only available after construction, so attach must
 * run before get.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import com.fasterxml.jackson.core.JsonFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter to inject instance to {@link ArticlesJsonParser}.
 */
public final class ArticlesJsonParser$$InjectAdapter extends Binding<ArticlesJsonParser> implements MembersInjector<ArticlesJsonParser>, Provider<ArticlesJsonParser> {
    private Binding<JsonFactory> _jsonFactory;

    public ArticlesJsonParser$$InjectAdapter()
    {
        // The provider key is the class name, the members key is the same name with the "members/"
        // prefix, and the true flag marks the binding as a singleton.
        super("com.cynovia.sitibv.dpp.russianews.utils.ArticlesJsonParser", "members/com.cynovia.sitibv.dpp.russianews.utils.ArticlesJsonParser", true, ArticlesJsonParser.class);
    }

    @Override
    public void attach(Linker linker)
    {
        _jsonFactory = (Binding<JsonFactory>) linker.requestBinding("com.fasterxml.jackson.core.JsonFactory", ArticlesJsonParser.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_jsonFactory);
    }

    @Override
    public ArticlesJsonParser get()
    {
        ArticlesJsonParser result = new ArticlesJsonParser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ArticlesJsonParser object)
    {
        object._jsonFactory = _jsonFactory.get();
    }
}
