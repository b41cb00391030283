package com.cynovia.sitibv.dpp.russianews.operation.purge;

import com.cynovia.sitibv.dpp.russianews.utils.FileUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger Adapter for the injection of field {_fileUtils}
 */
public final class ArticlePurgeOperation$$InjectAdapter extends Binding<ArticlePurgeOperation> implements MembersInjector<ArticlePurgeOperation> {
  private Binding<FileUtils> _fileUtils;
  private Binding<AbstractPurgeOperation> supertype;

  public ArticlePurgeOperation$$InjectAdapter() {
    // The null provide key means instances are only member-injected, never constructed; not a
    // singleton. The members key must match what the linker requests.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.purge.ArticlePurgeOperation", false, ArticlePurgeOperation.class);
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
        "com.cynovia.sitibv.dpp.russianews.utils.FileUtils", ArticlePurgeOperation.class,
        getClass().getClassLoader());
    // Requested as a library binding without required injections, so a supertype with no @Inject
    // fields still links.
    supertype = (Binding<AbstractPurgeOperation>) linker.requestBinding(
        "members/com.cynovia.sitibv.dpp.russianews.operation.purge.AbstractPurgeOperation", ArticlePurgeOperation.class,
        getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the set of all possible bindings requested by this type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the members set because this adapter provides no instances itself.
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Dagger does not support injection into private fields.
   */
  @Override
  public void injectMembers(ArticlePurgeOperation object) {
    object._fileUtils = _fileUtils.get();
    // Fills this class's field first, then any members declared on AbstractPurgeOperation.
    supertype.injectMembers(object);
  }

}
