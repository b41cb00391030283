package com.cynovia.sitibv.dpp.russianews.collectionview.controller;

import com.cynovia.sitibv.dpp.russianews.content.ContentFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<HtmlArticleContentViewController>} implementation which allows Dagger
 * to inject dependencies into {@code HtmlArticleContentViewController} instances without the
 * expense of reflection.
 */
public final class HtmlArticleContentViewController$$InjectAdapter extends Binding<HtmlArticleContentViewController> implements
        MembersInjector<HtmlArticleContentViewController> {
    private Binding<ContentFactory> _contentFactory;
    private Binding<ArticleViewUtils> _articleViewUtils;
    /**
     * Binding for the members of AbstractArticleContentViewController, which this class inherits.
     */
    private Binding<AbstractArticleContentViewController> supertype;
    
    public HtmlArticleContentViewController$$InjectAdapter() {
        super(null, "members/com.cynovia.sitibv.dpp.russianews.collectionview.controller.HtmlArticleContentViewController", false, HtmlArticleContentViewController.class);
    }
    
    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _contentFactory = (Binding<ContentFactory>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.content.ContentFactory", HtmlArticleContentViewController.class, getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>)linker.requestBinding("com.cynovia.sitibv.dpp.russianews.collectionview.controller.ArticleViewUtils", HtmlArticleContentViewController.class, getClass().getClassLoader());
        // Requested by its members key, so it injects the parent class's fields into this instance
        // rather than creating one.
        supertype = (Binding<AbstractArticleContentViewController>)linker.requestBinding("members/com.cynovia.sitibv.dpp.russianews.collectionview.controller.AbstractArticleContentViewController", HtmlArticleContentViewController.class, getClass().getClassLoader(), false, true);
    }
    
    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_contentFactory);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(supertype);
    }
    
    /**
     * Injects any member fields on the given instance that are annotated with the @Inject
     * annotation, including those of the supertype.
     */
    @Override
    @SuppressWarnings({"FieldCanBeLocal", "SimplifiableIfStatement"})
    public void injectMembers(HtmlArticleContentViewController object) {
        // Direct assignment requires these fields to be visible within the package, not private.
        object._contentFactory = _contentFactory.get();
        object._articleViewUtils = _articleViewUtils.get();
        // The parent's injected fields are set after this class's own fields. Neither step reads
        // the other's fields here.
        supertype.injectMembers(object);
    }
}
