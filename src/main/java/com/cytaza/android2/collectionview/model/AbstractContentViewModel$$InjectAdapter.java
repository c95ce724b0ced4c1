/*
 * Dagger member-injection adapter for AbstractContentViewModel. attach asks the linker for the
 * SignalFactory binding, getDependencies reports it as a members-injection dependency, and
 * injectMembers copies the bound instance into the view model's _signalFactory field. attach must
 * run first, because the binding field is null until it does.
 */
package com.cytaza.android2.collectionview.model;

import com.cytaza.android2.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Generated class - please don't edit
 */
public final class AbstractContentViewModel$$InjectAdapter extends Binding<AbstractContentViewModel> implements MembersInjector<AbstractContentViewModel> {
  private Binding<SignalFactory> _signalFactory;

  public AbstractContentViewModel$$InjectAdapter() {
    // The null provide key means this adapter only fills fields of an existing instance and never
    // builds one; false marks it as not a singleton.
    super(null, "members/com.cytaza.android2.collectionview.model.AbstractContentViewModel", false, AbstractContentViewModel.class);
  }

  @Override public void attach(Linker linker) {
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", AbstractContentViewModel.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
  }

  @Override public void injectMembers(AbstractContentViewModel object) {
    object._signalFactory = _signalFactory.get();
  }
}
