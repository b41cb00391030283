package com.cynovia.sitibv.dpp.russianews.operation.article;

import com.cynovia.sitibv.dpp.russianews.operation.OperationBucket;
import com.cynovia.sitibv.dpp.russianews.operation.OperationFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger Adapter for the {@code ArticleDownloadAndParseOperationBucket} class that deals
 * only with field injection of the dependencies required by the class itself
 * and those in the classes in its super hierarchy.
 */
public final class ArticleDownloadAndParseOperationBucket$$InjectAdapter extends Binding<ArticleDownloadAndParseOperationBucket> implements MembersInjector<ArticleDownloadAndParseOperationBucket> {
    private Binding<OperationFactory> _operationFactory;
    private Binding<OperationBucket> supertype;

    public ArticleDownloadAndParseOperationBucket$$InjectAdapter() {
        // A members-only binding: the bucket is constructed with its arguments elsewhere, and this
        // adapter fills only its @Inject fields.
        super(null, "members/com.cynovia.sitibv.dpp.russianews.operation.article.ArticleDownloadAndParseOperationBucket", false, ArticleDownloadAndParseOperationBucket.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cynovia.sitibv.dpp.russianews.operation.OperationFactory", ArticleDownloadAndParseOperationBucket.class, getClass().getClassLoader());
        // Requested as a members binding of OperationBucket so inherited injected fields are
        // filled in too.
        supertype = (Binding<OperationBucket>) linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.operation.OperationBucket", ArticleDownloadAndParseOperationBucket.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Returns the binding's dependencies. The dependencies must be retrieved using
     * {@link Linker#requestBinding} in {@link #attach}.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Both are members-injection dependencies, not constructor provisions.
        injectMembersBindings.add(_operationFactory);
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
    public void injectMembers(ArticleDownloadAndParseOperationBucket object) {
        // _operationFactory must be set before getItems' items submit operations. Superclass
        // fields are injected after it.
        object._operationFactory = _operationFactory.get();
        supertype.injectMembers(object);
    }

}
