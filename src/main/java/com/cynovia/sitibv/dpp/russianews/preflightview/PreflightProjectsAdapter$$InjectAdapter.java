/*
 * Member injector that fills the four service fields of an existing PreflightProjectsAdapter
 * instance from the Dagger object graph. attach must run before injectMembers, because it resolves
 * the bindings that injectMembers later reads. getDependencies reports those same bindings to the
 * graph as field dependencies.
 */
package com.cynovia.sitibv.dpp.russianews.preflightview;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of dependencies for class {@code com.cynovia.sitibv.dpp.russianews.preflightview/PreflightProjectsAdapter}.
 */
public final class PreflightProjectsAdapter$$InjectAdapter extends Binding<PreflightProjectsAdapter> implements MembersInjector<PreflightProjectsAdapter> {

    private Binding<PreferencesService> _preferencesService;
    private Binding<SettingsService> _settingsService;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<DeviceUtils> _deviceUtils;

    public PreflightProjectsAdapter$$InjectAdapter()
    {
        // The null provide key means this binding cannot construct adapters and only injects
        // members of instances built elsewhere. The members key identifies it, and false marks it
        // as non-singleton.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.preflightview.PreflightProjectsAdapter", false, PreflightProjectsAdapter.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker)
    {
        // Each binding is looked up by the fully qualified type name. The adapter class is passed
        // as the requester so linking errors name it.
        _preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", PreflightProjectsAdapter.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", PreflightProjectsAdapter.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", PreflightProjectsAdapter.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", PreflightProjectsAdapter.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All four go in the members set, not the get set, because they are filled into fields
        // rather than constructor arguments.
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_deviceUtils);
    }

    @Override
    public void injectMembers(PreflightProjectsAdapter object)
    {
        // Each get() call asks the linked binding for an instance. The fields are package-private
        // so this same-package class can assign them.
        object._preferencesService = _preferencesService.get();
        object._settingsService = _settingsService.get();
        object._threadUtils = _threadUtils.get();
        object._deviceUtils = _deviceUtils.get();
    }

}
