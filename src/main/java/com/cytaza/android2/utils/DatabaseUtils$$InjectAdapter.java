/*
 * Dagger binding that supplies DatabaseUtils: the constructor registers its provide and members
 * keys with the singleton flag set, and get() builds an instance through the no-argument
 * constructor.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@code Binding<DatabaseUtils>} implementation which satisfies
 * injection requirements for {@code DatabaseUtils} instances.
 */
public final class DatabaseUtils$$InjectAdapter extends Binding<DatabaseUtils> implements Provider<DatabaseUtils> {

    public DatabaseUtils$$InjectAdapter() {
        super("com.cytaza.android2.utils.DatabaseUtils", "members/com.cytaza.android2.utils.DatabaseUtils", true, DatabaseUtils.class);
    }

    @Override
    public DatabaseUtils get() {
        DatabaseUtils result = new DatabaseUtils();
        return result;
    }
}
