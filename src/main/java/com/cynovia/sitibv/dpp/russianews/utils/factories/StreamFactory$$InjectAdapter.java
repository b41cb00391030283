/*
 * Dagger binding for StreamFactory. It builds the object with the no-argument constructor,
 * declares no dependencies and has no attach step, because the class injects no fields.
 */
package com.cynovia.sitibv.dpp.russianews.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * StreamFactory adapter for the StreamFactory class.
 */
public final class StreamFactory$$InjectAdapter extends Binding<StreamFactory> implements Provider<StreamFactory> {

    public StreamFactory$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.utils.factories.StreamFactory", "members/com.cynovia.sitibv.dpp.russianews.utils.factories.StreamFactory", true, StreamFactory.class);
    }

    /**
     * Builds a new object on each call; reuse comes from the singleton flag passed to the
     * superclass.
     */
    @Override
    public StreamFactory get() {
        StreamFactory result =
                new StreamFactory();
        return result;
    }
}
