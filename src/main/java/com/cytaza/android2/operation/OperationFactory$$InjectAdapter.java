/*
 * Supplies OperationFactory instances to a Dagger object graph. The adapter builds them with the
 * no-argument constructor and then fills sixteen package-private fields. attach() must run first:
 * it asks the Linker for one binding per dependency and keeps each in a field. getDependencies()
 * reports those bindings so the graph can be checked before use. get() and injectMembers() then
 * read a value from each stored binding. If attach() has not run, every binding field is still
 * null and injection fails with a NullPointerException.
 */
package com.cytaza.android2.operation;

import com.cytaza.android2.articlemodel.parser.ArticleManifestXmlReader;
import com.cytaza.android2.articlemodel.parser.ArticleXmlReader;
import com.cytaza.android2.articlemodel.parser.FolioXmlReader;
import com.cytaza.android2.articlemodel.parser.ManifestJsonReader;
import com.cytaza.android2.collectionview.controller.ArticleViewUtils;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.downloadmanager.DpsDownloadManager;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.ObjectGraph;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Acts as both the Provider, which creates new instances, and the MembersInjector, which fills an
 * existing instance. Both paths share one set of binding fields.
 */
public final class OperationFactory$$InjectAdapter
        extends Binding<OperationFactory>
        implements MembersInjector<OperationFactory>, Provider<OperationFactory> {
    /**
     * Each field holds the binding for one OperationFactory dependency. Fields are null until
     * attach() assigns them. The field names match the target fields in injectMembers().
     */
    private Binding<ObjectGraph> _applicationGraph;
    private Binding<DpsDownloadManager> _downloadManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<StreamFactory> _streamFactory;
    private Binding<ArticleXmlReader> _articleXmlReader;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<ArticleManifestXmlReader> _manifestXmlReader;
    private Binding<ManifestJsonReader> _manifestJsonReader;
    private Binding<BackgroundExecutor> _executor;
    private Binding<SettingsService> _settingsService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<DatabaseUtils> _databaseUtils;
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<SignalFactory> _signalFactory;

    public OperationFactory$$InjectAdapter() {
        // The first key names the provided type and the "members/" key names its members
        // injection. The true flag marks the binding as a singleton, matching the @Singleton scope
        // on OperationFactory. The class argument records which type required this binding.
        super("com.cytaza.android2.operation.OperationFactory", "members/com.cytaza.android2.operation.OperationFactory", true, OperationFactory.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each request uses the dependency's fully qualified class name as its key.
        // OperationFactory is passed as the requiring type, so a lookup failure points back to it.
        // The casts are unchecked and rely on the key naming the same type as the field.
        _applicationGraph = (Binding<ObjectGraph>) linker.requestBinding("dagger.ObjectGraph", OperationFactory.class, getClass().getClassLoader());
        _downloadManager = (Binding<DpsDownloadManager>) linker.requestBinding("com.cytaza.android2.downloadmanager.DpsDownloadManager", OperationFactory.class, getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", OperationFactory.class, getClass().getClassLoader());
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.cytaza.android2.utils.FileUtils", OperationFactory.class, getClass().getClassLoader());
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", OperationFactory.class, getClass().getClassLoader());
        _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.cytaza.android2.utils.factories.StreamFactory", OperationFactory.class, getClass().getClassLoader());
        _articleXmlReader = (Binding<ArticleXmlReader>) linker.requestBinding("com.cytaza.android2.articlemodel.parser.ArticleXmlReader", OperationFactory.class, getClass().getClassLoader());
        _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.cytaza.android2.articlemodel.parser.FolioXmlReader", OperationFactory.class, getClass().getClassLoader());
        _manifestXmlReader = (Binding<ArticleManifestXmlReader>) linker.requestBinding("com.cytaza.android2.articlemodel.parser.ArticleManifestXmlReader", OperationFactory.class, getClass().getClassLoader());
        _manifestJsonReader = (Binding<ManifestJsonReader>) linker.requestBinding("com.cytaza.android2.articlemodel.parser.ManifestJsonReader", OperationFactory.class, getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", OperationFactory.class, getClass().getClassLoader());
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.cytaza.android2.configuration.SettingsService", OperationFactory.class, getClass().getClassLoader());
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.cytaza.android2.utils.PreferencesService", OperationFactory.class, getClass().getClassLoader());
        _databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding("com.cytaza.android2.utils.DatabaseUtils", OperationFactory.class, getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding("com.cytaza.android2.collectionview.controller.ArticleViewUtils", OperationFactory.class, getClass().getClassLoader());
        _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", OperationFactory.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members-injection set and none into the get set. The
        // constructor takes no arguments, so all dependencies reach the object through its fields.
        // Adding an injected field to OperationFactory needs a matching field, request, add and
        // assignment here.
        injectMembersBindings.add(_applicationGraph);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_streamFactory);
        injectMembersBindings.add(_articleXmlReader);
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_manifestXmlReader);
        injectMembersBindings.add(_manifestJsonReader);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_databaseUtils);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_signalFactory);
    }

    @Override
    public OperationFactory get() {
        // The constructor runs first so there is an object to fill. The object is returned only
        // after all sixteen fields are set, so callers never see a half-injected factory.
        OperationFactory result = new OperationFactory();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(OperationFactory object) {
        // The graph itself is injected here. OperationFactory later uses it to inject every
        // operation it creates, before calling postConstruct() and setOwner().
        object._applicationGraph = _applicationGraph.get();
        // The remaining dependencies are assigned in the same order as they were requested. Order
        // has no effect on the result because each assignment is independent of the others.
        // Several of these values are passed straight into operation constructors, for example the
        // download manager and the settings service.
        object._downloadManager = _downloadManager.get();
        object._threadUtils = _threadUtils.get();
        object._fileUtils = _fileUtils.get();
        object._deviceUtils = _deviceUtils.get();
        object._streamFactory = _streamFactory.get();
        object._articleXmlReader = _articleXmlReader.get();
        object._folioXmlReader = _folioXmlReader.get();
        object._manifestXmlReader = _manifestXmlReader.get();
        object._manifestJsonReader = _manifestJsonReader.get();
        object._executor = _executor.get();
        object._settingsService = _settingsService.get();
        object._preferencesService = _preferencesService.get();
        object._databaseUtils = _databaseUtils.get();
        object._articleViewUtils = _articleViewUtils.get();
        object._signalFactory = _signalFactory.get();
    }
}
