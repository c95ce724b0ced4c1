/*
 * Sets up process-wide state when the app starts and exposes it through static accessors. onCreate
 * records the application and its context, then init builds the dependency graph and pulls the
 * entity factory and settings service from it. It then starts a background settings fetch, runs
 * the viewer upgrade and, outside preview, reports the launch to analytics. The static fields stay
 * null until onCreate has run, so the accessors and getPublication depend on that order.
 * getPublication loads or creates the publication reference on first use and caches it.
 */
package com.cytaza.android2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.cytaza.android2.analytics.AnalyticsAppEvents;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.factory.EntityFactory;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.persistence.UpgradeHelper;
import com.cytaza.android2.utils.Version;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.ObjectGraph;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A custom application class that is instantiated for each process.
 * The objective of this class is to do application initialization in the application onCreate().
 *
 *
 */

public class MainApplication extends Application implements IAdobeAuthClientCredentials {
    public static final Version MINIMUM_PARSEABLE_FORMAT_VERSION = new Version(1, 7);

    /**
     * This field and _context are assigned in onCreate before init runs, and stay null until then.
     */
    private static MainApplication _application;
    private static Context _context;
    private static Activity _currentActivity;
    private static EntityFactory _entityFactory;
    private static UnversionedReference<Publication> _publication;
    private static SettingsService _settingsService;
    /**
     * Starts true in each new process; only the setter changes it.
     */
    private static boolean _isFirstActivityLaunch = true;
    private static AtomicBoolean _hasRestrictedCollection = new AtomicBoolean(false);
    /**
     * Built in init from getModules; other code reaches it through getApplicationGraph.
     */
    private ObjectGraph _graph;

    @Override
    public void onCreate(){
        DpsLog.i(DpsLogCategory.PERFORMANCE, "App launched");
        MainApplication._context = getApplicationContext();
        MainApplication._application = this;

        // init runs after the statics above are set, because objects built from the graph, such as
        // AnalyticsAppEvents, call MainApplication.getApplication().getApplicationGraph() in their
        // constructors.
        init();

        super.onCreate();
    }

    protected void init() {
        // Setup Dependency Injection
        _graph = ObjectGraph.create(getModules().toArray());

        // Fills the static injection points registered with the graph, so it needs the graph built
        // on the line above.
        _graph.injectStatics();
        _entityFactory = getApplicationGraph().get(EntityFactory.class);

        _settingsService = getApplicationGraph().get(SettingsService.class);

        // Kick off the network request to retrieve our settings
        BackgroundExecutor executor = getApplicationGraph().get(BackgroundExecutor.class);

        // The settings fetch runs on the executor so a slow or failing request does not hold up
        // startup.
        executor.execute(new Runnable() {
            public void run() {
                try {
                    _settingsService.getDeliveryEndpoint();
                }
                catch (IOException ex) {
                    // We'll try again when we actually need the data
                }
            }
        });

        UpgradeHelper upgradeHelper = getApplicationGraph().get(UpgradeHelper.class);

        // The upgrade runs synchronously on the thread that called onCreate, before any launch is
        // reported to analytics.
        upgradeHelper.upgradeViewer();

        // Preview builds skip the launch report; activityCreated itself reports only its first
        // call.
        if (!MainApplication._settingsService.isPreview()) {
            AnalyticsAppEvents analyticsAppEvents = getApplicationGraph().get(AnalyticsAppEvents.class);
            analyticsAppEvents.activityCreated(MainApplication.this);
        }

        if (isPreflight()) {
            // initializing app with CSDK for preflight builds
            AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());
        }

    }

    /**
     * Returns a one-element list; because it is protected, a subclass can supply other modules to
     * the graph.
     */
    protected List<Object> getModules() {
        return Arrays.<Object> asList(new ApplicationModule(this));
    }

    public static Context getAppContext() {
        return MainApplication._context;
    }

    public static Activity getCurrentActivity() {
        return MainApplication._currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "MainApplication.setCurrentActivity(): %s", currentActivity);
        MainApplication._currentActivity = currentActivity;
    }

    /**
     * Synchronized on the class, so concurrent first calls share one cached reference. The id is
     * the project id prefixed with urn:, so a project id p1 looks up urn:p1. A SQLException is
     * logged and handled like a missing row: the code builds a new publication from settings,
     * queues a background persist and wraps it through the entity factory. Later calls return the
     * cached reference without a database lookup. Calling this before init has set the settings
     * service and factory throws NullPointerException.
     */
    public static synchronized UnversionedReference<Publication> getPublication() {
        if (MainApplication._publication == null) {
            String projectId = "urn:" + MainApplication._settingsService.getProjectId();

            synchronized (UnversionedReference.DATABASE_LOCK) {
                try {
                    MainApplication._publication = (UnversionedReference<Publication>) UnversionedReference.getDao().queryForId(projectId);
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to load unversioned Publication reference from database");
                }
            }

            if (MainApplication._publication == null) {
                Publication publication = MainApplication._entityFactory.createPublication(MainApplication._settingsService.getProjectId(), MainApplication._settingsService.getPublicationHref());

                publication.backgroundPersist();

                MainApplication._publication = MainApplication._entityFactory.getOrCreateUnversionedReference(publication.getEntityId(), publication);
            }
        }

        return MainApplication._publication;
    }

    /**
     * Holds the same class lock as getPublication, so swapping the reference cannot interleave
     * with a lazy load. The current publication is reverted to a shell and a persist is queued
     * before the new reference is cached. A null argument throws on the first line.
     */
    public static synchronized void setPublication(UnversionedReference<Publication> publication) {
        publication.getCurrent().revertToShell();
        publication.backgroundPersist();

        MainApplication._publication = publication;
    }

    public static MainApplication getApplication() {
        return MainApplication._application;
    }

    /**
     * Works only after onCreate has set the context.
     */
    public static String getResourceString(int resourceId) {
        return MainApplication.getAppContext().getResources().getString(resourceId);
    }

    public ObjectGraph getApplicationGraph() {
        return this._graph;
    }

    public static boolean getIsFirstActivityLaunch() {
        return _isFirstActivityLaunch;
    }

    public static void setIsFirstActivityLaunch(boolean value) {
        _isFirstActivityLaunch = value;
    }

    @Override
    public String getClientID() {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        // Reads the settings service, so this can be called only after init has run. The value
        // returned depends on whether the settings report production.
        return _settingsService.isProduction() ?
                "YOUR_PRODUCTION_CLIENT_SECRET" :
                "YOUR_STAGING_CLIENT_SECRET";
    }

    public static boolean isPreflight() {
        return "viewer".equals("preflight");
    }

    /**
     * Writes the flag under a lock on the same object the getter locks while reading.
     */
    public static void setHasRestrictedCollection(boolean restricted){
        synchronized (_hasRestrictedCollection){
          _hasRestrictedCollection.set(restricted);
        }
    }

    public static boolean getHasRestrictedCollection(){
        boolean toReturn = false;
        synchronized (_hasRestrictedCollection){
            toReturn = _hasRestrictedCollection.get();
        }
        return toReturn;
    }
}
