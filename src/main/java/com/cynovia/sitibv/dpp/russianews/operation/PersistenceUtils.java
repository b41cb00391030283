/*
 * Injectable singleton that holds no state and defines no methods.
 */
package com.cynovia.sitibv.dpp.russianews.operation;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceUtils {
    
    @Inject
    public PersistenceUtils( ) {

    }
}
