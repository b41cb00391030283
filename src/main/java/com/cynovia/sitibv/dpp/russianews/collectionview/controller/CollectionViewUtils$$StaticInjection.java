package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * A {@code StaticInjection} implementation which satisfies Dagger's
 * infrastructure requirements, including:
 * <ul>
 * <li>Injecting static fields annotated with {@code @}{@link javax.inject.Inject}.
 * </ul>
 */
public final class CollectionViewUtils$$StaticInjection extends StaticInjection {
  private Binding<ArticleViewUtils> _articleViewUtils;

  public CollectionViewUtils$$StaticInjection() {
  }

  /**
   * Attaches the binding required to inject the static fields.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils", CollectionViewUtils.class, getClass().getClassLoader());
  }

  /**
   * Injects the static fields directly.
   */
  @Override public void inject() {
    CollectionViewUtils._articleViewUtils = _articleViewUtils.get();
  }
}
