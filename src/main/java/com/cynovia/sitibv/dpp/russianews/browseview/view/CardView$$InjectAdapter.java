/*
 * Supplies Dagger member injection for CardView. The constructor registers a members-only key.
 * attach asks the Linker for one binding per injected type, keyed by the type's fully qualified
 * name. getDependencies reports those eleven bindings to the graph, and injectMembers copies each
 * binding's get() result into the matching package-visible field of a CardView. attach must run
 * before the other two methods, because until then every binding field is null.
 */
package com.cynovia.sitibv.dpp.russianews.browseview.view;

import com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.BannerEvents;
import com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents;
import com.cynovia.sitibv.dpp.russianews.configuration.SettingsService;
import com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager;
import com.cynovia.sitibv.dpp.russianews.operation.prefetch.PrefetchManager;
import com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils;
import com.cynovia.sitibv.dpp.russianews.utils.FontUtils;
import com.cynovia.sitibv.dpp.russianews.utils.PreferencesService;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger binding that performs member injection on CardView.
 */
public final class CardView$$InjectAdapter extends Binding<CardView> implements MembersInjector<CardView> {

    /**
     * Each field holds the linked binding for the CardView field of the same name; all stay null
     * until attach assigns them.
     */
    private Binding<SettingsService> _settingsService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<BackgroundExecutor> _executor;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ArticleEvents> _articleEvents;
    private Binding<BannerEvents> _bannerEvents;
    private Binding<FontUtils> _fontUtils;
    private Binding<PrefetchManager> _prefetchManager;
    private Binding<ApplicationDownloadManager> _downloadManager;
    private Binding<DeviceUtils> _deviceUtils;

    public CardView$$InjectAdapter() {
        // A null provide key means this binding cannot create CardView instances and only fills
        // members of an existing one. The "members/" key names that role, false marks it as not a
        // singleton, and CardView.class is recorded as the requiring type.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.browseview.view.CardView", false, CardView.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // The unchecked casts are needed because requestBinding returns an untyped binding. The
        // key is the dependency's class name, and this adapter's class loader is passed so the
        // linker looks up that type's binding through the same loader.
        _settingsService = (Binding<SettingsService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.configuration.SettingsService", CardView.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.PreferencesService", CardView.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", CardView.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", CardView.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.CollectionEvents", CardView.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.ArticleEvents", CardView.class, getClass().getClassLoader());
        _bannerEvents = (Binding<BannerEvents>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.analytics.BannerEvents", CardView.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.FontUtils", CardView.class, getClass().getClassLoader());
        _prefetchManager = (Binding<PrefetchManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.prefetch.PrefetchManager", CardView.class, getClass().getClassLoader());
        _downloadManager = (Binding<ApplicationDownloadManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager", CardView.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.DeviceUtils", CardView.class, getClass().getClassLoader());
    }

    /**
     * The bindings go only into the members-injection set and none into getBindings, since this
     * adapter produces no instance of its own and only needs them for field assignment.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_articleEvents);
        injectMembersBindings.add(_bannerEvents);
        injectMembersBindings.add(_fontUtils);
        injectMembersBindings.add(_prefetchManager);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_deviceUtils);
    }

    /**
     * Runs when CardView's constructor calls inject(this) on the application graph. Each field
     * gets whatever its binding's get() returns, so every injected field is set before the rest of
     * that constructor runs.
     */
    @Override public void injectMembers(CardView object) {
        object._settingsService = _settingsService.get();
        object._preferencesService = _preferencesService.get();
        object._executor = _executor.get();
        object._threadUtils = _threadUtils.get();
        object._collectionEvents = _collectionEvents.get();
        object._articleEvents = _articleEvents.get();
        object._bannerEvents = _bannerEvents.get();
        object._fontUtils = _fontUtils.get();
        object._prefetchManager = _prefetchManager.get();
        object._downloadManager = _downloadManager.get();
        object._deviceUtils = _deviceUtils.get();
    }
}
