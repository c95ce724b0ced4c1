/*
 * Lets Dagger build Tile objects: attach resolves the SignalFactory and BackgroundExecutor
 * bindings, and getDependencies reports both as member dependencies. get creates a Tile with its
 * public no-argument constructor, and injectMembers then copies both values into its
 * package-visible fields. Injection happens after construction, so Tile's constructor cannot use
 * these fields, and Tile.postConstruct, which builds _changedSignal from _signalFactory, must run
 * after injectMembers.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to {@code @Inject} annotated constructors and fields.
 */
public final class Tile$$InjectAdapter extends Binding<Tile> implements MembersInjector<Tile>, Provider<Tile> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;

  public Tile$$InjectAdapter() {
    // The false argument makes this a non-singleton binding, so each get call returns a new Tile.
    super("com.cytaza.android2.model.Tile", "members/com.cytaza.android2.model" + ".Tile", false, Tile.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", Tile.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent" + ".BackgroundExecutor", Tile.class, getClass().getClassLoader());
  }

  @SuppressWarnings("unchecked")
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
  }

  @Override public Tile get() {
    Tile result = new Tile();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(Tile object) {
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
  }

}
