/*
 * Members-injection binding for ArticleSharedResourcesDownloadOperationList under Dagger. attach
 * looks up the bindings for OperationFactory and for OperationList's members. injectMembers then
 * writes the factory into the package-private field and runs OperationList's own injection. attach
 * must run before injectMembers, because both bindings stay null until then.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleSharedResourcesDownloadOperationList$$InjectAdapter extends Binding<ArticleSharedResourcesDownloadOperationList> implements MembersInjector<ArticleSharedResourcesDownloadOperationList> {
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationList> supertype;

  public ArticleSharedResourcesDownloadOperationList$$InjectAdapter() {
    // A null provide key with only a members key means this binding injects fields into existing
    // instances and never constructs one.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.ArticleSharedResourcesDownloadOperationList", false, ArticleSharedResourcesDownloadOperationList.class);
  }

  @Override
  public void attach(Linker linker) {
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", ArticleSharedResourcesDownloadOperationList.class, getClass().getClassLoader());
    // Requesting OperationList by its members key lets the superclass's injected fields be filled
    // for the same object.
    supertype = (Binding<OperationList>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.OperationList", ArticleSharedResourcesDownloadOperationList.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the members set; getBindings stays empty because no constructor values are
    // injected.
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleSharedResourcesDownloadOperationList object) {
    object._operationFactory = _operationFactory.get();
    // The subclass field is set first, then superclass members.
    supertype.injectMembers(object);
  }

}
