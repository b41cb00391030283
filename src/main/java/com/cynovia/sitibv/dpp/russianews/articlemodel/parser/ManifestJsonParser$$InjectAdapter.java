/*
 * Dagger binding that builds ManifestJsonParser instances and fills their JsonFactory field. The
 * linker must call attach first to resolve the JsonFactory binding, because get and injectMembers
 * both read it. get calls the no-argument constructor and then injects the field. The factory is
 * reported as a members-injection dependency rather than a constructor one.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import com.fasterxml.jackson.core.JsonFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ManifestJsonParser$$InjectAdapter extends Binding<ManifestJsonParser> implements MembersInjector<ManifestJsonParser>,
    Provider<ManifestJsonParser>
{
    // Member Variable Declarations
    private Binding<JsonFactory> _jsonFactory;

    // Constructor(s)
    public ManifestJsonParser$$InjectAdapter()
    {
        super("com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ManifestJsonParser",
            "members/com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ManifestJsonParser", true, ManifestJsonParser.class);
    }

    // Public Method(s)
    @Override
    public void attach(Linker linker)
    {
        // Looks the factory up by its class-name key, and names ManifestJsonParser as the class
        // that requires it.
        this._jsonFactory = (Binding<JsonFactory>)
            linker.requestBinding("com.fasterxml.jackson.core.JsonFactory", ManifestJsonParser.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // The factory goes in the members set because it is assigned to a field after
        // construction, not passed to the constructor.
        injectMembersBindings.add(_jsonFactory);
    }

    @Override
    public ManifestJsonParser get()
    {
        ManifestJsonParser result = new ManifestJsonParser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ManifestJsonParser object)
    {
        object._jsonFactory = _jsonFactory.get();
    }
}
