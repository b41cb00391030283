package com.cynovia.sitibv.dpp.russianews.operation.collection;

import com.cynovia.sitibv.dpp.russianews.operation.OperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 *  Adapter for the fields defined in the
 *  com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionElementsDownloadOperationBucket class
 *
 *  @generated
 */
public final class CollectionElementsDownloadOperationBucket$$InjectAdapter extends Binding<CollectionElementsDownloadOperationBucket> implements MembersInjector<CollectionElementsDownloadOperationBucket> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationBucket> supertype;

  public CollectionElementsDownloadOperationBucket$$InjectAdapter() {
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.collection.CollectionElementsDownloadOperationBucket", false, CollectionElementsDownloadOperationBucket.class);
  }
  @Override public void attach(Linker linker) {
    this._operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader());
    supertype = (Binding<OperationBucket>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.OperationBucket", CollectionElementsDownloadOperationBucket.class, getClass().getClassLoader(), false, true);
  }
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }
  @Override public void injectMembers(CollectionElementsDownloadOperationBucket object) {
    object._operationFactory = _operationFactory.get();
    supertype.injectMembers(object);
  }
}
