package com.cynovia.sitibv.dpp.russianews.operation.purge;

import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Adapter for the injection of field {_fileUtils}
 */
public final class SharedResourcePurgeOperation$$InjectAdapter extends Binding<SharedResourcePurgeOperation> implements MembersInjector<SharedResourcePurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> supertype;

  public SharedResourcePurgeOperation$$InjectAdapter() {
    // The null provide key means instances are only member-injected, never constructed, and not
    // held as singletons. The members key must match what the linker requests.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.purge.SharedResourcePurgeOperation", false, SharedResourcePurgeOperation.class);
  }

  /**
   * Called to query dependencies and to get notified when
   * dependencies are available.
   *
   * @param linker the linker used to request dependencies
   */
  @Override
  public void attach(Linker linker) {
    _fileUtils = (Binding<FileUtils>) linker.requestBinding(
        "com.cynovia.sitibv.dpp.russianews.utils.FileUtils", SharedResourcePurgeOperation.class,
        getClass().getClassLoader());
    // Library binding without required injections, so the supertype links even when it declares no
    // @Inject fields.
    supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding(
        "members/com.cynovia.sitibv.dpp.russianews.operation.purge.AbstractPurgeOperation", SharedResourcePurgeOperation.class,
        getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the set of all possible bindings requested by this type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_fileUtils);
    // Members set only, since this adapter provides no instances itself.
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Dagger does not support injection into private fields.
   */
  @Override
  public void injectMembers(SharedResourcePurgeOperation object) {
    object._fileUtils = _fileUtils.get();
    // This class's field first, then anything declared on AbstractPurgeOperation.
    supertype.injectMembers(object);
  }

}
