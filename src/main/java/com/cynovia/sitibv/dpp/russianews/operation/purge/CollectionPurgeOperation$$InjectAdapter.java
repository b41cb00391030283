package com.cynovia.sitibv.dpp.russianews.operation.purge;

import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Adapter for the injection of field {_fileUtils}
 */
public final class CollectionPurgeOperation$$InjectAdapter extends Binding<CollectionPurgeOperation> implements MembersInjector<CollectionPurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> supertype;

  public CollectionPurgeOperation$$InjectAdapter() {
    // The null provide key means this class is member-injected only and never constructed here;
    // false marks it non-singleton. The members key must match the linker's request.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.purge.CollectionPurgeOperation", false, CollectionPurgeOperation.class);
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
        "com.cynovia.sitibv.dpp.russianews.utils.FileUtils", CollectionPurgeOperation.class,
        getClass().getClassLoader());
    // Library binding that need not have injections, so linking succeeds even if the supertype has
    // no @Inject fields.
    supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding(
        "members/com.cynovia.sitibv.dpp.russianews.operation.purge.AbstractPurgeOperation", CollectionPurgeOperation.class,
        getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the set of all possible bindings requested by this type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Dagger does not support injection into private fields.
   */
  @Override
  public void injectMembers(CollectionPurgeOperation object) {
    // This class's own field is set first, then the supertype's members are injected.
    object._fileUtils = _fileUtils.get();
    supertype.injectMembers(object);
  }

}
