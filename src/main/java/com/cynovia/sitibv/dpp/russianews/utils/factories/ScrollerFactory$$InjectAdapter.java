/*
 * Provides ScrollerFactory instances to Dagger. The superclass receives the class's provide key
 * and its members key, and get() builds the object through the no-argument constructor, because
 * the class has no injected fields.
 */
package com.cynovia.sitibv.dpp.russianews.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * ScrollerFactory adapter for the ScrollerFactory class.
 */
public final class ScrollerFactory$$InjectAdapter extends Binding<ScrollerFactory> implements Provider<ScrollerFactory> {

    /**
     * The true argument marks the binding as a singleton, so the graph keeps one instance.
     */
    public ScrollerFactory$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.utils.factories.ScrollerFactory", "members/com.cynovia.sitibv.dpp.russianews.utils.factories.ScrollerFactory", true, ScrollerFactory.class);
    }

    @Override
    public ScrollerFactory get() {
        ScrollerFactory result =
                new ScrollerFactory();
        return result;
    }
}
