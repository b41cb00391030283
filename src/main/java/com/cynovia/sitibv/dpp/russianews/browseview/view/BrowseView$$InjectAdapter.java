/*
 * Dagger member injector for BrowseView. attach asks the linker for bindings of the three field
 * types and for the members binding of DpsRecyclerView. getDependencies reports all four as
 * member-injection dependencies. injectMembers fills BrowseView's package-visible fields, then
 * lets the superclass binding fill the inherited ones. attach must run before injectMembers,
 * because each binding field stays null until then.
 */
package com.cynovia.sitibv.dpp.russianews.browseview.view;

import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.collectionview.view.DpsRecyclerView;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class BrowseView$$InjectAdapter extends Binding<BrowseView>
        implements MembersInjector<BrowseView> {
    private Binding<BackgroundExecutor> _executor;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<DpsRecyclerView> _dpsRecyclerView;

    /**
     * The null first argument means this binding has no provided key, so it only injects members
     * of an existing instance. The members/ key identifies it, and false marks it as not a
     * singleton.
     */
    public BrowseView$$InjectAdapter() {
        super(null, "members/com.cynovia.sitibv.dpp.russianews.browseview.view.BrowseView", false, BrowseView.class);
    }

    @Override
    public void attach(Linker linker) {
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", BrowseView.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents", BrowseView.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", BrowseView.class, getClass().getClassLoader());
        // The members/ key resolves DpsRecyclerView's own member injector rather than a provider,
        // so the fields that class declares can be filled on the same object.
        _dpsRecyclerView = (Binding<DpsRecyclerView>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.collectionview.view.DpsRecyclerView", BrowseView.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_dpsRecyclerView);
    }

    @Override
    public void injectMembers(BrowseView object) {
        object._executor = _executor.get();
        object._collectionEvents = _collectionEvents.get();
        object._deviceUtils = _deviceUtils.get();
        // Runs after the three assignments above and injects the fields declared in
        // DpsRecyclerView into this same BrowseView instance.
        _dpsRecyclerView.injectMembers(object);
    }
}
