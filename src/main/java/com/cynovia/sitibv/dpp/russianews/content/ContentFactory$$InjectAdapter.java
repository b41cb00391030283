/*
 * Supplies ContentFactory instances to Dagger's object graph: attach resolves the bindings for the
 * two injected fields, getDependencies reports them as member-injection dependencies, and get
 * builds an instance with the no-argument constructor and then fills its fields through
 * injectMembers. attach must run before get or injectMembers, since both read the bindings it
 * sets.
 */
package com.cynovia.sitibv.dpp.russianews.content;

import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for the {@link ContentFactory} type.
 */
public final class ContentFactory$$InjectAdapter
    extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory>
{

    private Binding<RendererFactory> _rendererFactory;
    private Binding<SignalFactory> _signalFactory;


    public ContentFactory$$InjectAdapter()
    {
        // The first two strings are the provide key and the members key; true marks the binding as
        // a singleton, matching the Singleton annotation on ContentFactory.
        super("com.cynovia.sitibv.dpp.russianews.content.ContentFactory",
            "members/com.cynovia.sitibv.dpp.russianews.content.ContentFactory", true,
            ContentFactory.class);
    }


    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.content.RendererFactory",
            ContentFactory.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.signal.SignalFactory", ContentFactory.class, getClass()
                .getClassLoader());
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Both go into the members set rather than the get set because they feed field injection,
        // not constructor arguments.
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_signalFactory);
    }


    @Override
    public ContentFactory get()
    {
        ContentFactory result = new ContentFactory();
        injectMembers(result);
        return result;
    }


    @Override
    public void injectMembers(ContentFactory object)
    {
        object._rendererFactory = _rendererFactory.get();
        object._signalFactory = _signalFactory.get();
    }

}
