package com.cynovia.sitibv.dpp.russianews.operation;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * This code is generated using dagger-compiler.  Please do not edit!
 */
public final class VersionedEntityMimeTypes$$InjectAdapter extends Binding<VersionedEntityMimeTypes> implements Provider<VersionedEntityMimeTypes> {
  public VersionedEntityMimeTypes$$InjectAdapter() {
    super("com.cynovia.sitibv.dpp.russianews.operation.VersionedEntityMimeTypes", "members/com.cynovia.sitibv.dpp.russianews.operation.VersionedEntityMimeTypes", true, VersionedEntityMimeTypes.class);
  }

  @Override
  public VersionedEntityMimeTypes get() {
    VersionedEntityMimeTypes result = new VersionedEntityMimeTypes();
    return result;
  }
}
