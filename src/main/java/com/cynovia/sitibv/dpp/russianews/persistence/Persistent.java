package com.cynovia.sitibv.dpp.russianews.persistence;

/**
 * An object kept in the database. {@link ModelObjectCache} injects a newly cached instance from the
 * application graph and then calls postConstruct, if shouldPostConstruct says it has not run yet.
 */
public interface Persistent {

    /**
     * Finishes the construction of an instance once its dependencies are injected.
     */
    void postConstruct();

    /**
     * @return true while postConstruct still has to run for this instance.
     */
    boolean shouldPostConstruct();
}
