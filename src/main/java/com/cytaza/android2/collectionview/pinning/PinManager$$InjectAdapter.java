/*
 * Supplies PinManager instances to the Dagger object graph by finding a binding for each of its
 * nine constructor dependencies and passing their values to the constructor. The linker calls
 * attach first, which looks up every dependency by its fully qualified class name. getDependencies
 * then reports those bindings so the graph can check and link them. get builds the object from
 * them. attach must run before getDependencies or get, because until then every binding field is
 * null and get would throw a NullPointerException.
 */
package com.cytaza.android2.collectionview.pinning;

import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.ActivityLifecycleService;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.ExceptionUtils;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representation of a constructor with arguments.
 * Injects the following:
 * - OperationFactory
 * - BackgroundExecutor
 * - SignalFactory
 * - NetworkUtils
 * - ActivityLifecycleService
 * - DatabaseUtils
 * - PreferencesService
 * - CollectionEvents
 * - ExceptionUtils
 * The injected values are used to create a PinManager object
 */
public final class PinManager$$InjectAdapter extends Binding<PinManager>
    implements Provider<PinManager>
{
    // Constructor arguments
    private Binding<OperationFactory> operationFactory;
    private Binding<BackgroundExecutor> executor;
    private Binding<SignalFactory> signalFactory;
    private Binding<NetworkUtils> networkUtils;
    private Binding<ActivityLifecycleService> activityLifecycleService;
    private Binding<DatabaseUtils> databaseUtils;
    private Binding<PreferencesService> preferenceService;
    private Binding<CollectionEvents> collectionEvents;
    private Binding<ExceptionUtils> exceptionUtils;

    public PinManager$$InjectAdapter()
    {
        super(
            "com.cytaza.android2.collectionview.pinning.PinManager",
            "members/com.cytaza.android2.collectionview.pinning.PinManager",
            true,
            PinManager.class
        );
    }

    /**
     * The unchecked casts are needed because requestBinding returns an untyped Binding. Each key
     * is a fully qualified class name, and each request names PinManager.class as the requester
     * and uses this adapter's class loader to resolve the key.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(final Linker linker)
    {
        operationFactory = (Binding<OperationFactory>) linker.requestBinding(
            "com.cytaza.android2.operation.OperationFactory",
            PinManager.class,
            getClass().getClassLoader()
        );

        executor = (Binding<BackgroundExecutor>) linker.requestBinding(
            "com.cytaza.android2.utils.concurrent.BackgroundExecutor",
            PinManager.class,
            getClass().getClassLoader()
        );

        signalFactory = (Binding<SignalFactory>) linker.requestBinding(
            "com.cytaza.android2.signal.SignalFactory",
            PinManager.class,
            getClass().getClassLoader()
        );

        networkUtils = (Binding<NetworkUtils>) linker.requestBinding(
            "com.cytaza.android2.utils.NetworkUtils",
            PinManager.class,
            getClass().getClassLoader()
        );

        activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding(
            "com.cytaza.android2.utils.ActivityLifecycleService",
            PinManager.class,
            getClass().getClassLoader()
        );

        databaseUtils = (Binding<DatabaseUtils>) linker.requestBinding(
            "com.cytaza.android2.utils.DatabaseUtils",
            PinManager.class,
            getClass().getClassLoader()
        );

        preferenceService = (Binding<PreferencesService>) linker.requestBinding(
            "com.cytaza.android2.utils.PreferencesService",
            PinManager.class,
            getClass().getClassLoader()
        );

        collectionEvents = (Binding<CollectionEvents>) linker.requestBinding(
            "com.cytaza.android2.analytics.CollectionEvents",
            PinManager.class,
            getClass().getClassLoader()
        );

        exceptionUtils = (Binding<ExceptionUtils>) linker.requestBinding(
            "com.cytaza.android2.utils.ExceptionUtils",
            PinManager.class,
            getClass().getClassLoader()
        );
    }

    /**
     * Only getBindings is filled. PinManager receives every dependency through its constructor and
     * has no injected fields, so injectMembersBindings is left untouched.
     */
    @Override
    public void getDependencies(
        final Set<Binding<?>> getBindings,
        final Set<Binding<?>> injectMembersBindings)
    {
        getBindings.add(operationFactory);
        getBindings.add(executor);
        getBindings.add(signalFactory);
        getBindings.add(networkUtils);
        getBindings.add(activityLifecycleService);
        getBindings.add(databaseUtils);
        getBindings.add(preferenceService);
        getBindings.add(collectionEvents);
        getBindings.add(exceptionUtils);
    }

    @Override
    public PinManager get()
    {
        // get does no caching of its own: each call builds a new PinManager from the current
        // values of the nine bindings. The values are passed in the same order as the PinManager
        // constructor's parameters, and the fields were filled in that order by attach.
        final PinManager result = new PinManager(
            operationFactory.get(),
            executor.get(),
            signalFactory.get(),
            networkUtils.get(),
            activityLifecycleService.get(),
            databaseUtils.get(),
            preferenceService.get(),
            collectionEvents.get(),
            exceptionUtils.get()
        );

        return result;
    }
}
