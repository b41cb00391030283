/*
 * Supplies the injected collaborators of an ArticleViewController through Dagger's runtime binding
 * API. attach asks the Linker for one binding per injected field, plus a members binding for
 * AbstractEntityViewController. getDependencies reports all of these bindings so the graph can
 * link and check them. injectMembers reads each binding, assigns the result to the controller's
 * package-private field, and then hands the same object to the supertype binding. attach must run
 * before injectMembers, because the binding fields stay null until then.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager;
import com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo.PeekabooManager;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ArticleViewController$$InjectAdapter extends Binding<ArticleViewController> implements MembersInjector<ArticleViewController> {
  private Binding<ViewControllerFactory> _controllerFactory;
  private Binding<MemoryManager> _memoryManager;
  private Binding<PurgeManager> _purgeManager;
  private Binding<PeekabooManager> _peekabooManager;
  private Binding<OperationFactory> _operationFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<AbstractEntityViewController> supertype;

  public ArticleViewController$$InjectAdapter() {
    // A null provide key together with the members/ key means this binding only fills the fields
    // of an instance built elsewhere. false marks it as not a singleton, and the controller class
    // is passed as the requiring type.
    super(null, "members/com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewController", false, ArticleViewController.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name. It is resolved with this adapter's class loader,
    // and ArticleViewController is named as the requester.
    _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.ViewControllerFactory", ArticleViewController.class, getClass().getClassLoader());
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.MemoryManager", ArticleViewController.class, getClass().getClassLoader());
    _purgeManager = (Binding<PurgeManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.purge.PurgeManager", ArticleViewController.class, getClass().getClassLoader());
    _peekabooManager = (Binding<PeekabooManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo.PeekabooManager", ArticleViewController.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", ArticleViewController.class, getClass().getClassLoader());
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", ArticleViewController.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", ArticleViewController.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents", ArticleViewController.class, getClass().getClassLoader());
    // The members/ key asks for field injection of the superclass. The two extra flags are passed
    // to Dagger's mustHaveInjections (false) and library (true) parameters, so a superclass
    // binding is accepted even if it declares no injectable fields.
    supertype = (Binding<AbstractEntityViewController>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.collectionview.controller.AbstractEntityViewController", ArticleViewController.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings, the supertype included, go into the members-injection set and none into
    // the get set, because this adapter never constructs the controller itself.
    injectMembersBindings.add(_controllerFactory);
    injectMembersBindings.add(_memoryManager);
    injectMembersBindings.add(_purgeManager);
    injectMembersBindings.add(_peekabooManager);
    injectMembersBindings.add(_operationFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ArticleViewController object) {
    // Each get() resolves the dependency from the graph. The target fields are package-private, so
    // this class in the same package can assign them directly.
    object._controllerFactory = _controllerFactory.get();
    object._memoryManager = _memoryManager.get();
    object._purgeManager = _purgeManager.get();
    object._peekabooManager = _peekabooManager.get();
    object._operationFactory = _operationFactory.get();
    object._networkUtils = _networkUtils.get();
    object._entitlementService = _entitlementService.get();
    object._collectionEvents = _collectionEvents.get();
    // Superclass fields are injected last, after the eight fields declared by
    // ArticleViewController.
    supertype.injectMembers(object);
  }

}
