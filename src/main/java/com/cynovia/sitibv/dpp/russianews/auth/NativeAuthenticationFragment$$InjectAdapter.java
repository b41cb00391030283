/*
 * Supplies the dependency-injection binding that fills the seven injected fields of
 * NativeAuthenticationFragment. The linker calls attach first, which looks up one binding per
 * dependency by its fully qualified type name. getDependencies then reports those seven bindings
 * as members-injection dependencies. get builds a new fragment and passes it to injectMembers,
 * which reads the current value from each binding. Both get and injectMembers depend on attach
 * having run, because the binding fields start out null.
 */
package com.cynovia.sitibv.dpp.russianews.auth;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A class used by Dagger to perform dependency injection upon the runtime construction of
 * a NativeAuthenticationFragment object.
 */
public final class NativeAuthenticationFragment$$InjectAdapter extends Binding<NativeAuthenticationFragment>
    implements MembersInjector<NativeAuthenticationFragment>, Provider<NativeAuthenticationFragment>
{
    private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
    private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<EntitlementService> _entitlementService;
    private Binding<SettingsService> _settingsService;

    public NativeAuthenticationFragment$$InjectAdapter()
    {
        // The first key is used when the fragment is requested as a value and the "members/" key
        // when only its fields are injected; false means it is not a singleton, so every get()
        // builds a new fragment.
        super("com.cynovia.sitibv.dpp.russianews.auth.NativeAuthenticationFragment",
                "members/com.cynovia.sitibv.dpp.russianews.auth.NativeAuthenticationFragment",
                false, NativeAuthenticationFragment.class);
    }

    /**
     * Get the dependencies of the NativeAuthenticationFragment object.
     * 
     * @param linker A reference to the linker
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        // Each lookup passes the fragment class as the requester, and this adapter's class loader
        // so that the linker can load the dependency's own adapter.
        _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.auth.AuthenticationHandlerFactory", NativeAuthenticationFragment.class,
            getClass().getClassLoader());
        _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.auth.AuthProgressDialogFactory", NativeAuthenticationFragment.class,
            getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", NativeAuthenticationFragment.class,
            getClass().getClassLoader());
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.utils.ExternalIntentHandler", NativeAuthenticationFragment.class,
            getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel", NativeAuthenticationFragment.class,
            getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", NativeAuthenticationFragment.class,
            getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding(
            "com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", NativeAuthenticationFragment.class,
            getClass().getClassLoader());
    }

    /**
     * Get the members injections necessary for a complete dependency injection of this
     * object.
     * 
     * @param getBindings The getBindings
     * @param injectMembersBindings The injectMembersBindings
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All seven bindings go into injectMembersBindings and none into getBindings, because the
        // fragment takes them as @Inject fields, not as constructor parameters.
        injectMembersBindings.add(_authenticationHandlerFactory);
        injectMembersBindings.add(_authProgressDialogFactory);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_externalIntentHandler);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_settingsService);
    }

    /**
     * Constructs a fully-injected NativeAuthenticationFragment object.
     */
    @Override
    public NativeAuthenticationFragment get()
    {
        // The fragment's no-argument constructor is used, and field injection follows right after
        // it.
        NativeAuthenticationFragment result = new NativeAuthenticationFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Take an existing NativeAuthenticationFragment object and inject all of its
     * indicated dependencies.
     *
     * @param object the NativeAuthenticationFragment object to inject
     */
    @Override
    public void injectMembers(NativeAuthenticationFragment object)
    {
        // Each assignment asks its binding for an instance, so whether an instance is shared or
        // new depends on how that dependency is bound, not on this adapter.
        object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
        object._authProgressDialogFactory = _authProgressDialogFactory.get();
        object._networkUtils = _networkUtils.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._authenticationModel = _authenticationModel.get();
        object._entitlementService = _entitlementService.get();
        object._settingsService = _settingsService.get();
    }
}
