package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.operation.OperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<SharedResourcesDownloadOperationBucket>} implementation which satisfies
 * Dagger's infrastructure requirements by copying injections into fields of
 * {@code SharedResourcesDownloadOperationBucket} and its supertype.
 */
public final class SharedResourcesDownloadOperationBucket$$InjectAdapter
    extends Binding<SharedResourcesDownloadOperationBucket>
    implements MembersInjector<SharedResourcesDownloadOperationBucket> {
  /**
   * Binding for the injected _operationFactory field. It is resolved in attach() and read in
   * injectMembers().
   */
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> supertype;

  public SharedResourcesDownloadOperationBucket$$InjectAdapter() {
    // The null provide key means this binding only injects fields into an existing bucket and
    // never creates one. NOT_SINGLETON means it is not shared.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.SharedResourcesDownloadOperationBucket", NOT_SINGLETON, SharedResourcesDownloadOperationBucket.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader());
    // The false argument allows OperationBucket to have no @Inject members of its own.
    supertype = (Binding<OperationBucket>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.OperationBucket", SharedResourcesDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's member dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the dependencies of {@code SharedResourcesDownloadOperationBucket}.
   */
  @Override
  public void injectMembers(SharedResourcesDownloadOperationBucket object) {
    object._operationFactory = _operationFactory.get();
    // The class's own field is filled first, then the OperationBucket fields.
    supertype.injectMembers(object);
  }

}
