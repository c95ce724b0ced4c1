/*
 * Runs downloads of pinned collections one at a time. A stack of pending collections, together
 * with a map from each collection to its pin operation list, decides which download runs, and
 * pushing a collection pauses the one below it. pinCollection pushes or reorders entries and
 * creates, resumes or restarts operations. A removed-signal handler on each operation, and also
 * unpinCollection, call removeCollectionAndBeginNextPinInStack, which drops the entry and resumes
 * the new top. Regaining the network or resuming a CollectionActivity retries a failed top
 * operation. Stack and map are only touched while holding the instance lock, and database scans
 * run on the background executor.
 */
package com.cytaza.android2.collectionview.pinning;

import android.app.Activity;
import android.net.NetworkInfo;

import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.FilteredCollection;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.pinning.PinCollectionOperationList;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.ActivityLifecycleService;
import com.cytaza.android2.utils.DatabaseUtils;
import com.cytaza.android2.utils.ExceptionUtils;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * We pin one collection at a time. If a collection requests to be pinned while another is
 * being pinned, then the new request has to pause the existing request and begin the
 * pinning operation. Although we only pin one collection at a time, we queue multiple collection
 * requests so that when a collection is done downloading, the next collection in the list is
 * downloaded - LIFO.
 */
@Singleton
public class PinManager
{
    private final OperationFactory _operationFactory;
    private final BackgroundExecutor _executor;
    //The pin Operation of each pending collection
    private final Map<Collection, PinCollectionOperationList> _pendingPinOperationsMap =
            new HashMap<Collection, PinCollectionOperationList>();
    //A stack of collections that we are currently pinning or are attempting to pin
    private final Stack<CollectionToPin> _pendingCollectionsStack = new Stack<CollectionToPin>();
    private final DatabaseUtils _databaseUtils;
    private final CollectionEvents _collectionEvents;
    private final ExceptionUtils _exceptionUtils;

    /**
     * Retries only on a transition into connectivity: the old NetworkInfo is null or disconnected
     * and the new one is connected. Losing the network, or a change from one connected state to
     * another, does nothing here.
     */
    private final Signal.Handler<PropertyChange<NetworkUtils>> _networkChangedHandler =
            new Signal.Handler<PropertyChange<NetworkUtils>>()
            {
                @Override
                public void onDispatch(final PropertyChange<NetworkUtils> change)
                {
                    final NetworkInfo oldValue = (NetworkInfo) change.getOldValue();
                    final NetworkInfo newValue = (NetworkInfo) change.getNewValue();

                    //We're back online
                    if ((oldValue == null || !oldValue.isConnected()) && newValue != null &&
                            newValue.isConnected())
                    {
                        DpsLog.d(DpsLogCategory.PINNING, "We're back online. Retrying pinning " +
                                "Operation if necessary.");
                        retryPinningIfNecessary();
                    }
                }
            };

    /**
     * Only resumed activities that are CollectionActivity instances trigger a retry of a failed
     * top-of-stack pin; every other activity is ignored.
     */
    private final Signal.Handler<Activity> _activityResumedHandler =
            new Signal.Handler<Activity>()
            {
                @Override
                public void onDispatch(final Activity activity)
                {
                    if (activity instanceof CollectionActivity)
                    {
                        DpsLog.d(DpsLogCategory.PINNING, "Activity resumed. Retrying pinning " +
                                "Operation if necessary.");
                        retryPinningIfNecessary();
                    }
                }
            };

    /**
     * Dispatched with the collection each time pinCollection creates a new operation, and exposed
     * to callers as a plain Signal through getOperationAddedSignal.
     */
    private final SignalFactory.SignalImpl<FilteredCollection> _operationAddedSignal;
    private final PreferencesService _preferenceService;

