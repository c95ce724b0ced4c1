/*
 * Dagger binding that builds CollectionDependencyHelper and fills its six injected fields. The
 * linker must call attach first, which resolves one binding per dependency by its fully qualified
 * class name. getDependencies then reports those bindings so the graph can be checked. get creates
 * the helper with its no-argument constructor and hands it to injectMembers, which copies each
 * linked binding's instance into the helper's package-private fields.
 */
package com.cytaza.android2.operation.helpers;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;
import com.cytaza.android2.utils.HttpUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<CollectionDependencyHelper>} implementation
 * which satisfies Dagger's static graph resolution requirements.
 */
public final class CollectionDependencyHelper$$InjectAdapter
 extends Binding<CollectionDependencyHelper>
 implements MembersInjector<CollectionDependencyHelper>, Provider<CollectionDependencyHelper> {

  /**
   * Each stays null until attach runs; get and injectMembers dereference them without checks.
   */
  private Binding<EntityDeliveryServiceParser> _entityParser;
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SettingsService> _settingsService;
  private Binding<HttpUtils> _httpUtils;
  private Binding<EntitlementService> _entitlementService;

  public CollectionDependencyHelper$$InjectAdapter() {
    // The first key serves provisioning, the second members injection; the true flag marks the
    // binding as a singleton, matching @Singleton on the helper.
    super("com.cytaza.android2.operation.helpers.CollectionDependencyHelper", "members/com.cytaza.android2.operation.helpers.CollectionDependencyHelper", true, CollectionDependencyHelper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Each dependency is looked up by its class-name key, with the helper class named as the
    // requester for error reporting and this adapter's class loader used to load it.
    _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.cytaza.android2.utils.EntityDeliveryServiceParser", CollectionDependencyHelper.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", CollectionDependencyHelper.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", CollectionDependencyHelper.class, getClass().getClassLoader());
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", CollectionDependencyHelper.class, getClass().getClassLoader());
    _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cytaza.android2.utils.HttpUtils", CollectionDependencyHelper.class, getClass().getClassLoader());
    _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.cytaza.android2.entitlement.EntitlementService", CollectionDependencyHelper.class, getClass().getClassLoader());
  }

  /**
   * Used internally retrieve dependency information, such as sub-graphs for injection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the members-injection set rather than getBindings, because the helper
    // receives them through fields, not constructor arguments.
    injectMembersBindings.add(_entityParser);
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_httpUtils);
    injectMembersBindings.add(_entitlementService);
  }

  /**
   * Returns the fully provisioned instance satisfying the contract for
   * {@code Provider<CollectionDependencyHelper>}.
   */
  @Override
  public CollectionDependencyHelper get() {
    // The constructor takes nothing, so between these two calls every dependency field of result
    // is still null.
    CollectionDependencyHelper result = new CollectionDependencyHelper();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying the contract for {@code MembersInjector<CollectionDependencyHelper>}.
   */
  @Override
  public void injectMembers(CollectionDependencyHelper object) {
    // Direct writes to package-private fields, which only works because this adapter sits in the
    // same package as the helper.
    object._entityParser = _entityParser.get();
    object._entityFactory = _entityFactory.get();
    object._executor = _executor.get();
    object._settingsService = _settingsService.get();
    object._httpUtils = _httpUtils.get();
    object._entitlementService = _entitlementService.get();
  }

}
