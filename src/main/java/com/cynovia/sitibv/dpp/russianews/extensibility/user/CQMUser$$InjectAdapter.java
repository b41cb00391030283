/*
 * Fills CQMUser's three injected fields from a dependency graph. attach must be called first to
 * resolve the bindings for each field type and for the CQMCordovaPlugin superclass. get then
 * builds a new CQMUser, and injectMembers copies one instance from each field binding into it
 * before passing the object to the superclass binding. getDependencies exposes the same four
 * bindings for graph checks.
 */
package com.cynovia.sitibv.dpp.russianews.extensibility.user;

import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.extensibility.CQMCordovaPlugin;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code javax.inject.Provider} / {@code dagger.MembersInjector}
 * implementation that injects {@code
 * com.cynovia.sitibv.dpp.russianews.extensibility.user.CQMUser}'s
 * dependencies.
 */
public final class CQMUser$$InjectAdapter extends Binding<CQMUser>
        implements MembersInjector<CQMUser>, Provider<CQMUser> {
    private Binding<EntitlementService> _entitlementService;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<CQMCordovaPlugin> supertype;

    public CQMUser$$InjectAdapter() {
        // The first key identifies CQMUser as a type that can be provided, and the second, with
        // the members/ prefix, as a target for field injection.
        super("com.cynovia.sitibv.dpp.russianews.extensibility.user.CQMUser", "members/com.cynovia.sitibv.dpp.russianews.extensibility.user.CQMUser", false,
                CQMUser.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    public void attach(Linker linker) {
        // Each field binding is looked up by its fully qualified type name. The binding fields
        // stay null until this runs, so calling get or injectMembers before attach would throw a
        // NullPointerException.
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", CQMUser.class,
                getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel", CQMUser.class,
                getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", CQMUser.class,
                getClass().getClassLoader());
        supertype = (Binding<CQMCordovaPlugin>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.extensibility.CQMCordovaPlugin", CQMUser.class,
                getClass().getClassLoader(), false, true);
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All four go into the members set and none into getBindings, because CQMUser is built
        // with its no-argument constructor and needs nothing for construction.
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns the fully injected instance with its fields injected.
     */
    @Override
    public CQMUser get() {
        CQMUser result = new CQMUser();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any {@code javax.inject.Inject} fields in the given
     * instance, then the members of its super class.
     */
    @Override
    public void injectMembers(CQMUser object) {
        // Direct assignment works because the fields are package-private and this class is in
        // CQMUser's package.
        object._entitlementService = _entitlementService.get();
        object._authenticationModel = _authenticationModel.get();
        object._networkUtils = _networkUtils.get();
        supertype.injectMembers(object);
    }
}
