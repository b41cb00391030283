/*
 * Supplies UpgradeHelper instances to the Dagger object graph and fills their six injected fields.
 * The linker first calls attach, which looks up one binding per dependency by its fully qualified
 * class name. getDependencies then reports those bindings so the graph can check them. get and
 * injectMembers work only after attach, because both read the cached binding fields, which stay
 * null until then.
 */
package com.cynovia.sitibv.dpp.russianews.persistence;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.SharedPreferencesFactory;
import com.cynovia.sitibv.dpp.russianews.utils.StorageUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Serves as provider and as members injector, so it can build a new UpgradeHelper or fill one that
 * already exists.
 */
public final class UpgradeHelper$$InjectAdapter extends Binding<UpgradeHelper>
        implements Provider<UpgradeHelper>, MembersInjector<UpgradeHelper> {
    private Binding<SharedPreferencesFactory> _sharedPreferencesFactory;
    private Binding<EntitlementService> _entitlementService;
    private Binding<FileUtils> _fileUtils;
    private Binding<BackgroundExecutor> _backgroundExecutor;
    private Binding<StorageUtils> _storageUtils;
    private Binding<SettingsService> _settingsService;

    public UpgradeHelper$$InjectAdapter() {
        // The first key is used to provide the object and the "members/"-prefixed key to inject
        // into it; true marks the binding as a singleton, in line with the @Singleton annotation
        // on UpgradeHelper.
        super("com.cynovia.sitibv.dpp.russianews.persistence.UpgradeHelper", "members/com.cynovia.sitibv.dpp.russianews.persistence.UpgradeHelper", true,UpgradeHelper.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each request names UpgradeHelper.class as the requester; the casts are unchecked because
        // requestBinding hands back a wildcard binding.
        _sharedPreferencesFactory = (Binding<SharedPreferencesFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.SharedPreferencesFactory", UpgradeHelper.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", UpgradeHelper.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", UpgradeHelper.class, getClass().getClassLoader());
        _backgroundExecutor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", UpgradeHelper.class, getClass().getClassLoader());
        _storageUtils = (Binding<StorageUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.StorageUtils", UpgradeHelper.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", UpgradeHelper.class, getClass().getClassLoader());
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings,Set<Binding<?>> injectMembersBindings) {
        // All six go into the members set and none into getBindings, since the instance is built
        // with no constructor arguments.
        injectMembersBindings.add(_sharedPreferencesFactory);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_backgroundExecutor);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_settingsService);
    }

    @Override
    public UpgradeHelper get() {
        // Creation and injection are separate steps, so the fields are unset between new and
        // injectMembers.
        UpgradeHelper result = new UpgradeHelper();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(UpgradeHelper object) {
        object._sharedPreferencesFactory = _sharedPreferencesFactory.get();
        object._entitlementService = _entitlementService.get();
        object._fileUtils = _fileUtils.get();
        object._backgroundExecutor = _backgroundExecutor.get();
        object._storageUtils = _storageUtils.get();
        object._settingsService = _settingsService.get();
    }

}
