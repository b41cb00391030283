/*
 * Dagger members-injection adapter that fills the injected fields of
 * PdfFitWidthArticleContentViewController and then those of its superclass. The linker calls
 * attach to resolve each dependency by key, getDependencies to learn them for graph validation,
 * and injectMembers to assign the instances. attach must run before injectMembers, because every
 * binding field stays null until then.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.content.ContentFactory;
import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;
import com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection info for PdfFitWidthArticleContentViewController.
 */
public final class PdfFitWidthArticleContentViewController$$InjectAdapter extends Binding<PdfFitWidthArticleContentViewController> implements MembersInjector<PdfFitWidthArticleContentViewController> {
  private Binding<ViewFactory> _viewFactory;
  private Binding<ContentFactory> _contentFactory;
  private Binding<MemoryManager> _memoryManager;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<AbstractArticleContentViewController> supertype;

  public PdfFitWidthArticleContentViewController$$InjectAdapter() {
    // The null provide key with a "members/" key registers this binding only to inject an existing
    // object, never to create one; false marks it as not a singleton.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.collectionview.controller.PdfFitWidthArticleContentViewController", false, PdfFitWidthArticleContentViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    _viewFactory = (Binding<ViewFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory", PdfFitWidthArticleContentViewController.class, getClass().getClassLoader());
    _contentFactory = (Binding<ContentFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.ContentFactory", PdfFitWidthArticleContentViewController.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.MemoryManager", PdfFitWidthArticleContentViewController.class, getClass().getClassLoader());
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.BitmapUtils", PdfFitWidthArticleContentViewController.class, getClass().getClassLoader());
    // The superclass is looked up by its members key with mustHaveInjections false, so a
    // superclass with no injected fields still links.
    supertype = (Binding<AbstractArticleContentViewController>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.collectionview.controller.AbstractArticleContentViewController", PdfFitWidthArticleContentViewController.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into the members set and none into getBindings, since this adapter never
    // constructs the controller.
    injectMembersBindings.add(_viewFactory);
    injectMembersBindings.add(_contentFactory);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_bitmapUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(PdfFitWidthArticleContentViewController object) {
    // These direct assignments require the controller's fields to be non-private and in this
    // package.
    object._viewFactory = _viewFactory.get();
    object._contentFactory = _contentFactory.get();
    object._memoryManager = _memoryManager.get();
    object._bitmapUtils = _bitmapUtils.get();
    // Superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
