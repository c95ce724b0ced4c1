/*
 * Tells a Dagger graph how to fill the tracker field of an existing OverlayTracker. It cannot
 * build one, because the OverlayTracker constructor has no injection annotation and takes its
 * overlay, article and collection element as arguments; that constructor calls inject on itself.
 */
package com.cytaza.android2.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A Dagger inject adapter for {@link com.cytaza.android2.analytics.OverlayTracker}.
 */
public final class OverlayTracker$$InjectAdapter extends Binding<OverlayTracker> implements MembersInjector<OverlayTracker> {
  private Binding<AnalyticsTracker> _tracker;

  public OverlayTracker$$InjectAdapter() {
    // A null provider key and a false singleton flag register members injection only, so the graph
    // offers no provider for this type.
    super(null, "members/com.cytaza.android2.analytics.OverlayTracker", false, OverlayTracker.class);
  }

  /** {@inheritDoc} */
  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cytaza.android2.analytics.AnalyticsTracker", OverlayTracker.class, getClass().getClassLoader());
  }

  /** {@inheritDoc} */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_tracker);
  }

  /** {@inheritDoc} */
  @Override
  public void injectMembers(OverlayTracker object) {
    object._tracker = _tracker.get();
  }

}
