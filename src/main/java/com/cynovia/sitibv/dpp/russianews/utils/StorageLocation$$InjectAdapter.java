/*
 * Dagger members injector for StorageLocation, which the StorageLocation constructors request
 * through the application graph. attach looks up the StorageUtils and FileUtils bindings.
 * injectMembers copies their values into the object's package-private fields.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class StorageLocation$$InjectAdapter extends Binding<StorageLocation> implements MembersInjector<StorageLocation> {
  private Binding<StorageUtils> _storageUtils;
  private Binding<FileUtils> _fileUtils;

  public StorageLocation$$InjectAdapter() {
    // The null provide key means this binding cannot create StorageLocation instances, only fill
    // in an existing one; StorageLocationFactory builds the instances with new.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.utils.StorageLocation", false, StorageLocation.class);
  }

  @Override
  public void attach(Linker linker) {
    _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.StorageUtils", StorageLocation.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FileUtils", StorageLocation.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_storageUtils);
    injectMembersBindings.add(_fileUtils);
  }

  @Override
  public void injectMembers(StorageLocation object) {
    object._storageUtils = _storageUtils.get();
    object._fileUtils = _fileUtils.get();
  }

}
