/*
 * Dagger binding that creates ArticleEvents and sets its three @Inject fields. attach must run
 * first; it resolves bindings for AnalyticsTracker, CollectionEvents and ReferralMetrics by class
 * name. getDependencies lists them as members-injection dependencies. get builds the object with
 * the no-argument constructor, and injectMembers then copies each resolved instance into its
 * package-private field.
 */
package com.cytaza.android2.analytics;

import com.cytaza.android2.analytics.metrics.ReferralMetrics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code ArticleEvents} which uses field and constructor
 * injection.
 */
public final class ArticleEvents$$InjectAdapter extends
        Binding<ArticleEvents> implements MembersInjector<ArticleEvents>, Provider<ArticleEvents> {
    private Binding<AnalyticsTracker> _tracker;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ReferralMetrics> _referralMetrics;

    public ArticleEvents$$InjectAdapter() {
        // The true argument marks a singleton binding, in line with @Singleton on ArticleEvents;
        // the members/ key serves field injection on its own.
        super("com.cytaza.android2.analytics.ArticleEvents",
                "members/com.cytaza.android2.analytics.ArticleEvents",
                true, ArticleEvents.class);
    }

    @Override
    public void attach(Linker linker) {
        _tracker = (Binding<AnalyticsTracker>) linker.requestBinding(
                "com.cytaza.android2.analytics.AnalyticsTracker", ArticleEvents.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding(
                "com.cytaza.android2.analytics.CollectionEvents", ArticleEvents.class, getClass().getClassLoader());
        _referralMetrics = (Binding<ReferralMetrics>) linker.requestBinding(
                "com.cytaza.android2.analytics.metrics.ReferralMetrics", ArticleEvents.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Nothing goes into getBindings because the constructor takes no parameters.
        injectMembersBindings.add(_tracker);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_referralMetrics);
    }

    @Override
    public ArticleEvents get() {
        ArticleEvents result = new ArticleEvents();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(ArticleEvents object) {
        object._tracker = _tracker.get();
        object._collectionEvents = _collectionEvents.get();
        object._referralMetrics = _referralMetrics.get();
    }
}
