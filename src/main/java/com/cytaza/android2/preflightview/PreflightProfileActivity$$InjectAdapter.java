/*
 * Lets the dependency graph create and fill in PreflightProfileActivity. attach requests bindings
 * for DeviceUtils and PinManager plus a members binding for the DpsActivity superclass, and
 * getDependencies reports all three. injectMembers sets the activity's two fields and then passes
 * the object to the superclass binding so its inherited fields are filled. attach has to run
 * before injection.
 */
package com.cytaza.android2.preflightview;

import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PreflightProfileActivity$$InjectAdapter extends Binding<PreflightProfileActivity> implements MembersInjector<PreflightProfileActivity>, Provider<PreflightProfileActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<PinManager> _pinManager;
  private Binding<DpsActivity> supertype;

  public PreflightProfileActivity$$InjectAdapter() {
    // false means the binding is not a singleton, so each get() builds a new activity.
    super("com.cytaza.android2.preflightview.PreflightProfileActivity", "members/com.cytaza.android2.preflightview.PreflightProfileActivity", false, PreflightProfileActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>)linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", PreflightProfileActivity.class, getClass().getClassLoader());
    _pinManager = (Binding<PinManager>)linker.requestBinding("com.cytaza.android2.collectionview.pinning.PinManager", PreflightProfileActivity.class, getClass().getClassLoader());
    // The "members/" key asks for field injection only, which is all injectMembers needs for the
    // inherited fields.
    supertype = (Binding<DpsActivity>)linker.requestBinding("members/com.cytaza.android2.utils.DpsActivity", PreflightProfileActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public PreflightProfileActivity get() {
    PreflightProfileActivity result = new PreflightProfileActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(PreflightProfileActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._pinManager = _pinManager.get();
    // The superclass fields are injected after this class's own fields, on the same object.
    supertype.injectMembers(object);
  }
}
