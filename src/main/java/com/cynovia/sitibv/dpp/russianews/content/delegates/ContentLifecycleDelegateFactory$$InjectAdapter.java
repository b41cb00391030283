/*
 * Lets Dagger supply the shared ContentLifecycleDelegateFactory. The binding is registered under
 * the factory's provider and members keys and marked singleton, and get() just calls the
 * no-argument constructor because the factory takes no injected parameters or fields.
 */
package com.cynovia.sitibv.dpp.russianews.content.delegates;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * ContentLifecycleDelegateFactory$$InjectAdapter handles injection of ContentLifecycleDelegateFactory
 */

public final class ContentLifecycleDelegateFactory$$InjectAdapter extends Binding<ContentLifecycleDelegateFactory> implements Provider<ContentLifecycleDelegateFactory> {

    /**
     * Construct the injection adapter.
     */
    public ContentLifecycleDelegateFactory$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegateFactory", "members/com.cynovia.sitibv.dpp.russianews.content.delegates.ContentLifecycleDelegateFactory", true, ContentLifecycleDelegateFactory.class);
    }

    /**
     * Return the fully injected object.
     *
     * @return fully injected object.
     */
    @Override
    public ContentLifecycleDelegateFactory get() {
        // There are no members to inject, so the new instance is returned as is.
        ContentLifecycleDelegateFactory result = new ContentLifecycleDelegateFactory();
        return result;
    }
}
