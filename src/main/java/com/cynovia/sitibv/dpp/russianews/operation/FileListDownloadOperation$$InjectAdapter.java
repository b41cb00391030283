/*
 * Fills the two injected fields of FileListDownloadOperation through Dagger. attach asks the
 * Linker for the PurgeManager and FileUtils bindings and for the Operation members binding.
 * getDependencies reports all three as member-injection dependencies. injectMembers copies the two
 * resolved instances into the object and then injects the superclass's fields. attach must run
 * before injectMembers, because the binding fields stay null until it does.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FileListDownloadOperation$$InjectAdapter extends Binding<FileListDownloadOperation> implements MembersInjector<FileListDownloadOperation> {
    private Binding<PurgeManager> _purgeManager;
    private Binding<FileUtils> _fileUtils;
    private Binding<Operation> operationBinding;

    public FileListDownloadOperation$$InjectAdapter() {
        // A null provide key with a members key means this binding only fills fields of an
        // existing object and never constructs one.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation", false, FileListDownloadOperation.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _purgeManager = (Binding<PurgeManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager", FileListDownloadOperation.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", FileListDownloadOperation.class, getClass().getClassLoader());
        operationBinding = (Binding<Operation>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.Operation", FileListDownloadOperation.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_purgeManager);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(operationBinding);
    }

    @Override
    public void injectMembers(FileListDownloadOperation object) {
        object._purgeManager = _purgeManager.get();
        object._fileUtils = _fileUtils.get();
        // The superclass fields are injected after this class's own two fields.
        operationBinding.injectMembers(object);
    }

}
