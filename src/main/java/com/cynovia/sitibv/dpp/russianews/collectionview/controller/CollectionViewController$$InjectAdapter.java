/*
 * Lets a dependency graph fill the sixteen injected fields of a CollectionViewController without
 * reflection. The graph first calls attach, which asks the Linker for one binding per dependency
 * by its fully qualified type key. It then calls getDependencies to learn the graph edges, and
 * later calls injectMembers to copy each binding's current instance into the matching controller
 * field. attach must have run before injectMembers; otherwise every binding field is still null
 * and the first get() throws a NullPointerException. This adapter fills only the controller's own
 * fields and does not chain to a supertype binding, unlike the HtmlArticleContentViewController
 * adapter.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel;
import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;
import com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager;
import com.cynovia.sitibv.dpp.russianews.content.MemoryManager;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager;
import com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo.PeekabooManager;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory;
import com.cynovia.sitibv.dpp.russianews.webview.DpsCordovaWebViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<CollectionViewController>} implementation which allows Dagger
 * to inject dependencies into {@code CollectionViewController} instances without the
 * expense of reflection.
 */
public final class CollectionViewController$$InjectAdapter extends Binding<CollectionViewController> implements
        MembersInjector<CollectionViewController> {
    /**
     * Each of these sixteen fields holds the linked binding for the controller field of the same
     * name. They stay null until attach runs, and only attach assigns them.
     */
    private Binding<BackgroundExecutor> _executor;
    private Binding<EntityFactory> _entityFactory;
    private Binding<ViewFactory> _viewFactory;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<MemoryManager> _memoryManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<PeekabooManager> _peekabooManager;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<EntitlementService> _entitlementService;
    private Binding<CollectionViewUtils> _collectionViewUtils;
    private Binding<ApplicationDownloadManager> _applicationDownloadManager;
    private Binding<AuthenticationModel> _authenticationModel;
    private Binding<DpsCordovaWebViewFactory> _webViewFactory;
    private Binding<PinManager> _pinManager;
    private Binding<OperationFactory> _operationFactory;
    
    /**
     * The null first argument gives this binding no provide key, so it cannot construct
     * controllers and only injects members of existing instances. The "members/" key identifies
     * it, and false marks it as not a singleton.
     */
    public CollectionViewController$$InjectAdapter() {
        super(null, "members/com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewController", false, CollectionViewController.class);
    }
    
    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Each key string must match exactly the key under which a module provides that type; a
        // mismatched key fails at link time rather than here. The unchecked cast is sound only
        // because each key names the same type as the field it fills. Passing this class's loader
        // lets the linker load the requested type, and CollectionViewController.class is reported
        // as the requester in link errors.
        _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", CollectionViewController.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", CollectionViewController.class, getClass().getClassLoader());
        _viewFactory = (Binding<ViewFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.factories.ViewFactory", CollectionViewController.class, getClass().getClassLoader());
        _controllerFactory = (Binding<ViewControllerFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.ViewControllerFactory", CollectionViewController.class, getClass().getClassLoader());
        _memoryManager = (Binding<MemoryManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.MemoryManager", CollectionViewController.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", CollectionViewController.class, getClass().getClassLoader());
        _mediaManager = (Binding<MediaPlaybackManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.MediaPlaybackManager", CollectionViewController.class, getClass().getClassLoader());
        _peekabooManager = (Binding<PeekabooManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.placeholder.peekaboo.PeekabooManager", CollectionViewController.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", CollectionViewController.class, getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", CollectionViewController.class, getClass().getClassLoader());
        // CollectionViewUtils and ViewControllerFactory share this adapter's package, so their
        // keys carry the controller package prefix.
        _collectionViewUtils = (Binding<CollectionViewUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.CollectionViewUtils", CollectionViewController.class, getClass().getClassLoader());
        _applicationDownloadManager = (Binding<ApplicationDownloadManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager", CollectionViewController.class, getClass().getClassLoader());
        _authenticationModel = (Binding<AuthenticationModel>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationModel", CollectionViewController.class, getClass().getClassLoader());
        _webViewFactory = (Binding<DpsCordovaWebViewFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.webview.DpsCordovaWebViewFactory", CollectionViewController.class, getClass().getClassLoader());
        _pinManager = (Binding<PinManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager", CollectionViewController.class, getClass().getClassLoader());
        _operationFactory = (Binding<OperationFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", CollectionViewController.class, getClass().getClassLoader());
    }
    
    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All sixteen bindings go into the members-injection set and none into getBindings. The
        // graph uses this set for cycle detection, so a field added to attach but not here would
        // be missing from that check.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_memoryManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_mediaManager);
        injectMembersBindings.add(_peekabooManager);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_collectionViewUtils);
        injectMembersBindings.add(_applicationDownloadManager);
        injectMembersBindings.add(_authenticationModel);
        injectMembersBindings.add(_webViewFactory);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_operationFactory);
    }
    
    /**
     * Injects any member fields on the given instance that are annotated with the @Inject
     * annotation.
     */
    @Override
    @SuppressWarnings({"FieldCanBeLocal", "SimplifiableIfStatement"})
    public void injectMembers(CollectionViewController object) {
        // Each get() asks the linked binding for an instance, so whether two controllers share an
        // instance depends on how that dependency is scoped in its module. The direct writes
        // require the controller's fields to be non-private and in this package. Any new injected
        // field needs a matching binding field, request in attach, entry in getDependencies and
        // assignment here, or it stays null.
        object._executor = _executor.get();
        object._entityFactory = _entityFactory.get();
        object._viewFactory = _viewFactory.get();
        object._controllerFactory = _controllerFactory.get();
        object._memoryManager = _memoryManager.get();
        object._threadUtils = _threadUtils.get();
        object._mediaManager = _mediaManager.get();
        object._peekabooManager = _peekabooManager.get();
        object._networkUtils = _networkUtils.get();
        object._entitlementService = _entitlementService.get();
        object._collectionViewUtils = _collectionViewUtils.get();
        object._applicationDownloadManager = _applicationDownloadManager.get();
        object._authenticationModel = _authenticationModel.get();
        object._webViewFactory = _webViewFactory.get();
        object._pinManager = _pinManager.get();
        object._operationFactory = _operationFactory.get();
    }
}
