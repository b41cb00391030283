/*
 * Members-injection binding for ArticleUpdateAndDownloadOperationList under Dagger. attach looks
 * up bindings for ArticleViewUtils, OperationFactory and OperationList's members. injectMembers
 * fills the two package-private fields and then runs the superclass injection on the same object.
 * attach must be called first; before that every binding field is null and injectMembers cannot
 * resolve anything.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleUpdateAndDownloadOperationList$$InjectAdapter extends Binding<ArticleUpdateAndDownloadOperationList> implements MembersInjector<ArticleUpdateAndDownloadOperationList> {
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<OperationFactory> _operationFactory;
  private Binding<OperationList> supertype;

  public ArticleUpdateAndDownloadOperationList$$InjectAdapter() {
    // The null provide key makes this a members-only binding; instances are built by their own
    // constructor, not here.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.ArticleUpdateAndDownloadOperationList", false, ArticleUpdateAndDownloadOperationList.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's type name, with this class named as the requester and this
    // adapter's class loader used for lookup.
    _articleViewUtils = (Binding<ArticleViewUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils", ArticleUpdateAndDownloadOperationList.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", ArticleUpdateAndDownloadOperationList.class, getClass().getClassLoader());
    supertype = (Binding<OperationList>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.OperationList", ArticleUpdateAndDownloadOperationList.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members-injection dependencies; no constructor bindings exist, so getBindings
    // is left empty.
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleUpdateAndDownloadOperationList object) {
    // Both subclass fields are set before the supertype binding fills OperationList's members.
    object._articleViewUtils = _articleViewUtils.get();
    object._operationFactory = _operationFactory.get();
    supertype.injectMembers(object);
  }

}
