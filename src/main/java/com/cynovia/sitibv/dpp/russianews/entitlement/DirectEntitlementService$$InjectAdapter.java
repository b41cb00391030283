/*
 * Dagger binding that creates DirectEntitlementService and fills its five package-private fields.
 * attach resolves one binding per field type through the Linker, and getDependencies lists them
 * all as members-injection dependencies. get calls the no-argument constructor and then
 * injectMembers, which copies each binding's instance into the matching field. attach must run
 * before get or injectMembers, because the binding fields start out null.
 */
package com.cynovia.sitibv.dpp.russianews.entitlement;

import com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.HttpUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing @Inject members to this class
 */
public final class DirectEntitlementService$$InjectAdapter extends Binding<DirectEntitlementService>
    implements MembersInjector<DirectEntitlementService>, Provider<DirectEntitlementService>
{

    /**
     * Binding fields, each set in attach and read in injectMembers.
     */
    private Binding<HttpUtils> _httpUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<DirectEntitlementParser> _xmlParser;
    private Binding<AnalyticsTracker> _analyticsTracker;

    public DirectEntitlementService$$InjectAdapter()
    {
        super("com.cynovia.sitibv.dpp.russianews.entitlement.DirectEntitlementService",
                "members/com.cynovia.sitibv.dpp.russianews.entitlement.DirectEntitlementService", true,
                DirectEntitlementService.class);
    }

    @Override
    public void attach(Linker linker)
    {
        // Each request uses the adapter's own class loader and passes DirectEntitlementService as
        // the class that needs the dependency.
        _httpUtils =
                (Binding<HttpUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.HttpUtils",
                        DirectEntitlementService.class, getClass().getClassLoader());
        _settingsService =
                (Binding<SettingsService>) linker.requestBinding(
                        "com.cynovia.sitibv.dpp.russianews.configuration.SettingsService",
                        DirectEntitlementService.class, getClass().getClassLoader());
        _deviceUtils =
                (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils",
                        DirectEntitlementService.class, getClass().getClassLoader());
        // The parser's own binding is also marked singleton, so the service receives the one
        // shared parser instance.
        _xmlParser =
                (Binding<DirectEntitlementParser>) linker.requestBinding(
                        "com.cynovia.sitibv.dpp.russianews.entitlement.DirectEntitlementParser",
                        DirectEntitlementService.class, getClass().getClassLoader());
        _analyticsTracker =
                (Binding<AnalyticsTracker>) linker.requestBinding(
                        "com.cynovia.sitibv.dpp.russianews.analytics.AnalyticsTracker", DirectEntitlementService.class,
                        getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All five go in the members set; the provision set stays empty because the constructor
        // takes no arguments.
        injectMembersBindings.add(_httpUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_xmlParser);
        injectMembersBindings.add(_analyticsTracker);
    }

    @Override
    public DirectEntitlementService get()
    {
        DirectEntitlementService result = new DirectEntitlementService();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(DirectEntitlementService object)
    {
        // Each field is assigned from the linked binding's get(), so calling this before attach
        // fails with a NullPointerException on the first binding.
        object._httpUtils = _httpUtils.get();
        object._settingsService = _settingsService.get();
        object._deviceUtils = _deviceUtils.get();
        object._xmlParser = _xmlParser.get();
        object._analyticsTracker = _analyticsTracker.get();
    }
}
