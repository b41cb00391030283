/*
 * Supplies Dagger's object graph with ApplicationDownloadManager instances. attach asks the linker
 * for bindings of the three constructor dependencies, getDependencies reports them so the graph
 * can link and check them, and get builds an instance from their current values. attach must run
 * before get, because the binding fields stay null until then.
 */
package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager;
import com.cynovia.sitibv.dpp.russianews.operation.prefetch.PrefetchManager;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationDownloadManager$$InjectAdapter extends Binding<ApplicationDownloadManager> implements Provider<ApplicationDownloadManager>
{
    private Binding<ThreadUtils> threadUtils;
    private Binding<PinManager> pinManager;
    private Binding<PrefetchManager> prefetchManager;

    public ApplicationDownloadManager$$InjectAdapter()
    {
        // The first key is the provides key and the second the members-injection key; the boolean
        // marks the binding as a singleton, matching the class's @Singleton annotation.
        super("com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager", "members/com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager", true, com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker)
    {
        // Each dependency is requested by its key, with ApplicationDownloadManager named as the
        // class that requires it and this adapter's class loader used to load it.
        threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager.class, getClass().getClassLoader());
        pinManager = (Binding<PinManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.pinning.PinManager", com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager.class, getClass().getClassLoader());
        prefetchManager = (Binding<PrefetchManager>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.prefetch.PrefetchManager", com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // All three bindings are constructor arguments, so they go into getBindings;
        // injectMembersBindings is left empty because no fields are injected.
        getBindings.add(threadUtils);
        getBindings.add(pinManager);
        getBindings.add(prefetchManager);
    }

    @Override
    public com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager get()
    {
        // Every call constructs a new object; a single shared instance depends on the singleton
        // flag passed in the constructor.
        com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager result = new com.cynovia.sitibv.dpp.russianews.operation.article.ApplicationDownloadManager(threadUtils.get(), pinManager.get(), prefetchManager.get());
        return result;
    }
}
