/*
 * Dagger members-injection adapter for TestDpsDownloadTaskFragment. attach resolves the
 * ThreadUtils and DpsDownloadManager bindings from the linker, and injectMembers copies their
 * values into the fragment's two package-visible fields. get builds a fragment with its
 * no-argument constructor and then injects it, so attach must have run before either method is
 * called.
 */
package com.cynovia.sitibv.dpp.russianews.placeholder;

import com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager;
import com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Members-injection adapter for fields in {@link TestDpsDownloadTaskFragment} annotated with {@code @Inject}
 */
public final class TestDpsDownloadTaskFragment$$InjectAdapter extends Binding<TestDpsDownloadTaskFragment> implements MembersInjector<TestDpsDownloadTaskFragment>, Provider<TestDpsDownloadTaskFragment> {

    @SuppressWarnings("rawtypes")
    private Binding<DpsDownloadManager> _downloadManager;
    @SuppressWarnings("rawtypes")
    private Binding<ThreadUtils> _threadUtils;

    public TestDpsDownloadTaskFragment$$InjectAdapter() {
        // The arguments are the provide key, the members key, false for a non-singleton binding,
        // and the class that requires it.
        super("com.cynovia.sitibv.dpp.russianews.placeholder.TestDpsDownloadTaskFragment", "members/com.cynovia.sitibv.dpp.russianews.placeholder.TestDpsDownloadTaskFragment", false, TestDpsDownloadTaskFragment.class);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void attach(Linker linker) {
        // Bindings are looked up by fully qualified class name, with the fragment class recorded
        // as the requester.
        _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.ThreadUtils", TestDpsDownloadTaskFragment.class, getClass().getClassLoader());
        _downloadManager = (Binding<DpsDownloadManager>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.downloadmanager.DpsDownloadManager", TestDpsDownloadTaskFragment.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both bindings are reported only as members-injection dependencies, since the fragment's
        // constructor takes no arguments.
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_downloadManager);
    }

    @Override
    public TestDpsDownloadTaskFragment get() {
        TestDpsDownloadTaskFragment result = new TestDpsDownloadTaskFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(TestDpsDownloadTaskFragment object) {
        object._threadUtils = _threadUtils.get();
        object._downloadManager = _downloadManager.get();
    }
}
