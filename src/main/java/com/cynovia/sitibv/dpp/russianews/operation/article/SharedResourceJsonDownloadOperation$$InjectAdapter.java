package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<SharedResourceJsonDownloadOperation>} implementation which satisfies
 * Dagger's infrastructure requirements by copying injections into fields of
 * {@code SharedResourceJsonDownloadOperation} and its supertype.
 */
public final class SharedResourceJsonDownloadOperation$$InjectAdapter
    extends Binding<SharedResourceJsonDownloadOperation>
    implements MembersInjector<SharedResourceJsonDownloadOperation> {
  /**
   * Binding for the injected _entitlementService field. It is resolved in attach() and read in
   * injectMembers().
   */
  private Binding<EntitlementService> _entitlementService;
  private Binding<FileListDownloadOperation> supertype;

  public SharedResourceJsonDownloadOperation$$InjectAdapter() {
    // The null provide key means this binding only injects fields into an existing instance and
    // never creates one. NOT_SINGLETON means it is not shared.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourceJsonDownloadOperation", NOT_SINGLETON, SharedResourceJsonDownloadOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", SharedResourceJsonDownloadOperation.class, getClass().getClassLoader());
    // The false argument lets the supertype have no @Inject members of its own. The supertype
    // binding still runs after the class's own field.
    supertype = (Binding<FileListDownloadOperation>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.FileListDownloadOperation", SharedResourceJsonDownloadOperation.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code SharedResourceJsonDownloadOperation}.
   */
  @Override
  public void injectMembers(SharedResourceJsonDownloadOperation object) {
    object._entitlementService = _entitlementService.get();
    // The class's own field is filled first, then the supertype's fields.
    supertype.injectMembers(object);
  }

}
