/*
 * Supplies CollectionElement objects to the Dagger graph and fills in their three injected
 * instance fields. The constructor registers both the provider key and the members key for the
 * class. attach must run before get or injectMembers, because it asks the linker for the
 * SignalFactory, BackgroundExecutor and EntityFactory bindings. getDependencies reports those
 * bindings only as members-injection dependencies, since construction takes no arguments. get
 * builds the object with the no-argument constructor and then injects its members.
 */
package com.cytaza.android2.model.joins;

import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CollectionElement$$InjectAdapter extends Binding<CollectionElement> implements MembersInjector<CollectionElement>, Provider<CollectionElement> {
  private Binding<EntityFactory> _entityFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<SignalFactory> _signalFactory;

  public CollectionElement$$InjectAdapter() {
    // The false argument marks the binding as not singleton, so every get call returns a new,
    // separately injected object.
    super("com.cytaza.android2.model.joins.CollectionElement", "members/com.cytaza.android2.model.joins.CollectionElement", false, CollectionElement.class);
  }

  @Override
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", CollectionElement.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", CollectionElement.class, getClass().getClassLoader());
    _entityFactory = (Binding<EntityFactory>) linker.requestBinding("com.cytaza.android2.model.factory.EntityFactory", CollectionElement.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_entityFactory);
  }

  @Override
  public CollectionElement get() {
    CollectionElement result = new CollectionElement();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CollectionElement object) {
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._entityFactory = _entityFactory.get();
  }
}
