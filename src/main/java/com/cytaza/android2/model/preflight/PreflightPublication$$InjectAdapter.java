/*
 * Dagger adapter that only injects fields into PreflightPublication objects that already exist,
 * because the class builds itself and then asks the graph to inject it. attach resolves the
 * EntityFactory and NetworkExecutor bindings. getDependencies reports both as member dependencies,
 * and injectMembers copies their current values into the object's package-visible fields.
 */
package com.cytaza.android2.model.preflight;

import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.utils.concurrent.NetworkExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code MembersInjectorBinding} of a {@code PreflightPublication} which uses field injection.
 */
public final class PreflightPublication$$InjectAdapter extends Binding<PreflightPublication> implements MembersInjector<PreflightPublication> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<NetworkExecutor> _netExecutor;

  public PreflightPublication$$InjectAdapter() {
    // The provide key is null, so the graph cannot create a PreflightPublication and offers only
    // members injection.
    super(null, "members/com.cytaza.android2.model.preflight.PreflightPublication", false, PreflightPublication.class);
  }

  @Override public void attach(Linker linker) {
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", PreflightPublication.class, PreflightPublication$$InjectAdapter.class.getClassLoader());
    // Both bindings are requested on behalf of PreflightPublication, using this adapter's class
    // loader.
    _netExecutor = (Binding<NetworkExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.NetworkExecutor", PreflightPublication.class, PreflightPublication$$InjectAdapter.class.getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the members set because the adapter takes no part in construction.
    injectMembersBindings.add(_entityFactory);
    injectMembersBindings.add(_netExecutor);
  }

  @Override public void injectMembers(PreflightPublication object) {
    // Fields are set directly, so they must stay non-private in PreflightPublication.
    object._entityFactory = _entityFactory.get();
    object._netExecutor = _netExecutor.get();
  }

}
