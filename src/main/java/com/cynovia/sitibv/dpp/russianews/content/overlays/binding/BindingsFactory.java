/*
 * A stateless singleton that builds OverlayActionTaskScheduler instances from an executor and a
 * concurrency limit.
 */
package com.cynovia.sitibv.dpp.russianews.content.overlays.binding;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BindingsFactory {

    @Inject
    public BindingsFactory() {
    }
    
    /**
     * Each call returns a new scheduler, and a limit below 1 makes it throw
     * IllegalArgumentException.
     */
    OverlayActionTaskScheduler getOverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks) {
        return new OverlayActionTaskScheduler(executor, maxSimultaneousTasks);
    }
}
