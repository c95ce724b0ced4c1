/*
 * Gives Dagger a binding for PreflightLoginActivity that fills six injected fields and then the
 * DpsActivity superclass fields. attach resolves one binding per dependency through the linker by
 * fully qualified key. getDependencies declares all seven as members-injection dependencies so the
 * graph can link them. injectMembers pulls an instance from each binding into the matching
 * package-visible field. get creates a new activity and injects it the same way; attach must have
 * run before get or injectMembers.
 */
package com.cytaza.android2.preflightview;

import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.utils.BackdoorUtils;
import com.cytaza.android2.utils.DpsActivity;
import com.cytaza.android2.utils.ExternalIntentHandler;
import com.cytaza.android2.utils.PreferencesService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A dagger.internal.Binding<PreflightLoginActivity> implementation which injects dependencies into the
 * PreflightLoginActivity's fields.
 */
public final class PreflightLoginActivity$$InjectAdapter extends Binding<PreflightLoginActivity>
        implements MembersInjector<PreflightLoginActivity>, Provider<PreflightLoginActivity> {
    private Binding<PreferencesService> _preferenceService;
    private Binding<ExternalIntentHandler> _externalIntentHandler;
    private Binding<SettingsService> _settingsService;
    private Binding<BackdoorUtils> _backdoorUtils;
    private Binding<PreflightModel> _preflightModel;
    private Binding<PinManager> _pinManager;
    private Binding<DpsActivity> _dpsActivity;


    public PreflightLoginActivity$$InjectAdapter() {
        // The false flag marks this binding as not a singleton, so each get call builds a new
        // activity.
        super("com.cytaza.android2.preflightview.PreflightLoginActivity", "members/com.cytaza.android2.preflightview.PreflightLoginActivity", false,
                PreflightLoginActivity.class);
    }


    @Override
    public void attach(Linker linker) {
        _preferenceService = (Binding<PreferencesService>) linker.requestBinding("com.cytaza.android2.utils.PreferencesService", PreflightLoginActivity.class,
                getClass().getClassLoader());
        _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.cytaza.android2.utils.ExternalIntentHandler", PreflightLoginActivity.class,
                getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", PreflightLoginActivity.class,
                getClass().getClassLoader());
        _backdoorUtils = (Binding<BackdoorUtils>) linker.requestBinding("com.cytaza.android2.utils.BackdoorUtils", PreflightLoginActivity.class,
                getClass().getClassLoader());
        _preflightModel = (Binding<PreflightModel>) linker.requestBinding("com.cytaza.android2.preflightview.PreflightModel", PreflightLoginActivity.class,
                getClass().getClassLoader());
        _pinManager = (Binding<PinManager>) linker.requestBinding("com.cytaza.android2.collectionview.pinning.PinManager", PreflightLoginActivity.class,
                getClass().getClassLoader());
        // Requested by its members/ key, so only DpsActivity's injectable fields are resolved and
        // no DpsActivity instance is provided.
        _dpsActivity = (Binding<DpsActivity>) linker.requestBinding("members/com.cytaza.android2.utils.DpsActivity", PreflightLoginActivity.class,
                getClass().getClassLoader(), false, true);
    }


    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // The first set, for get-time dependencies, stays empty because the activity's constructor
        // takes no injected arguments and every dependency here is a field.
        injectMembersBindings.add(_preferenceService);
        injectMembersBindings.add(_externalIntentHandler);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_backdoorUtils);
        injectMembersBindings.add(_preflightModel);
        injectMembersBindings.add(_pinManager);
        injectMembersBindings.add(_dpsActivity);
    }


    @Override
    public PreflightLoginActivity get() {
        // The constructor takes no arguments; every dependency is supplied afterwards by
        // injectMembers.
        PreflightLoginActivity result = new PreflightLoginActivity();
        injectMembers(result);
        return result;
    }


    @Override
    public void injectMembers(PreflightLoginActivity object) {
        // Each value comes from the linked binding's get, so whether an instance is shared is
        // decided by that binding, not here.
        object._preferenceService = _preferenceService.get();
        object._externalIntentHandler = _externalIntentHandler.get();
        object._settingsService = _settingsService.get();
        object._backdoorUtils = _backdoorUtils.get();
        object._preflightModel = _preflightModel.get();
        object._pinManager = _pinManager.get();
        // Superclass fields are injected last, after this class's six fields.
        _dpsActivity.injectMembers(object);
    }

}
