/*
 * Dagger adapter that fills the six injected fields of DpsSystemWebView and then passes the same
 * object to the binding for its SystemWebView superclass. The linker first calls attach, which
 * resolves each dependency by its fully qualified type key and stores the resulting binding.
 * getDependencies then reports all seven bindings as members-injection dependencies, and
 * injectMembers reads each binding's value into the matching field. The binding fields are set
 * only in attach, so getDependencies or injectMembers called before linking would work on null
 * bindings.
 */
package com.cynovia.sitibv.dpp.russianews.webview;

import com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;
import com.cynovia.sitibv.dpp.russianews.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import org.apache.cordova.engine.SystemWebView;

/**
 * A {@code Binding<InjectionPoint>} implementation which injects
 * members in type {@code DpsSystemWebView}.
 */
public final class DpsSystemWebView$$InjectAdapter extends Binding<DpsSystemWebView>
        implements MembersInjector<DpsSystemWebView> {
    /* members to be injected */
    private Binding<SignalFactory> _signalFactory;
    private Binding<DpsGestureDetector> _centralGestureDetector;
    private Binding<BackgroundExecutor> _backgroundExecutor;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<WebViewUtils> _webViewUtils;

    /* other required bindings */
    private Binding<SystemWebView> supertype;

    /**
     * The provide key is null and the members key carries the members/ prefix, so this binding
     * only injects members of an existing instance; the false argument marks it as not a
     * singleton.
     */
    public DpsSystemWebView$$InjectAdapter() {
        super(null, "members/com.cynovia.sitibv.dpp.russianews.webview.DpsSystemWebView",
                false, DpsSystemWebView.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each request names DpsSystemWebView as the requiring class and uses the class loader
        // that loaded this adapter.
        _signalFactory = (Binding<SignalFactory>)
                linker.requestBinding(
                        "com.cynovia.sitibv.dpp.russianews.signal.SignalFactory",
                        DpsSystemWebView.class, DpsSystemWebView$$InjectAdapter.class.getClassLoader());

        _centralGestureDetector = (Binding<DpsGestureDetector>)
                linker.requestBinding(
                        "com.cynovia.sitibv.dpp.russianews.collectionview.gesture.DpsGestureDetector",
                        DpsSystemWebView.class, DpsSystemWebView$$InjectAdapter.class.getClassLoader());

        _backgroundExecutor = (Binding<BackgroundExecutor>)
                linker.requestBinding(
                        "com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor",
                        DpsSystemWebView.class, DpsSystemWebView$$InjectAdapter.class.getClassLoader());

        _networkUtils = (Binding<NetworkUtils>)
                linker.requestBinding(
                        "com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils",
                        DpsSystemWebView.class, DpsSystemWebView$$InjectAdapter.class.getClassLoader());

        _threadUtils = (Binding<ThreadUtils>)
                linker.requestBinding(
                        "com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils",
                        DpsSystemWebView.class, DpsSystemWebView$$InjectAdapter.class.getClassLoader());

        _webViewUtils = (Binding<WebViewUtils>)
                linker.requestBinding(
                        "com.cynovia.sitibv.dpp.russianews.web.WebViewUtils",
                        DpsSystemWebView.class, DpsSystemWebView$$InjectAdapter.class.getClassLoader());

        // The superclass is requested under its members/ key, so this binding injects
        // SystemWebView's own fields into an existing object rather than creating one.
        supertype = (Binding<SystemWebView>) linker.requestBinding(
                "members/org.apache.cordova.engine.SystemWebView", DpsSystemWebView.class,
                DpsSystemWebView$$InjectAdapter.class.getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All seven bindings go into the members set and none into the get set, because this
        // adapter never constructs an instance.
        injectMembersBindings.add(_signalFactory);
        injectMembersBindings.add(_centralGestureDetector);
        injectMembersBindings.add(_backgroundExecutor);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_webViewUtils);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(DpsSystemWebView object) {
        // Each get() call asks its binding for a value at the moment of injection.
        object._signalFactory = _signalFactory.get();
        object._centralGestureDetector = _centralGestureDetector.get();
        object._backgroundExecutor = _backgroundExecutor.get();
        object._networkUtils = _networkUtils.get();
        object._threadUtils = _threadUtils.get();
        object._webViewUtils = _webViewUtils.get();

        // The superclass binding runs last on the same object, so SystemWebView's injected members
        // are filled after this class's fields.
        supertype.injectMembers(object);
    }

}
