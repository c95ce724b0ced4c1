/*
 * Fills PagedChunk's static fields, which every chunk shares, from Dagger's graph. attach looks up
 * six bindings by fully qualified class name through the Linker, and inject then assigns each
 * binding's instance to the matching static field. inject must run after attach and before any
 * chunk is constructed, because each chunk's field initializer calls the injected signal factory.
 * The static getDao and loadAt also depend on the persistence manager, HTTP helper, settings and
 * parser set here.
 */
package com.cytaza.android2.model;

import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.persistence.PersistenceManager;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.EntityDeliveryServiceParser;
import com.cytaza.android2.utils.ExceptionUtils;
import com.cytaza.android2.utils.HttpUtils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

/**
 * <p/>
 * Static injects for PagedChunk.
 * <p/>
 *
 */
public final class PagedChunk$$StaticInjection extends StaticInjection {
    private Binding<ExceptionUtils> _exceptionUtils;
    private Binding<HttpUtils> _httpUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<EntityDeliveryServiceParser> _entityParser;
    private Binding<SignalFactory> _signalFactory;
    private Binding<PersistenceManager> _persistenceManager;

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Passing PagedChunk as the requiring class lets the Linker name it as the origin if a
        // binding cannot be found.
        _exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding("com.cytaza.android2.utils.ExceptionUtils", PagedChunk.class, getClass().getClassLoader());
        _httpUtils = (Binding<HttpUtils>) linker.requestBinding("com.cytaza.android2.utils.HttpUtils", PagedChunk.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", PagedChunk.class, getClass().getClassLoader());
        _entityParser = (Binding<EntityDeliveryServiceParser>) linker.requestBinding("com.cytaza.android2.utils.EntityDeliveryServiceParser", PagedChunk.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", PagedChunk.class, getClass().getClassLoader());
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.cytaza.android2.persistence.PersistenceManager", PagedChunk.class, getClass().getClassLoader());
    }

    @Override
    public void inject() {
        // Each call overwrites the previous static value, so running inject again replaces these
        // helpers for every existing chunk as well.
        PagedChunk._exceptionUtils = _exceptionUtils.get();
        PagedChunk._httpUtils = _httpUtils.get();
        PagedChunk._settingsService = _settingsService.get();
        PagedChunk._entityParser = _entityParser.get();
        PagedChunk._signalFactory = _signalFactory.get();
        PagedChunk._persistenceManager = _persistenceManager.get();
    }
}
