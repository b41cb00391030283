package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for the {@code ArticleDownloadAndParseOperation} class that deals
 * only with field injection of the dependencies required by the class itself
 * and those in the classes in its super hierarchy.
 */
public final class ArticleDownloadAndParseOperation$$InjectAdapter extends Binding<ArticleDownloadAndParseOperation> implements MembersInjector<ArticleDownloadAndParseOperation> {
    private Binding<BackgroundExecutor> _executor;
    private Binding<AbstractArticleDownloadOperation> supertype;

    public ArticleDownloadAndParseOperation$$InjectAdapter() {
        // A members-only binding: the operation is built through its constructor elsewhere, and
        // this adapter fills only the @Inject fields.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.ArticleDownloadAndParseOperation", false, ArticleDownloadAndParseOperation.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.utils.concurrent.BackgroundExecutor", ArticleDownloadAndParseOperation.class, getClass().getClassLoader());
        // Requested as a members binding of the superclass so its injected fields are filled in as
        // well.
        supertype = (Binding<AbstractArticleDownloadOperation>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.article.AbstractArticleDownloadOperation", ArticleDownloadAndParseOperation.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Returns the binding's dependencies. The dependencies must be retrieved using
     * {@link Linker#requestBinding} in {@link #attach}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both are members-injection dependencies; nothing here is provided by construction.
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(supertype);
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * as well as any inherited {@code @Inject} annotated fields, and
     * specified dependencies.
     *
     * @param object An object to inject fields into.
     */
    @Override
    public void injectMembers(ArticleDownloadAndParseOperation object) {
        // _executor must be set before startDownloads runs, since scheduling the parse calls
        // execute on it. Superclass fields are injected after this class's field.
        object._executor = _executor.get();
        supertype.injectMembers(object);
    }

}
