package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.operation.OperationOwner;
import com.cynovia.sitibv.dpp.russianews.utils.ModificationKey;

import java.sql.SQLException;

/**
 * Implemented by entities that expose an id, a last access time and persistence, which is what
 * purging works from.
 */
public interface Purgeable extends OperationOwner {

    /**
     * @return local DB ID
     */
    String getId();
    
    /**
    * @return a long representing the last access time in Java format
    */
    long getLastAccessedTime();
    
    /**
     * Needs a ModificationKey to change the access time, as updateWith does.
     */
    void setLastAccessedTime(ModificationKey modificationKey, long lastAccessedTime);
    
    void persist() throws SQLException;

    /**
     * @return Local storage id
     * @see {@link Entity}
     */
    String getLocalStorageId();
    
}
