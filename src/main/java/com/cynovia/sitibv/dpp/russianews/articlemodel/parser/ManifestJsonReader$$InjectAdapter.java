/*
 * Dagger binding that creates ManifestJsonReader instances and injects their ManifestJsonParser
 * field. attach must run before get or injectMembers, because both dereference the parser binding
 * it resolves. get uses the no-argument constructor and then sets the field, which is why the
 * parser is listed as a members-injection dependency. The parser's own binding, defined with the
 * parser, supplies its JsonFactory in turn.
 */
package com.cynovia.sitibv.dpp.russianews.articlemodel.parser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ManifestJsonReader$$InjectAdapter extends Binding<ManifestJsonReader> implements MembersInjector<ManifestJsonReader>,
    Provider<ManifestJsonReader>
{
    // Member Variable Declarations
    private Binding<ManifestJsonParser> _manifestJsonParser;

    // Constructor(s)
    public ManifestJsonReader$$InjectAdapter()
    {
        super("com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ManifestJsonReader",
            "members/com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ManifestJsonReader", true, ManifestJsonReader.class);
    }

    // Public Method(s)
    @Override
    public void attach(Linker linker)
    {
        // The key is the parser's full class name, and ManifestJsonReader is recorded as the class
        // requiring it.
        this._manifestJsonParser = (Binding<ManifestJsonParser>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.articlemodel.parser.ManifestJsonParser", ManifestJsonReader.class, getClass()
                .getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Listed under members injection because the parser is set on a field after construction.
        injectMembersBindings.add(_manifestJsonParser);
    }

    @Override
    public ManifestJsonReader get()
    {
        // Creates the instance first and fills it second, so the parser field is null between
        // these two calls.
        ManifestJsonReader result = new ManifestJsonReader();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ManifestJsonReader object)
    {
        object._manifestJsonParser = _manifestJsonParser.get();
    }
}
