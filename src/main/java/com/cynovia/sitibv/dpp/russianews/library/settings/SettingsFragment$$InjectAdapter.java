/*
 * Generated Dagger binding that supplies SettingsFragment with its eight injected services. The
 * linker first calls attach to resolve one binding per service. It then calls getDependencies to
 * learn that all of them are member-injection dependencies only. After that, get or injectMembers
 * pulls a fresh value from each binding into the fragment's package-private fields. attach must
 * run before get or injectMembers, because the binding fields stay null until then.
 */
package com.cynovia.sitibv.dpp.russianews.library.settings;

import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.push.PushService;
import com.cynovia.sitibv.dpp.russianews.utils.AlertUtils;
import com.cynovia.sitibv.dpp.russianews.utils.BackdoorUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.StorageUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency injection adapter class.
 */
public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment> implements MembersInjector<SettingsFragment>, Provider<SettingsFragment> {

    /**
     * Each binding field is filled by attach and read by injectMembers; a call that comes before
     * attach hits a null binding.
     */
    private Binding<SettingsService> _settingsService;

    private Binding<StorageUtils> _storageUtils;

    private Binding<FileUtils> _fileUtils;

    private Binding<BackdoorUtils> _backdoorUtils;

    private Binding<AnalyticsTracker> _analyticsTracker;

    private Binding<DeviceUtils> _deviceUtils;

    private Binding<PushService> _pushService;

    private Binding<AlertUtils> _alertUtils;

    public SettingsFragment$$InjectAdapter() {
        // The first key serves get(), and the key with the "members/" prefix serves injectMembers.
        // The false flag marks the binding as non-singleton, so each get() returns a new fragment.
        super("com.cynovia.sitibv.dpp.russianews.library.settings.SettingsFragment", "members/com.cynovia.sitibv.dpp.russianews.library.settings.SettingsFragment", false, SettingsFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each key is the service's fully qualified class name, and SettingsFragment.class is
        // recorded as the requester for linker error reports. The unchecked cast relies on the
        // linker returning a binding for exactly that type.
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", SettingsFragment.class, getClass().getClassLoader());
        _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.StorageUtils", SettingsFragment.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", SettingsFragment.class, getClass().getClassLoader());
        _backdoorUtils = (Binding<BackdoorUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.BackdoorUtils", SettingsFragment.class, getClass().getClassLoader());
        _analyticsTracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", SettingsFragment.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", SettingsFragment.class, getClass().getClassLoader());
        _pushService = (Binding<PushService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.push.PushService", SettingsFragment.class, getClass().getClassLoader());
        _alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.AlertUtils", SettingsFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Nothing goes into getBindings, because the fragment's no-argument constructor needs no
        // injected arguments; every service is needed only to fill fields.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_backdoorUtils);
        injectMembersBindings.add(_analyticsTracker);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_pushService);
        injectMembersBindings.add(_alertUtils);
    }

    @Override
    public SettingsFragment get() {
        // The no-argument constructor runs first, and injectMembers then overwrites all eight
        // fields with values from the resolved bindings.
        SettingsFragment result = new SettingsFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SettingsFragment object) {
        // These are direct field writes, so SettingsFragment must keep these fields
        // package-private and in this package for the adapter to compile.
        object._settingsService = _settingsService.get();
        object._storageUtils = _storageUtils.get();
        object._fileUtils = _fileUtils.get();
        object._backdoorUtils = _backdoorUtils.get();
        object._analyticsTracker = _analyticsTracker.get();
        object._deviceUtils = _deviceUtils.get();
        object._pushService = _pushService.get();
        object._alertUtils = _alertUtils.get();
    }

}
