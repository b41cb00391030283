/*
 * Supplies PreflightModel instances to Dagger and fills the seven injected fields of an existing
 * instance. The linker first calls attach, which looks up one binding per field by the type's
 * fully qualified name. getDependencies then reports those bindings so the graph can link them.
 * get and injectMembers can only work after attach, because the binding fields stay null until
 * then. The third constructor argument marks the binding as a singleton, which matches the
 * annotation on PreflightModel.
 */
package com.cynovia.sitibv.dpp.russianews.preflightview;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager;
import com.cynovia.sitibv.dpp.russianews.utils.AmasParser;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger adapter that provides PreflightModel and injects its instance members.
 */
public final class PreflightModel$$InjectAdapter extends Binding<PreflightModel> implements Provider<PreflightModel>, MembersInjector<PreflightModel> {
    private Binding<BackgroundExecutor> _executor;
    private Binding<HttpUtils> _httpUtils;
    private Binding<AmasParser> _amasParser;
    private Binding<SettingsService> _settingsService;
    private Binding<EntityFactory> _entityFactory;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<PreferencesService> _preferencesService;

    public PreflightModel$$InjectAdapter() {
        // The plain key answers requests for an instance, and the "members/" key answers requests
        // to inject an existing object; the class argument names what requires these bindings.
        super("com.cynovia.sitibv.dpp.russianews.preflightview.PreflightModel", "members/com.cynovia.sitibv.dpp.russianews.preflightview.PreflightModel", true, PreflightModel.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Every key is the plain fully qualified type name with no qualifier, and each lookup uses
        // this adapter's class loader.
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", PreflightModel.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils", PreflightModel.class, getClass().getClassLoader());
        _amasParser = (Binding<AmasParser>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.AmasParser", PreflightModel.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", PreflightModel.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", PreflightModel.class, getClass().getClassLoader());
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.persistence.PersistenceManager", PreflightModel.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", PreflightModel.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All seven go into injectMembersBindings and none into getBindings, because
        // PreflightModel is built with its no-argument constructor and only its fields need these
        // values.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_amasParser);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_preferencesService);
    }

    @Override
    public PreflightModel get() {
        // PreflightModel's own constructor also injects itself through the application graph, so
        // an instance made here has its fields set in the constructor and then again by the call
        // below.
        PreflightModel result = new PreflightModel();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(PreflightModel object) {
        // The fields are written directly, which is why they are package-private in
        // PreflightModel; the order of these assignments carries no meaning, since none of them
        // reads another.
        object._executor = _executor.get();
        object._httpUtils = _httpUtils.get();
        object._amasParser = _amasParser.get();
        object._settingsService = _settingsService.get();
        object._entityFactory = _entityFactory.get();
        object._persistenceManager = _persistenceManager.get();
        object._preferencesService = _preferencesService.get();
    }
}
