/*
 * Generated Dagger binding that supplies StorageSelectorFragment with four injected services.
 * attach resolves each service's binding through the linker by class name. getDependencies reports
 * them as member-injection dependencies only. get builds a new fragment and fills its fields
 * through injectMembers. attach must run before get or injectMembers.
 */
package com.cynovia.sitibv.dpp.russianews.library.settings;

import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.StorageUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dependency injection adapter class.
 */
public final class StorageSelectorFragment$$InjectAdapter extends Binding<StorageSelectorFragment> implements MembersInjector<StorageSelectorFragment>, Provider<StorageSelectorFragment> {

    /**
     * These bindings are null until attach runs and are read only in injectMembers.
     */
    private Binding<StorageUtils> _storageUtils;

    private Binding<FileUtils> _fileUtils;

    private Binding<BackgroundExecutor> _executor;

    private Binding<PreferencesService> _preferencesService;

    public StorageSelectorFragment$$InjectAdapter() {
        // The "members/" key serves field injection and the plain key serves get(); the false flag
        // means each get() builds a new instance.
        super("com.cynovia.sitibv.dpp.russianews.library.settings.StorageSelectorFragment", "members/com.cynovia.sitibv.dpp.russianews.library.settings.StorageSelectorFragment", false, StorageSelectorFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // StorageSelectorFragment.class is passed as the requester for linker error messages; each
        // cast assumes the linker binds exactly the named class.
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", StorageSelectorFragment.class, getClass().getClassLoader());
        _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.StorageUtils", StorageSelectorFragment.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", StorageSelectorFragment.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", StorageSelectorFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // getBindings stays empty because construction needs no arguments; all four services only
        // fill fields.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_preferencesService);
    }

    @Override
    public StorageSelectorFragment get() {
        // The fragment is built with its no-argument constructor, and injectMembers then assigns
        // each field from its binding.
        StorageSelectorFragment result = new StorageSelectorFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(StorageSelectorFragment object) {
        // These are direct writes to package-private fields, so the fragment must keep these
        // fields visible in this package.
        object._executor = _executor.get();
        object._storageUtils = _storageUtils.get();
        object._fileUtils = _fileUtils.get();
        object._preferencesService = _preferencesService.get();
    }

}