    @Inject
    public PinManager(final OperationFactory operationFactory,
                      final BackgroundExecutor executor,
                      final SignalFactory signalFactory,
                      final NetworkUtils networkUtils,
                      final ActivityLifecycleService lifecycleService,
                      final DatabaseUtils databaseUtils,
                      final PreferencesService preferencesService,
                      final CollectionEvents collectionEvents,
                      final ExceptionUtils exceptionUtils)
    {
        _operationFactory = operationFactory;
        _executor = executor;
        _databaseUtils = databaseUtils;
        _collectionEvents = collectionEvents;
        _exceptionUtils = exceptionUtils;

        // Both handlers are added before any pinning starts. If one of them fires this early,
        // retryPinningIfNecessary finds an empty stack and does nothing.
        networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
        lifecycleService.getActivityResumedSignal().add(_activityResumedHandler);

        // _operationAddedSignal must exist before the executor task below runs, because the
        // pinCollection calls in that task dispatch on it. _preferenceService must be set before
        // the preflight check reads it.
        _operationAddedSignal = signalFactory.createSignal();
        _preferenceService = preferencesService;

        // In preflight mode without stored account info, remove all pinned collections.
        if (MainApplication.isPreflight() && _preferenceService.getString("PreflightAccountInfo") == null)
        {
            // unpinAllCollections clears the stored account, unpins in the background, and then
            // stores the current profile's Adobe ID when a profile exists, so a later preflight
            // start takes the resume branch instead.
            unpinAllCollections();
        }
        else
        {
            // On startup, resume any pin operations already in progress.
            _executor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    // Each returned collection is handled by its own flags. Non-entitled ones are
                    // unpinned, PIN_IN_PROGRESS ones are pinned again, and collections that match
                    // neither case are left untouched.
                    final List<FilteredCollection> collectionsToReventuallyPin =
                            _databaseUtils.getCollectionsWithoutPinState(FilteredCollection.PinState.NONE,
                                    "lastAccessedTime", true);

                    DpsLog.d(DpsLogCategory.PINNING, "Found %d collection(s) that have a pin state", collectionsToReventuallyPin.size());

                    for (final FilteredCollection collectionToReventuallyPin: collectionsToReventuallyPin)
                    {
                        //If we can't access a collection, remove the pin state
                        if (!collectionToReventuallyPin.isEntitled())
                        {
                            // unpinCollection takes the instance lock itself, so this background
                            // loop needs no synchronization of its own.
                            unpinCollection(collectionToReventuallyPin);
                        }
                        else if (collectionToReventuallyPin.
                            isPinStateSet(FilteredCollection.PinState.PIN_IN_PROGRESS))
                        {
                            // pinCollection needs a CollectionElement, and only the first element
                            // found is used. If none is found, the collection is skipped and its
                            // pin state is not changed here.
                            final List<CollectionElement> collectionElements =
                                _databaseUtils.getCollectionElementsWithContentElement(collectionToReventuallyPin);

                            if (collectionElements.isEmpty())
                            {
                                DpsLog.e(DpsLogCategory.PINNING, "Failed to find a CollectionElement containing a " +
                                    "PIN_IN_PROGRESS Collection. Unable to resume pinning. %s",
                                        collectionToReventuallyPin.getId());
                                continue;
                            }

                            DpsLog.d(DpsLogCategory.PINNING, "Resuming pinning of FilteredCollection %s",
                                collectionToReventuallyPin.getId());
                            // Each call pushes onto the stack and pauses the previous top. After
                            // the loop, the last resumed collection in query order sits on top and
                            // keeps running. For example, resuming X then Y leaves stack [X, Y]
                            // with X paused.
                            pinCollection(collectionElements.get(0), collectionToReventuallyPin);
                        }
                    }
                }
            });
        }
    }

    /**
     * Pauses the Operation of the FilteredCollection at the top of the stack.
     */
    public synchronized void pauseDownloads()
    {
        // The top entry is the one that pinCollection and removeCollectionAndBeginNextPinInStack
        // leave running. Lower entries were paused when something was pushed above them, so only
        // the top is paused here. A top entry with no map operation is only logged.
        if (!_pendingCollectionsStack.isEmpty())
        {
            final CollectionToPin collectionToPin = _pendingCollectionsStack.peek();
            final PinCollectionOperationList pinCollectionOperation =
                    _pendingPinOperationsMap.get(collectionToPin.collection);

            if (pinCollectionOperation == null)
            {
                DpsLog.w(DpsLogCategory.PINNING, "Unable to pause pin Operation. Could not locate " +
                        "operation for FilteredCollection %s", collectionToPin.collection.getId());
            }
            else
            {
                DpsLog.d(DpsLogCategory.PINNING, "Pausing pin manager download for " +
                        "FilteredCollection %s", collectionToPin.collection.getId());
                pinCollectionOperation.pause();
            }
        }
        else
        {
            DpsLog.v(DpsLogCategory.PINNING, "Pin manager received pause request. Nothing to " +
                    "pause in pin manager.");
        }
    }

    /**
     * Resumes the FilteredCollection Operation at the top of the stack
     * if there is anything in the stack.
     */
    public synchronized void resumeDownloads()
    {
        // Only the top entry is resumed, and lower entries stay paused. No state check is made
        // here, unlike removeCollectionAndBeginNextPinInStack, which skips FAILED operations.
        if (!_pendingCollectionsStack.isEmpty())
        {
            final CollectionToPin collectionToResume = _pendingCollectionsStack.peek();
            final PinCollectionOperationList pinCollectionOperation =
                    _pendingPinOperationsMap.get(collectionToResume.collection);

            if (pinCollectionOperation == null)
            {
                DpsLog.w(DpsLogCategory.PINNING, "Unable to resume pin Operation. Could not " +
                        "locate operation for FilteredCollection %s", collectionToResume.
                        collection.getId());
            }
            else
            {
                DpsLog.d(DpsLogCategory.PINNING, "Resuming pin manager download for " +
                        "FilteredCollection %s", collectionToResume.collection.getId());
                pinCollectionOperation.resume();
            }
        }
        else
        {
            DpsLog.v(DpsLogCategory.PINNING, "Pin manager received resume request. Nothing " +
                    "to resume in pin manager.");
        }
    }

    /**
     * Pin a collection.
     *
     * @param collectionElement The CollectionElement that contains the FilteredCollection.
     * @param collection The FilteredCollection to pin.
     *
     * @return Operation object that will perform the pinning.
     */
    public synchronized Operation pinCollection(final CollectionElement collectionElement,
                                                final FilteredCollection collection)
    {
        final String collectionId = collection.getId();
        DpsLog.i(DpsLogCategory.PINNING, "Requesting FilteredCollection become pinned: %s",
            collectionId);
        // pendingOperation ends up as either the operation found for an existing entry or, when
        // createNewOperation is set, the newly created one. previousMostRecentTopOfStackCollection
        // is set only when a different entry was on top and so must be paused.
        Operation pendingOperation = null;
        //Used to indicate whether we need to start a new operation
        boolean createNewOperation = false;
        FilteredCollection previousMostRecentTopOfStackCollection = null;
        CollectionToPin existingCollectionToPin = null;
        int existingCollectionIndex= 0;

        //Iterate over the existing collections to see if this collection is already in the stack
        for (int i = _pendingCollectionsStack.size() - 1; i >= 0 ; i--)
        {
            final CollectionToPin collectionToPin = _pendingCollectionsStack.get(i);
            // The search runs from the top down and compares by reference, so a different
            // FilteredCollection object with the same id counts as a new request.
            if (collectionToPin.collection == collection)
            {
                existingCollectionToPin = collectionToPin;
                pendingOperation = _pendingPinOperationsMap.get(existingCollectionToPin.collection);
                existingCollectionIndex = i;

                DpsLog.d(DpsLogCategory.PINNING, "Found matching FilteredCollection at index %d " +
                        "for FilteredCollection %s", i, collectionId);

                // An entry that has no map operation falls through to the else branch below. That
                // branch pushes a second entry for the same collection and creates a new operation
                // for it.
                if (pendingOperation == null)
                {
                    DpsLog.w(DpsLogCategory.PINNING, "Found a matching FilteredCollection but " +
                            "not a matching Operation when trying to pin FilteredCollection %s",
                            collectionId);
                }
                break;
            }
        }

        //Resume the Operation if it's not already at the top of the stack
        if (existingCollectionToPin != null && pendingOperation != null)
        {
            // peek cannot fail here because the found entry is in the stack. A non-failed entry
            // that is already on top skips both branches below: nothing is paused, created or
            // resumed, and its operation is returned. Example: with stack [A, B] and
            // pinCollection(A), A is found at index 0, wasTopOfTheStack is false, and B becomes
            // the collection to pause.
            final boolean wasTopOfTheStack = _pendingCollectionsStack.peek().
                    collection == existingCollectionToPin.collection;

            if (!wasTopOfTheStack)
            {
                final CollectionToPin previousTopOfStackCollection = _pendingCollectionsStack.
                        peek();
                previousMostRecentTopOfStackCollection = previousTopOfStackCollection.collection;
            }

            //Try to start again if the Operation previously failed
            if (pendingOperation.getState() == OperationState.FAILED)
            {
                DpsLog.d(DpsLogCategory.PINNING, "Matching Operation previously failed to pin. " +
                        "Creating a new Operation for collection %s", collectionId);

                // The map entry is removed before the new operation is added. A later removed
                // dispatch from the failed operation therefore no longer matches the map and only
                // logs a warning, rather than removing the collection that the new operation is
                // pinning.
                _pendingPinOperationsMap.remove(existingCollectionToPin.collection);
                createNewOperation = true;

                if (!wasTopOfTheStack)
                {
                    // remove(int) removes by index, so the entry moves to the top while the others
                    // keep their order. For example, [A, B, C] with A at index 0 becomes [B, C,
                    // A].
                    _pendingCollectionsStack.remove(existingCollectionIndex);
                    _pendingCollectionsStack.push(existingCollectionToPin);
                }
            }
            else if (!wasTopOfTheStack)
            {
                DpsLog.d(DpsLogCategory.PINNING, "Resuming Operation with state %s and was " +
                        "not at the top of the stack for collection %s",
                        pendingOperation.getState(), collectionId);

                //Put the collection of top of the stack
                _pendingCollectionsStack.remove(existingCollectionIndex);
                _pendingCollectionsStack.push(existingCollectionToPin);
                // This entry is resumed here, and the old top is paused further down while the
                // same lock is still held. For example, [A, B] becomes [B, A]: A is resumed and B
                // is paused.
                pendingOperation.resume();
            }
        }
        else
        {
            DpsLog.d(DpsLogCategory.PINNING, "Matching Operation was not found in the stack. " +
                    "Starting a new pin Operation for collection %s", collectionId);
            createNewOperation = true;

            // On an empty stack there is nothing to pause, and the new entry becomes the only one.
            if (!_pendingCollectionsStack.isEmpty())
            {
                final CollectionToPin previousTopOfStackCollection = _pendingCollectionsStack.peek();
                previousMostRecentTopOfStackCollection = previousTopOfStackCollection.collection;
            }

            // existingCollectionToPin now holds the new entry, so the creation step below attaches
            // its operation to that entry.
            existingCollectionToPin = new CollectionToPin(collectionElement, collection);
            _pendingCollectionsStack.push(existingCollectionToPin);
        }

        //Pause the old Operation if we have one
        if (previousMostRecentTopOfStackCollection != null)
        {
            // The previous top is paused after the reordering and before the new operation starts,
            // so it does not keep running alongside the new top. A previous top with no map entry
            // is only logged.
            final PinCollectionOperationList previousOperationToPause =
                    _pendingPinOperationsMap.get(previousMostRecentTopOfStackCollection);

            if (previousOperationToPause != null)
            {
                DpsLog.d(DpsLogCategory.PINNING, "Pausing pin Operation from collection %s",
                        previousOperationToPause.getCollection().getId());
                previousOperationToPause.pause();
            }
            else
            {
                DpsLog.w(DpsLogCategory.PINNING, "We have a collection to pause but an " +
                        "Operation was not found for collection %s",
                        previousMostRecentTopOfStackCollection.getId());
            }
        }

        //Create and start a new Operation if we need to
        if (createNewOperation)
        {
            DpsLog.d(DpsLogCategory.PINNING, "Starting a new pin Operation for collection %s", collectionId);

            // createNewOperation is set only on paths that also left existingCollectionToPin
            // non-null and on top of the stack: either a FAILED entry that was moved up or a
            // freshly pushed one.
            final PinCollectionOperationList pinCollectionOperation = _operationFactory.
                    createPinCollectionOperationList(collectionElement, collection);
            pendingOperation = pinCollectionOperation;

            //Set the newly created operation and a handler on the collection to pin
            existingCollectionToPin.setOperation(pinCollectionOperation, new Signal.Handler<Operation<OperationProgress>>()
            {
                @Override
                public void onDispatch(final Operation<OperationProgress> operation)
                {
                    //Everything done while holding can't be slow e.g. I/O
                    synchronized (PinManager.this)
                    {
                        final PinCollectionOperationList pinningOperationInStackWithSameCollection =
                            _pendingPinOperationsMap.get(collection);

                        // The reference comparison ignores stale dispatches. Once an operation has
                        // been replaced in the map by a retry, or removed by unpinCollection, its
                        // removal no longer affects the stack.
                        if (pinningOperationInStackWithSameCollection == operation)
                        {
                            final OperationState state = operation.getState();

                            //If the operation has failed, then keep it around so we can retry
                            final boolean keepOperationForRetry = state == OperationState.FAILED &&
                                    !collection.isPinStateSet(FilteredCollection.PinState.PINNED_WITH_ERROR);

                            // A FAILED operation stays in both the map and the stack unless the
                            // collection has PINNED_WITH_ERROR set. While it stays on top, the
                            // entries below it remain paused until retryPinningIfNecessary or a
                            // new pinCollection call restarts it. Every other state, COMPLETED
                            // included, removes the entry and resumes the next one.
                            if (keepOperationForRetry)
                            {
                                DpsLog.d(DpsLogCategory.PINNING, "Pin Operation failed. Keeping " +
                                    "Operation to retry later for collection %s", collectionId);
                            }
                            else
                            {
                                DpsLog.d(DpsLogCategory.PINNING, "Pin Operation completed with " +
                                    "state %s for collection %s", state, collectionId);
                                removeCollectionAndBeginNextPinInStack(collection);
                            }

                            // Analytics run after the stack update and also for failures kept for
                            // retry, so each failed attempt is counted.
                            if (state == OperationState.COMPLETED)
                            {
                                _collectionEvents.trackDownloadCompleteByPinning(collection);
                            }
                            else if (state == OperationState.FAILED)
                            {
                                // The failure type is derived from the operation's throwable.
                                // FULL_DISK and OTHER each report their own event, NETWORK reports
                                // nothing, and any other value is logged as an error.
                                final ExceptionUtils.DownloadFailureType failureType =
                                        _exceptionUtils.getDownloadFailureType(operation.getThrowable());

                                switch (failureType)
                                {
                                    case NETWORK:
                                        //network errors are not tracked
                                        break;
                                    case FULL_DISK:
                                        _collectionEvents.trackDownloadTerminatedByNoStorage(collection);
                                        break;
                                    case OTHER:
                                        _collectionEvents.trackDownloadTerminatedByError(collection);
                                        break;
                                    default:
                                        DpsLog.e(DpsLogCategory.PINNING, "Unhandled failure type " + failureType);
                                }
                            }
                        }
                        else
                        {
                            DpsLog.w(DpsLogCategory.PINNING, "Operation completed but was not " +
                                    "found in the pending Operations map. %s", collectionId);
                        }
                    }
                }
            });

            // The map entry is stored before the dispatch and the start. A listener that calls
            // getPinOperation then sees the new operation, and the removed handler's identity
            // check can match even if the operation ends quickly.
            _pendingPinOperationsMap.put(collection, pinCollectionOperation);
            _operationAddedSignal.dispatch(collection);

            try
            {
                pinCollectionOperation.start();
            }
            catch (Operation.DoubleStartException e)
            {
                //should never happen
                DpsLog.wtf(DpsLogCategory.PINNING, "Double starting a newly created Operation.");
            }
        }

        // Both outcomes return pendingOperation: the new operation when one was created, or
        // otherwise the existing one found in the stack.
        return createNewOperation ? pendingOperation : pendingOperation;
    }

    /**
     * Unpins a collection.
     * @param collection The collection to unpin.
     * @return An Operation that can be monitored for completion.
     */
    public Operation unpinCollection(final FilteredCollection collection)
    {
        DpsLog.i(DpsLogCategory.PINNING, "Requesting collection become unpinned: %s",
            collection.getId());

        // Only the map and stack changes happen under the lock. The unpin operation is fetched and
        // resumed after the lock is released. A collection with no pending pin skips the cancel
        // and goes straight to unpinning, for example one that is already fully pinned.
        synchronized (this)
        {
            if (_pendingPinOperationsMap.containsKey(collection))
            {
                // The operation is cancelled and then its entry is removed, which resumes whatever
                // becomes the top of the stack. If the cancelled operation dispatches its removed
                // signal afterwards, the map no longer holds it, so the handler only logs a
                // warning.
                _pendingPinOperationsMap.get(collection).cancel();
                removeCollectionAndBeginNextPinInStack(collection);
            }
        }

        final Operation unpinCollectionOperation = collection.getOrCreateUnpinOperation();
        unpinCollectionOperation.resume();

        return unpinCollectionOperation;
    }

    /**
     * Unpins all collections regardless of owner
     */
    public void unpinAllCollections()
    {
        // The account is cleared first and stored again only after the loop. If the process stops
        // partway through, the next preflight start still finds no account and clears the pins
        // again.
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing all collections");

        // Reset the stored account information.
        _preferenceService.setString("PreflightAccountInfo", null);

        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final List<FilteredCollection> collectionsToUnpin = _databaseUtils.
                    getCollectionsWithoutPinState(FilteredCollection.PinState.NONE,
                        "lastAccessedTime", true);

                for (final FilteredCollection collectionToUnpin: collectionsToUnpin)
                {
                    // Collections with PinState.NONE set are skipped. Each unpinCollection call
                    // takes the instance lock on its own, so pin requests can interleave with this
                    // loop.
                    if (!collectionToUnpin.isPinStateSet(FilteredCollection.PinState.NONE))
                    {
                        unpinCollection(collectionToUnpin);
                    }
                }

                // Store the current account so that the next start up doesn't unpin everything again.
                if (MainApplication.isPreflight())
                {
                    // The Adobe ID of the signed-in profile is stored only in preflight mode. If
                    // there is no profile, the key stays null and the next preflight start clears
                    // the pins again.
                    final AdobeAuthUserProfile profile = AdobeUXAuthManager.getSharedAuthManager().getUserProfile();
                    if (profile != null)
                    {
                        _preferenceService.setString("PreflightAccountInfo", profile.getAdobeID());
                    }
                }
            }
        });
    }

    /**
     * Unpins collections that a user can't access.
     */
    public void unpinNonEntitledCollections()
    {
        DpsLog.d(DpsLogCategory.PINNING, "Unpinning requested - for clearing collections that are not entitled");

        _executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final List<FilteredCollection> collectionsToUnpin = _databaseUtils.
                        getCollectionsWithoutPinState(FilteredCollection.PinState.NONE,
                                "lastAccessedTime", true);

                for (final FilteredCollection collectionToUnpin: collectionsToUnpin)
                {
                    // Unlike the startup scan, which also resumes PIN_IN_PROGRESS collections,
                    // this pass only unpins.
                    if (!collectionToUnpin.isEntitled())
                    {
                        unpinCollection(collectionToUnpin);
                    }
                }
            }
        });
    }

    /**
     * Remove the specified collection from the stack and begin pinning the next collection
     * if necessary.
     *
     * @param collection The FilteredCollection to remove from the pin stack.
     */
    private synchronized void removeCollectionAndBeginNextPinInStack(final FilteredCollection collection)
    {
        //Clear the Operation of the collection from the map. Doesn't throw if the key is missing.
        _pendingPinOperationsMap.remove(collection);

        //Remove the collection from the stack
        for (int i = 0; i <= _pendingCollectionsStack.size() - 1; i++)
        {
            // The scan runs from the bottom and stops at the first entry holding this exact
            // collection object. remove(Object) compares with CollectionToPin's equals, which is
            // not overridden, so it removes that same entry.
            final CollectionToPin collectionToPin = _pendingCollectionsStack.get(i);
            if (collectionToPin.collection == collection)
            {
                _pendingCollectionsStack.remove(collectionToPin);
                break;
            }
        }

        //Resume the next collection to be pinned
        if (!_pendingCollectionsStack.isEmpty())
        {
            // Whatever is now on top is resumed, even when a lower entry was the one removed. A
            // FAILED top is left alone until a retry recreates it. For example, removing C from
            // [A, B, C] leaves B on top, which is resumed unless it has FAILED.
            final CollectionToPin nextCollectionToPin = _pendingCollectionsStack.peek();
            final PinCollectionOperationList nextPinOperation =
                    _pendingPinOperationsMap.get(nextCollectionToPin.collection);

            if (nextPinOperation != null)
            {
                if (nextPinOperation.getState() != OperationState.FAILED)
                {
                    nextPinOperation.resume();
                    DpsLog.d(DpsLogCategory.PINNING, "Resuming next pin operation in the stack " +
                            "for collection %s", nextCollectionToPin.collection.getId());
                }
                else
                {
                    DpsLog.d(DpsLogCategory.PINNING, "Not resuming next pin operation in the " +
                            "stack because it failed - collection %s", nextCollectionToPin.
                            collection.getId());
                }
            }
            else
            {
                DpsLog.w(DpsLogCategory.PINNING, "Next operation in the stack did not match an " +
                        "existing Operation - collection %s", nextCollectionToPin.collection.
                        getId());
            }

        }
        else
        {
            DpsLog.d(DpsLogCategory.PINNING, "Pin stack is empty. Done downloading pinned " +
                "collections.");
        }
    }

    /**
     * The signal that is dispatched when a new pin operation has been started.
     *
     * @return A Signal that is dispatched when a new pin operation has been started.
     */
    public Signal<FilteredCollection> getOperationAddedSignal()
    {
        return _operationAddedSignal;
    }

    /**
     * Returns the pinning operation (if existing) for the given FilteredCollection
     *
     * @param collection The collection to get the operation for
     * @return The PinCollectionOperationList (if existing) for the given FilteredCollection
     */
    public synchronized PinCollectionOperationList getPinOperation(
        final FilteredCollection collection)
    {
        return _pendingPinOperationsMap.get(collection);
    }

    /**
     * Only a FAILED top operation is retried. pinCollection finds that entry on top, drops the
     * failed operation and starts a new one without pausing anything. Paused or running top
     * operations, and failed entries lower in the stack, are left as they are.
     */
    private synchronized void retryPinningIfNecessary()
    {
        if (!_pendingCollectionsStack.isEmpty())
        {
            final CollectionToPin topCollection = _pendingCollectionsStack.peek();
            final Operation pinCollectionOperation = _pendingPinOperationsMap.get(topCollection.collection);

            if (pinCollectionOperation != null &&
                    pinCollectionOperation.getState() == OperationState.FAILED)
            {
                pinCollection(topCollection.collectionElement, topCollection.collection);
            }
        }
    }

    /**
     * Used to keep track of the Collection we want to pin.
     */
    private static class CollectionToPin
    {
        /**
         * The element is kept so that retryPinningIfNecessary can call pinCollection again with
         * the same CollectionElement.
         */
        public final CollectionElement collectionElement;
        public final FilteredCollection collection;
        private PinCollectionOperationList _operation = null;
        private Signal.Handler<Operation<OperationProgress>> _removedHandler = null;

        public CollectionToPin(final CollectionElement collectionElement,
                               final FilteredCollection collection)
        {
            this.collectionElement = collectionElement;
            this.collection = collection;
        }

        public void setOperation(final PinCollectionOperationList operation,
                                 final Signal.Handler<Operation<OperationProgress>> removedHandler)
        {
            // A retry calls setOperation again on the same entry. That replaces both stored fields
            // and adds the new handler to the new operation's removed signal.
            _operation = operation;
            _removedHandler = removedHandler;
            _operation.getRemovedSignal().add(_removedHandler);
        }
    }

}
