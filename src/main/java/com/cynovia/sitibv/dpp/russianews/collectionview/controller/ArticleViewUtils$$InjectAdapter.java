/*
 * Dagger binding adapter that builds ArticleViewUtils instances and fills their background
 * executor field. attach must run before get or injectMembers, because it resolves the executor
 * binding that both of them read. getDependencies reports that binding as a members-injection
 * dependency.
 */
package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This class is used by dagger as a binding adapter to process {@link Inject} members of the
 * {@link ArticleViewUtils} class.
 */
public final class ArticleViewUtils$$InjectAdapter extends Binding<ArticleViewUtils>
        implements MembersInjector<ArticleViewUtils>, Provider<ArticleViewUtils> {
    private Binding<BackgroundExecutor> _executor;

    public ArticleViewUtils$$InjectAdapter() {
        // The two keys are the provide key and the members key; true marks the binding as a
        // singleton.
        super("com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils",
                "members/com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils",
                true, ArticleViewUtils.class);
    }

    @Override
    public void attach(Linker linker) {
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
                "com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", ArticleViewUtils.class,
                getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_executor);
    }

    @Override
    public ArticleViewUtils get() {
        ArticleViewUtils result = new ArticleViewUtils();
        // Without this, _executor stays null and asynchronous entitlement refreshes would fail.
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ArticleViewUtils object) {
        // Direct assignment works because the field is package-private in the same package.
        object._executor = _executor.get();
    }

}
