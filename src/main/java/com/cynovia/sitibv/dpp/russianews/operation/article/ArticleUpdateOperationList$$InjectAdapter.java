/*
 * Dagger members injector for ArticleUpdateOperationList. attach must run first to resolve the
 * ArticleViewUtils binding and the OperationList members binding. getDependencies reports both so
 * the graph can validate them. injectMembers then fills the subclass field and hands the same
 * object to the superclass injector.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils;
import com.cynovia.sitibv.dpp.russianews.operation.OperationList;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleUpdateOperationList$$InjectAdapter extends Binding<ArticleUpdateOperationList> implements MembersInjector<ArticleUpdateOperationList> {
  private Binding<ArticleViewUtils> _articleViewUtils;
  private Binding<OperationList> supertype;

  public ArticleUpdateOperationList$$InjectAdapter() {
    // The null provide key means this binding only injects members of an existing instance and
    // never constructs one; false marks it as not a singleton.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.ArticleUpdateOperationList", false, ArticleUpdateOperationList.class);
  }

  @Override
  public void attach(Linker linker) {
    _articleViewUtils = (Binding<ArticleViewUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils", ArticleUpdateOperationList.class, getClass().getClassLoader());
    // The members key injects OperationList's own fields into the same instance; the trailing
    // false and true flags relax the checks Dagger applies to this requested binding.
    supertype = (Binding<OperationList>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.OperationList", ArticleUpdateOperationList.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go in the members set because neither is needed to construct the object, only
    // to populate it.
    injectMembersBindings.add(_articleViewUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleUpdateOperationList object) {
    object._articleViewUtils = _articleViewUtils.get();
    // Superclass fields are filled after the subclass field.
    supertype.injectMembers(object);
  }

}
