/*
 * Dagger member-injection adapter that fills six fields of MeteringDwellManager. attach asks the
 * linker for one binding per dependency type. getDependencies lists all six as members-injection
 * dependencies so the graph can link and check them. injectMembers copies each bound instance into
 * the matching package-visible field. The manager's constructor runs the graph's inject on itself
 * and then reads _deviceUtils and _settingsService straight away, so those fields must be filled
 * by the time inject returns.
 */
package com.cytaza.android2.collectionview.paywall;

import com.cytaza.android2.analytics.ArticleEvents;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Generated class - please don't edit
 */
public final class MeteringDwellManager$$InjectAdapter extends Binding<MeteringDwellManager> implements MembersInjector<MeteringDwellManager> {
  private Binding<ArticleEvents> _articleEvents;
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<EntitlementService> _entitlementService;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<ThreadUtils> _threadUtils;

  public MeteringDwellManager$$InjectAdapter() {
    // The null provide key means this adapter only injects into an instance built elsewhere; false
    // marks it as not a singleton.
    super(null, "members/com.cytaza.android2.collectionview.paywall.MeteringDwellManager", false, MeteringDwellManager.class);
  }

  @Override public void attach(Linker linker) {
    // Each request is keyed by the fully qualified type name and names MeteringDwellManager as the
    // class that requires the binding.
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", MeteringDwellManager.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cytaza.android2.entitlement.EntitlementService", MeteringDwellManager.class, getClass().getClassLoader());
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", MeteringDwellManager.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", MeteringDwellManager.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", MeteringDwellManager.class, getClass().getClassLoader());
    _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.cytaza.android2.analytics.ArticleEvents", MeteringDwellManager.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members-injection set is filled, and getBindings is left untouched, because this
    // adapter never constructs the object.
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_articleEvents);
  }

  @Override public void injectMembers(MeteringDwellManager object) {
    // Each get() reads a binding linked in attach, so calling this before attach fails on a null
    // binding field.
    object._executor = _executor.get();
    object._entitlementService = _entitlementService.get();
    object._deviceUtils = _deviceUtils.get();
    object._settingsService = _settingsService.get();
    object._threadUtils = _threadUtils.get();
    object._articleEvents = _articleEvents.get();
  }
}
