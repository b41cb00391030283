/*
 * Dagger binding for DatabaseUtils. The constructor registers the provider key, the members key
 * and the singleton flag, and get() creates each instance with the no-argument constructor.
 */
package com.cynovia.sitibv.dpp.russianews.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class DatabaseUtils$$InjectAdapter extends Binding<DatabaseUtils> implements Provider<DatabaseUtils> {

    public DatabaseUtils$$InjectAdapter() {
        super("com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils", "members/com.cynovia.sitibv.dpp.russianews.utils.DatabaseUtils", true, DatabaseUtils.class);
    }
    
    @Override
    public DatabaseUtils get() {
        DatabaseUtils result = new DatabaseUtils();
        return result;
    }
    
}
