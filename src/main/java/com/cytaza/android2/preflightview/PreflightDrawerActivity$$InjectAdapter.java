/*
 * Supplies Dagger with a binding for PreflightDrawerActivity. attach asks the linker for bindings
 * of the two injected services, and for the members binding of the DpsActivity superclass.
 * getDependencies reports all three as members-injection dependencies. injectMembers copies the
 * service instances into the activity's fields and then hands the superclass fields to the
 * DpsActivity binding. get builds a fresh activity and runs the same injection, so attach must
 * have run before either get or injectMembers is called.
 */
package com.cytaza.android2.preflightview;

import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.DpsActivity;
import com.cytaza.android2.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A dagger.internal.Binding<PreflightDrawerActivity> implementation which injects dependencies into the
 * PreflightDrawerActivity's fields.
 */
public final class PreflightDrawerActivity$$InjectAdapter extends Binding<PreflightDrawerActivity>
        implements MembersInjector<PreflightDrawerActivity>, Provider<PreflightDrawerActivity> {
    private Binding<PreferencesService> _preferencesService;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<DpsActivity> _dpsActivity;


    public PreflightDrawerActivity$$InjectAdapter() {
        // The first key names the type as provided, and the second names it for members injection;
        // false marks the binding as not a singleton.
        super("com.cytaza.android2.preflightview.PreflightDrawerActivity", "members/com.cytaza.android2.preflightview.PreflightDrawerActivity", false,
                PreflightDrawerActivity.class);
    }


    @Override
    public void attach(Linker linker) {
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cytaza.android2.utils.PreferencesService", PreflightDrawerActivity.class,
                getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", PreflightDrawerActivity.class,
                getClass().getClassLoader());
        // The superclass is requested by its members/ key, so only its injectable fields are
        // filled and no DpsActivity instance is provided.
        _dpsActivity = (Binding<DpsActivity>) linker.requestBinding("members/com.cytaza.android2.utils.DpsActivity", PreflightDrawerActivity.class,
                getClass().getClassLoader(), false, true);
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The first set stays empty because the activity's constructor takes no injected arguments
        // and every dependency is a field.
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_dpsActivity);
    }


    @Override
    public PreflightDrawerActivity get() {
        PreflightDrawerActivity result = new PreflightDrawerActivity();
        injectMembers(result);
        return result;
    }


    @Override
    public void injectMembers(PreflightDrawerActivity object) {
        object._preferencesService = _preferencesService.get();
        object._deviceUtils = _deviceUtils.get();
        // Superclass fields are filled after this class's own two fields.
        _dpsActivity.injectMembers(object);
    }

}
