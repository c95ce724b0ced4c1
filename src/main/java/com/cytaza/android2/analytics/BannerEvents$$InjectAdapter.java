/*
 * Tells a Dagger object graph how to build a BannerEvents and fill its three injected fields. The
 * linker first calls attach to resolve bindings for the tracker, the collection events and the
 * referral metrics. getDependencies then reports those bindings as members-injection dependencies.
 * get builds an instance with the no-argument constructor and passes it to injectMembers, which
 * copies one value from each binding into the matching field. attach must run before get or
 * injectMembers, because the binding fields stay null until then.
 */
package com.cytaza.android2.analytics;

import com.cytaza.android2.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger inject adapter for {@link com.cytaza.android2.analytics.BannerEvents}.
 */
public final class BannerEvents$$InjectAdapter extends Binding<BannerEvents> implements MembersInjector<BannerEvents>, Provider<BannerEvents> {
  private Binding<AnalyticsTracker> _tracker;
  private Binding<CollectionEvents> _collectionEvents;
  private Binding<ReferralMetrics> _referralMetrics;

  public BannerEvents$$InjectAdapter() {
    // Registers the type under both its provider key and its members key; the true flag marks the
    // binding as a singleton, matching the annotation on BannerEvents.
    super("com.cytaza.android2.analytics.BannerEvents", "members/com.cytaza.android2.analytics.BannerEvents", true, BannerEvents.class);
  }

  /** {@inheritDoc} */
  @Override
  public void attach(Linker linker) {
    _tracker = (Binding<AnalyticsTracker>) linker.requestBinding("com.cytaza.android2.analytics.AnalyticsTracker", BannerEvents.class, getClass().getClassLoader());
    _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cytaza.android2.analytics.CollectionEvents", BannerEvents.class, getClass().getClassLoader());
    _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding("com.cytaza.android2.analytics.metrics.ReferralMetrics", BannerEvents.class, getClass().getClassLoader());
  }

  /** {@inheritDoc} */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three bindings go into the members set, and none into the get set, because the
    // constructor takes no arguments and every dependency arrives through a field.
    injectMembersBindings.add(_tracker);
    injectMembersBindings.add(_collectionEvents);
    injectMembersBindings.add(_referralMetrics);
  }

  /** {@inheritDoc} */
  @Override
  public BannerEvents get() {
    BannerEvents result = new BannerEvents();
    injectMembers(result);
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void injectMembers(BannerEvents object) {
    object._tracker = _tracker.get();
    object._collectionEvents = _collectionEvents.get();
    object._referralMetrics = _referralMetrics.get();
  }

}
