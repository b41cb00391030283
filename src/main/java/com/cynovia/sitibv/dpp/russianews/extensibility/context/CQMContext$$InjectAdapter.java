/*
 * Builds and fills in CQMContext objects for the Dagger 1 object graph. It constructs the object
 * itself and sets its seven injected fields. attach must run first: it resolves one binding per
 * dependency through the Linker, plus a members-only binding for the CQMCordovaPlugin superclass.
 * getDependencies reports those bindings to the graph. get then creates the object, and
 * injectMembers copies a value from each binding into the object's fields before letting the
 * superclass binding inject its own fields.
 */
package com.cynovia.sitibv.dpp.russianews.extensibility.context;

import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService;
import com.cynovia.sitibv.dpp.russianews.extensibility.CQMCordovaPlugin;
import com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory;
import com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.cynovia.sitibv.dpp.russianews.extensibility.context.CQMContext}
 */
public final class CQMContext$$InjectAdapter extends Binding<CQMContext> implements MembersInjector<CQMContext>, Provider<CQMContext>
{
    /**
     * Binding fields stay null until attach runs, so any call to get or injectMembers before
     * linking would fail on the first field.
     */
    private Binding<SettingsService> _settingsService;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<EntityFactory> _entityFactory;
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<BackgroundExecutor> _executor;
    private Binding<EntitlementService> _entitlementService;
    /**
     * Resolved under the superclass's "members/" key, so it only injects the CQMCordovaPlugin
     * fields and never constructs an object.
     */
    private Binding<CQMCordovaPlugin> superBinding;

    /**
     * The arguments are the provide key, the members key, a false singleton flag, and the class
     * that requires the binding. With the flag false, every get call builds a new CQMContext.
     */
    public CQMContext$$InjectAdapter()
    {
        super("com.cynovia.sitibv.dpp.russianews.extensibility.context.CQMContext", "members/com.cynovia.sitibv.dpp.russianews.extensibility.context.CQMContext", false,
                CQMContext.class);
    }

    /**
     * Looks up each binding by the fully qualified type name, passing this class as the requester
     * and this adapter's class loader. The final request passes false and true, which marks the
     * superclass binding as not required to have injections and as library-provided.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker)
    {
        _settingsService = (Binding<SettingsService>) linker
                .requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", CQMContext.class, getClass().getClassLoader());
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.NetworkUtils", CQMContext.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", CQMContext.class, getClass().getClassLoader());
        _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.model.factory.EntityFactory", CQMContext.class,
                getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils", CQMContext.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", CQMContext.class,
                getClass().getClassLoader());
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.entitlement.EntitlementService", CQMContext.class,
                getClass().getClassLoader());
        superBinding = (Binding<CQMCordovaPlugin>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.extensibility.CQMCordovaPlugin", CQMContext.class,
                getClass().getClassLoader(), false, true);
    }

    /**
     * Every binding goes into the members-injection set and none into the get set, because they
     * all only fill fields.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_entityFactory);
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(superBinding);
    }

    /**
     * Uses the no-argument constructor and then injects, so the fields are only set once the
     * object exists.
     */
    @Override
    public CQMContext get()
    {
        CQMContext result = new CQMContext();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(CQMContext object)
    {
        object._settingsService = _settingsService.get();
        object._networkUtils = _networkUtils.get();
        object._deviceUtils = _deviceUtils.get();
        object._entityFactory = _entityFactory.get();
        object._databaseUtils = _databaseUtils.get();
        object._executor = _executor.get();
        object._entitlementService = _entitlementService.get();
        // Superclass fields are injected after this class's own fields.
        superBinding.injectMembers(object);
    }

}
