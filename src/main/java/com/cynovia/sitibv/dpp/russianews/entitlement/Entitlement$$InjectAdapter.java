/*
 * Dagger binding that creates Entitlement through its package-private no-argument constructor; it
 * is not a singleton and injects nothing, since the class's only injected field is static.
 */
package com.cynovia.sitibv.dpp.russianews.entitlement;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A binding representing constructor @Inject members to this class
 */
public final class Entitlement$$InjectAdapter extends Binding<Entitlement>
    implements Provider<Entitlement>
{

    public Entitlement$$InjectAdapter()
    {
        super("com.cynovia.sitibv.dpp.russianews.entitlement.Entitlement",
                "members/com.cynovia.sitibv.dpp.russianews.entitlement.Entitlement", false, Entitlement.class);
    }

    @Override
    public Entitlement get()
    {
        Entitlement result = new Entitlement();
        return result;
    }
}
