package com.cynovia.sitibv.dpp.russianews.persistence;

import com.j256.ormlite.dao.ReferenceObjectCache;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * @brief Implementation of {@link com.j256.ormlite.dao.ObjectCache} which guarantees that all references to a {@link Persistent} will reference the same object
 * 
 */
@Singleton
public class ModelObjectCache extends ReferenceObjectCache
{
    /**
     * Used to inject each newly cached Persistent before its postConstruct call.
     */
    @Inject ObjectGraph applicationGraph;

    
    @Inject
    public ModelObjectCache()
    {
        // "true" makes the cache hold weak references
        super(true);
    } // public ModelObjectCache()
    
    @Override
    public <T, ID> void put(Class<T> clazz, ID id, T data)
    {
        // Identity check: putting the instance that is already cached does nothing, so its
        // postConstruct is not repeated.
        T obj = this.get(clazz, id);
        if(obj != data)
        {
            super.put(clazz, id, data);
            // Objects that are not Persistent, or whose shouldPostConstruct returns false, are
            // cached but never injected.
            if(data instanceof Persistent && ((Persistent)data).shouldPostConstruct())
            {
                // Inject dependencies into the newly cached object before its post-construction
                applicationGraph.inject(data);
                ((Persistent)data).postConstruct();
            }
        }
    } // public <T, ID> void put(Class<T> clazz, ID id, T data)
    
    /**
     * Puts element into cache silently, without posting construct call. On demand or simply due to the fact that they were requested and taken from cache
     * anyway
     */
    public <T, ID> void silentPut(Class<T> clazz, ID id, T data)
    {
        // Same identity check as put, but it never injects or calls postConstruct.
        T obj = this.get(clazz, id);
        if(obj != data)
        {
            super.put(clazz, id, data);
        } 
    } // public <T, ID> void silentPut(Class<T> clazz, ID id, T data)
} // public class ModelObjectCache extends ReferenceObjectCache
