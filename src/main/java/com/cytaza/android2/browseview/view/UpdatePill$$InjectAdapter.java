/*
 * Injects the single executor field of an already built UpdatePill from the Dagger 1 graph; attach
 * must resolve the binding before injectMembers reads it.
 */
package com.cytaza.android2.browseview.view;

import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding} <strong>implementation</strong> for
 * {@link UpdatePill}.
 */
public final class UpdatePill$$InjectAdapter extends Binding<UpdatePill> implements MembersInjector<UpdatePill> {
  private Binding<BackgroundExecutor> _executor;

  public UpdatePill$$InjectAdapter() {
    // Members-only and not a singleton, as the null provide key and false flag show.
    super(null, "members/com.cytaza.android2.browseview.view.UpdatePill", false, UpdatePill.class);
  }

  @Override
  public void attach(Linker linker) {
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", UpdatePill.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_executor);
  }

  @Override
  public void injectMembers(UpdatePill object) {
    // No superclass binding is requested, so only this one field is set.
    object._executor = _executor.get();
  }

}
