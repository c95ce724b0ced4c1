/*
 * Connects CardView's nine injected fields to the Dagger object graph at run time. The graph first
 * calls attach, which asks the Linker for one binding per dependency by its fully qualified type
 * key. getDependencies then reports those bindings so the graph can link and check them. Finally
 * injectMembers reads a value from each binding with get() and assigns it to the matching CardView
 * field. attach must run before the other two methods, because until then every binding field is
 * null.
 */
package com.cytaza.android2.browseview.view;

import com.cytaza.android2.analytics.ArticleEvents;
import com.cytaza.android2.analytics.BannerEvents;
import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.FontUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CardView$$InjectAdapter extends Binding<CardView> implements MembersInjector<CardView> {
    /**
     * Each field holds the linked binding for one CardView dependency; attach fills them all.
     */
    private Binding<SettingsService> _settingsService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<BackgroundExecutor> _executor;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<CollectionEvents> _collectionEvents;
    private Binding<ArticleEvents> _articleEvents;
    private Binding<BannerEvents> _bannerEvents;
    private Binding<FontUtils> _fontUtils;

    public CardView$$InjectAdapter() {
        // The null first argument gives this binding no provider key, so it serves only members
        // injection under the "members/" key for CardView. NOT_SINGLETON means the binding itself
        // is not cached as one shared instance.
        super(null, "members/com.cytaza.android2.browseview.view.CardView", NOT_SINGLETON, CardView.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // Each key string must equal the dependency's fully qualified class name, or the Linker
        // resolves a different binding or none at all; CardView.class is passed as the class that
        // requires it.
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", CardView.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cytaza.android2.utils.PreferencesService", CardView.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", CardView.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", CardView.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", CardView.class, getClass().getClassLoader());
        _collectionEvents = (Binding<CollectionEvents>) linker.requestBinding("com.cytaza.android2.analytics.CollectionEvents", CardView.class, getClass().getClassLoader());
        _articleEvents = (Binding<ArticleEvents>) linker.requestBinding("com.cytaza.android2.analytics.ArticleEvents", CardView.class, getClass().getClassLoader());
        _bannerEvents = (Binding<BannerEvents>) linker.requestBinding("com.cytaza.android2.analytics.BannerEvents", CardView.class, getClass().getClassLoader());
        _fontUtils = (Binding<FontUtils>) linker.requestBinding("com.cytaza.android2.utils.FontUtils", CardView.class, getClass().getClassLoader());
    }

    /**
     * Visits all of the object graph dependencies of this binding.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All nine bindings are added as members-injection dependencies, none as get bindings,
        // because CardView receives them through fields rather than a constructor.
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_collectionEvents);
        injectMembersBindings.add(_articleEvents);
        injectMembersBindings.add(_bannerEvents);
        injectMembersBindings.add(_fontUtils);
    }

    /**
     * Copies injectable members from {@code object} to {@code members} by
     * fulfilling its dependencies. Users should create an instance {@code T},
     * then pass it to this method to have it be injected.
     */
    @Override public void injectMembers(CardView object) {
        // Each get() yields whatever instance that binding's own scope provides. The CardView
        // fields must stay non-private and in this package for these assignments to compile.
        object._settingsService = _settingsService.get();
        object._preferencesService = _preferencesService.get();
        object._executor = _executor.get();
        object._threadUtils = _threadUtils.get();
        object._deviceUtils = _deviceUtils.get();
        object._collectionEvents = _collectionEvents.get();
        object._articleEvents = _articleEvents.get();
        object._bannerEvents = _bannerEvents.get();
        object._fontUtils = _fontUtils.get();
    }
}
