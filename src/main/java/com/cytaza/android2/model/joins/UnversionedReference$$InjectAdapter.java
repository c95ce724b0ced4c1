/*
 * Supplies Dagger with a binding for UnversionedReference. attach looks up bindings for the signal
 * factory, background executor and operation factory by key, and getDependencies reports them as
 * members-injection dependencies. injectMembers copies each resolved instance into the matching
 * field. get builds an instance with the no-argument constructor and then injects it, so attach
 * must run before injectMembers or get.
 */
package com.cytaza.android2.model.joins;

import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class UnversionedReference$$InjectAdapter extends Binding<UnversionedReference> implements MembersInjector<UnversionedReference>, Provider<UnversionedReference> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<BackgroundExecutor> _executor;
  private Binding<OperationFactory> _operationFactory;

  public UnversionedReference$$InjectAdapter() {
    // The first key is used to provide instances and the second to inject members; false marks the
    // binding as not a singleton, so each get call returns a new object.
    super("com.cytaza.android2.model.joins.UnversionedReference<T>", "members/com.cytaza.android2.model.joins.UnversionedReference", false, UnversionedReference.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", UnversionedReference.class, getClass().getClassLoader());
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", UnversionedReference.class, getClass().getClassLoader());
    _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.cytaza.android2.operation.OperationFactory", UnversionedReference.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_operationFactory);
  }

  @Override
  public void injectMembers(UnversionedReference object) {
    object._signalFactory = _signalFactory.get();
    object._executor = _executor.get();
    object._operationFactory = _operationFactory.get();
  }

  @Override
  public UnversionedReference get() {
    // The no-argument constructor marks the object as already persisted, so an instance made here
    // counts as saved until one of its setters changes it.
    UnversionedReference result = new UnversionedReference();
    injectMembers(result);
    return result;
  }
}
