/*
 * Dagger binding for BackdoorUtils with no dependencies; get() calls the empty constructor, and
 * the true flag marks the binding as a singleton.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BackdoorUtils$$InjectAdapter extends Binding<BackdoorUtils> implements Provider<BackdoorUtils> {

    public BackdoorUtils$$InjectAdapter() {
        super("com.cytaza.android2.utils.BackdoorUtils", "members/com.cytaza.android2.utils.BackdoorUtils", true, BackdoorUtils.class);
    }

    @Override
    public BackdoorUtils get() {
        BackdoorUtils result = new BackdoorUtils();
        return result;
    }
}
