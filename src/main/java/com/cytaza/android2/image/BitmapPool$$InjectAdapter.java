/*
 * Supplies BitmapPool instances to the Dagger object graph: attach resolves bindings for
 * DeviceUtils and BitmapUtils through the linker, getDependencies reports them as
 * members-injection dependencies, and get or injectMembers copies their provided values into the
 * pool's fields. attach must run before get or injectMembers, because both read the two binding
 * fields it sets.
 */
package com.cytaza.android2.image;

import com.cytaza.android2.utils.BitmapUtils;
import com.cytaza.android2.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injects the _bitmapUtils and _deviceUtils fields of <code>BitmapPool</code>.
 *
 */
public final class BitmapPool$$InjectAdapter extends Binding<BitmapPool>  implements MembersInjector<BitmapPool>, Provider<BitmapPool> {

    private Binding<DeviceUtils> _deviceUtils;
    private Binding<BitmapUtils> _bitmapUtils;


    public BitmapPool$$InjectAdapter()
    {
        // Registers the provide key and the members/ key for BitmapPool, and the true flag marks
        // the binding as a singleton.
        super("com.cytaza.android2.image.BitmapPool", "members/com.cytaza.android2.image.BitmapPool",
                true, BitmapPool.class);
    }


    @Override
    public void attach(Linker linker)
    {
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding(
                "com.cytaza.android2.utils.DeviceUtils", BitmapPool.class, getClass().getClassLoader());
        _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding(
                "com.cytaza.android2.utils.BitmapUtils", BitmapPool.class, getClass().getClassLoader());
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_bitmapUtils);
    }


    @Override
    public BitmapPool get()
    {
        BitmapPool result = new BitmapPool();
        // The fields are filled after construction, from the bindings resolved in attach.
        injectMembers(result);
        return result;
    }


    @Override
    public void injectMembers(BitmapPool object)
    {
        object._deviceUtils = _deviceUtils.get();
        object._bitmapUtils = _bitmapUtils.get();
    }
}
