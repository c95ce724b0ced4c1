/*
 * Dagger binding that builds a ViewFactory and fills its eight injected service fields. The graph
 * must call attach first, which looks up a binding for each service type through the Linker.
 * getDependencies then reports those bindings as members-injection dependencies, and get() or
 * injectMembers reads a value from each. Calling get() or injectMembers before attach fails with a
 * NullPointerException, because the binding fields are still null.
 */
package com.cytaza.android2.utils.factories;

import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.purchasing.PurchasingService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} generated for {@link
 * com.cytaza.android2.utils.factories.ViewFactory}.
 */
public final class ViewFactory$$InjectAdapter
    extends
    Binding<ViewFactory>
    implements javax.inject.Provider<ViewFactory>, MembersInjector<ViewFactory> {

  /**
   * One binding for each injected ViewFactory field; each is null until attach assigns it and is
   * read only in injectMembers.
   */
  private Binding<EntitlementService> _entitlementService;
  private Binding<AuthenticationModel> _authModel;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<PinManager> _pinManager;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<PurchasingService> _purchasingService;

  public ViewFactory$$InjectAdapter() {
    super(
        "com.cytaza.android2.utils.factories.ViewFactory",
        "members/com.cytaza.android2.utils.factories.ViewFactory",
        true,
        ViewFactory.class);
  }

  /**
   * Each request key is a fully qualified type name that must match a binding in the graph, and
   * ViewFactory.class is passed as the type that requires it.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding(
        "com.cytaza.android2.entitlement.EntitlementService", ViewFactory.class,
        getClass().getClassLoader());
    _authModel = (Binding<AuthenticationModel>) linker.requestBinding(
        "com.cytaza.android2.auth.AuthenticationModel", ViewFactory.class,
        getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
        "com.cytaza.android2.utils.concurrent.ThreadUtils", ViewFactory.class,
        getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding(
        "com.cytaza.android2.utils.concurrent.BackgroundExecutor", ViewFactory.class,
        getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding(
        "com.cytaza.android2.configuration.SettingsService", ViewFactory.class,
        getClass().getClassLoader());
    _pinManager = (Binding<PinManager>) linker.requestBinding(
        "com.cytaza.android2.collectionview.pinning.PinManager", ViewFactory.class,
        getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding(
        "com.cytaza.android2.analytics.CollectionEvents", ViewFactory.class,
        getClass().getClassLoader());
    _purchasingService = (Binding<PurchasingService>) linker.requestBinding(
        "com.cytaza.android2.purchasing.PurchasingService", ViewFactory.class,
        getClass().getClassLoader());
  }

  /**
   * All eight bindings go into the members-injection set and none into getBindings, because
   * ViewFactory is built with its no-argument constructor and needs them only for field
   * assignment.
   */
  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_entitlementService);
    injectMembersBindings.add(_authModel);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_pinManager);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_purchasingService);
  }

  /**
   * Constructs with no arguments and then injects, so the returned instance has all eight fields
   * assigned.
   */
  @Override
  public ViewFactory get() {
    ViewFactory result = new ViewFactory();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns fields in the same order attach requested them. Whether each value is a shared or a
   * fresh instance depends on that dependency's own binding.
   */
  @Override
  public void injectMembers(ViewFactory object) {
    object._entitlementService = _entitlementService.get();
    object._authModel = _authModel.get();
    object._threadUtils = _threadUtils.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
    object._pinManager = _pinManager.get();
    object._collectionEvents = _collectionEvents.get();
    object._purchasingService = _purchasingService.get();
  }
}
