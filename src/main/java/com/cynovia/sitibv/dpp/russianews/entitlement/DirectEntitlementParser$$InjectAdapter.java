/*
 * Dagger binding that creates DirectEntitlementParser as a singleton and injects it. The parser
 * declares no injected fields of its own, so attach only links the members binding of
 * BaseXmlParser and injectMembers delegates to it; get constructs the object first and then
 * injects it.
 */
package com.cynovia.sitibv.dpp.russianews.entitlement;

import com.cynovia.sitibv.dpp.russianews.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing @Inject members to this class
 */
public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser>
    implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser>
{

    private Binding<BaseXmlParser> supertype;

    public DirectEntitlementParser$$InjectAdapter()
    {
        super("com.cynovia.sitibv.dpp.russianews.entitlement.DirectEntitlementParser",
                "members/com.cynovia.sitibv.dpp.russianews.entitlement.DirectEntitlementParser", true,
                DirectEntitlementParser.class);
    }

    @Override
    public void attach(Linker linker)
    {
        // The trailing flags request the superclass members binding without requiring it to have
        // injections, so a superclass with none still links.
        supertype =
                (Binding<BaseXmlParser>) linker.requestBinding(
                        "members/com.cynovia.sitibv.dpp.russianews.utils.BaseXmlParser", DirectEntitlementParser.class,
                        getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Listed only as a members dependency, because the constructor takes no arguments.
        injectMembersBindings.add(supertype);
    }

    @Override
    public DirectEntitlementParser get()
    {
        DirectEntitlementParser result = new DirectEntitlementParser();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DirectEntitlementParser object)
    {
        supertype.injectMembers(object);
    }
}
