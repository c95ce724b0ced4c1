/*
 * Tells a Dagger object graph how to build a CollectionEvents and fill its tracker and referral
 * metrics fields. attach resolves the two bindings through the linker, and getDependencies reports
 * them as members-injection dependencies. get builds an instance with the no-argument constructor
 * and hands it to injectMembers, which sets both fields. attach must run first, because the
 * binding fields are null until it does.
 */
package com.cytaza.android2.analytics;

import com.cytaza.android2.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger inject adapter for {@link com.cytaza.android2.analytics.CollectionEvents}.
 */
public final class CollectionEvents$$InjectAdapter extends Binding<CollectionEvents> implements MembersInjector<CollectionEvents>, Provider<CollectionEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<ReferralMetrics> _referralMetrics;

  public CollectionEvents$$InjectAdapter() {
    // The true flag makes the graph keep one instance, so every class injected with
    // CollectionEvents, BannerEvents among them, reads the same collection state.
    super("com.cytaza.android2.analytics.CollectionEvents", "members/com.cytaza.android2.analytics.CollectionEvents", true, CollectionEvents.class);
  }

  /** {@inheritDoc} */
  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cytaza.android2.analytics.AnalyticsTracker", CollectionEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cytaza.android2.analytics.metrics.ReferralMetrics", CollectionEvents.class, getClass().getClassLoader());
  }

  /** {@inheritDoc} */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are field injections, so they go into the members set and the get set
    // stays empty.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_referralMetrics);
  }

  /** {@inheritDoc} */
  @Override
  public CollectionEvents get() {
    CollectionEvents result = new CollectionEvents();
    injectMembers(result);
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void injectMembers(CollectionEvents object) {
    object._tracker = _tracker.get();
    object._referralMetrics = _referralMetrics.get();
  }

}
