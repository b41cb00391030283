/*
 * Registers ApplicationModule's provider methods with a Dagger 1 object graph through hand-written
 * binding classes, with no reflection over those methods. The constructor copies the module's
 * @Module settings and turns the injects classes into lookup keys. getBindings then adds one
 * ProvidesBinding per provider method. Each binding is keyed by the fully qualified name of the
 * provided type and flagged as singleton or not, and its get calls straight through to the module
 * instance the graph passes in. Only the AuthenticationProvider binding has a dependency, and it
 * links that dependency before its first get.
 */
package com.cynovia.sitibv.dpp.russianews;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics;
import com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider;
import com.cynovia.sitibv.dpp.russianews.content.overlays.AnimatorSetFactory;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.fasterxml.jackson.core.JsonFactory;
import com.squareup.okhttp.OkHttpClient;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Keys;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

/**
 * Adapter for {@link ApplicationModule}. Dagger 1 loads a module only through its
 * $$ModuleAdapter. The injects and staticInjections lists are read from the module's @Module
 * annotation; each @Provides method has a binding below.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
    private static final Module MODULE = ApplicationModule.class.getAnnotation(Module.class);

    public ApplicationModule$$ModuleAdapter() {
        // All the settings come from the annotation, so editing the lists on ApplicationModule
        // needs no change here. Only the injects classes are converted, into string keys; the
        // other arrays and flags are passed as they are.
        super(ApplicationModule.class, injectableTypes(MODULE.injects()), MODULE.staticInjections(), MODULE.overrides(),
                MODULE.includes(), MODULE.complete(), MODULE.library());
    }

    /**
     * ObjectGraph.inject and get look classes up by their members key, interfaces by their key.
     */
    private static String[] injectableTypes(Class<?>[] injects) {
        // One key per class, in the same order; an empty injects list gives an empty array.
        String[] keys = new String[injects.length];
        for (int i = 0; i < injects.length; i++) {
            // A class is keyed by its members key so that the members injection of its @Inject
            // fields can be found. An interface has no members to inject, so it takes its plain
            // key. For example, Article is registered under its members key, not under its plain
            // type name.
            keys[i] = injects[i].isInterface() ? Keys.get(injects[i]) : Keys.getMembersKey(injects[i]);
        }
        return keys;
    }

    @Override
    public void getBindings(BindingsGroup bindings, final ApplicationModule module) {
        // The key must equal the key under which injection points request the type, or the binding
        // is never found. The boolean after the key mirrors @Singleton on the module method. It is
        // true here, so the graph calls provideContext once and caches the result.
        bindings.contributeProvidesBinding("android.content.Context",
                new ProvidesBinding<Context>("android.content.Context", true, MODULE_NAME, "provideContext") {
                    @Override
                    public Context get() {
                        return module.provideContext();
                    }
                });
        bindings.contributeProvidesBinding("android.app.Application",
                new ProvidesBinding<Application>("android.app.Application", true, MODULE_NAME, "provideApplication") {
                    @Override
                    public Application get() {
                        return module.provideApplication();
                    }
                });
        bindings.contributeProvidesBinding("com.cynovia.sitibv.dpp.russianews.MainApplication",
                new ProvidesBinding<MainApplication>("com.cynovia.sitibv.dpp.russianews.MainApplication", true, MODULE_NAME, "provideMainApplication") {
                    @Override
                    public MainApplication get() {
                        return module.provideMainApplication();
                    }
                });
        bindings.contributeProvidesBinding("android.content.res.Resources",
                new ProvidesBinding<Resources>("android.content.res.Resources", true, MODULE_NAME, "provideResources") {
                    @Override
                    public Resources get() {
                        return module.provideResources();
                    }
                });
        // false, so nothing is cached and every request for the graph calls provideObjectGraph
        // again.
        bindings.contributeProvidesBinding("dagger.ObjectGraph",
                new ProvidesBinding<ObjectGraph>("dagger.ObjectGraph", false, MODULE_NAME, "provideObjectGraph") {
                    @Override
                    public ObjectGraph get() {
                        return module.provideObjectGraph();
                    }
                });
        bindings.contributeProvidesBinding("com.squareup.okhttp.OkHttpClient",
                new ProvidesBinding<OkHttpClient>("com.squareup.okhttp.OkHttpClient", true, MODULE_NAME, "provideOkHttpClient") {
                    @Override
                    public OkHttpClient get() {
                        return module.provideOkHttpClient();
                    }
                });
        bindings.contributeProvidesBinding("com.fasterxml.jackson.core.JsonFactory",
                new ProvidesBinding<JsonFactory>("com.fasterxml.jackson.core.JsonFactory", true, MODULE_NAME, "provideJsonFactory") {
                    @Override
                    public JsonFactory get() {
                        return module.provideJsonFactory();
                    }
                });
        bindings.contributeProvidesBinding("com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics",
                new ProvidesBinding<ReferralMetrics>("com.cynovia.sitibv.dpp.russianews.analytics.metrics.ReferralMetrics", true, MODULE_NAME, "provideReferralMetrics") {
                    @Override
                    public ReferralMetrics get() {
                        return module.provideReferralMetrics();
                    }
                });
        bindings.contributeProvidesBinding("com.cynovia.sitibv.dpp.russianews.content.overlays.AnimatorSetFactory",
                new ProvidesBinding<AnimatorSetFactory>("com.cynovia.sitibv.dpp.russianews.content.overlays.AnimatorSetFactory", false, MODULE_NAME, "provideAnimatorSetFactory") {
                    @Override
                    public AnimatorSetFactory get() {
                        return module.provideAnimatorSetFactory();
                    }
                });
        // The only binding with a dependency. The graph runs attach while linking, before any get,
        // so _entitlementService is already set when get dereferences it.
        bindings.contributeProvidesBinding("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider",
                new ProvidesBinding<AuthenticationProvider>("com.cynovia.sitibv.dpp.russianews.auth.AuthenticationProvider", false, MODULE_NAME, "provideAuthenticationProvider") {
                    private Binding<EntitlementService> _entitlementService;

                    @Override
                    @SuppressWarnings("unchecked")
                    public void attach(Linker linker) {
                        // ApplicationModule is passed as the requester, so an error raised because
                        // no EntitlementService binding exists names this module.
                        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", ApplicationModule.class, getClass().getClassLoader());
                    }

                    @Override
                    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
                        // Reporting the dependency lets the graph check, while linking, that an
                        // EntitlementService can be provided.
                        getBindings.add(_entitlementService);
                    }

                    @Override
                    public AuthenticationProvider get() {
                        // Not cached, so each request asks the EntitlementService binding again
                        // and passes its result through.
                        return module.provideAuthenticationProvider(_entitlementService.get());
                    }
                });
    }

    /**
     * A compile-time constant, so it is inlined and already usable in getBindings, even though it
     * is declared after it.
     */
    private static final String MODULE_NAME = "com.cynovia.sitibv.dpp.russianews.ApplicationModule";
}
