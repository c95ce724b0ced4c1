/*
 * Keeps a stack of entity download managers so that only the most recently added one downloads
 * while each one beneath it is blocked, and ties the pin manager to that top one. A single handler
 * subscribes only to the top manager's has-downloads signal, pausing pinned downloads while that
 * manager has pending work and resuming them when it has none. Adding and removing must happen on
 * the main thread, and removing the top manager unblocks and resubscribes to the one below it.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.collectionview.pinning.PinManager;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.concurrent.CalledFromWrongThreadException;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.Stack;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A singleton class that will be injected into the application to manage download priorities
 * across activities.
 */
@Singleton public class ApplicationDownloadManager {

    // - Private Properties ========================================================================
    private final Stack<AbstractEntityDownloadManager> _fragmentDownloadManagers;
    /**
     * Last value seen by the handler; it starts false, so a first report of true pauses the pin
     * manager and a first report of false changes nothing.
     */
    private boolean _cachingWindowHasPendingDownloads;
    private final Signal.Handler<Boolean> _cachingWindowHasDownloadsHandler = new Signal.Handler<Boolean>() {

        @Override public void onDispatch(Boolean hasPendingDownloads) {
            synchronized (this) {
                // Acts only on a change: with the field false, a report of true calls
                // pauseDownloads, a second true does nothing, and a later false calls
                // resumeDownloads.
                if (_cachingWindowHasPendingDownloads != hasPendingDownloads) {
                    _cachingWindowHasPendingDownloads = hasPendingDownloads;
                    if (_cachingWindowHasPendingDownloads) {
                        _pinManager.pauseDownloads();
                    } else {
                        _pinManager.resumeDownloads();
                    }
                }
            }
        }
    };

    private final ThreadUtils _threadUtils;
    private final PinManager _pinManager;

    // - Constructor
    // ============================================================================
    @Inject public ApplicationDownloadManager(final ThreadUtils threadUtils,
                                              final PinManager pinManager) {

        _fragmentDownloadManagers = new Stack<>();
        _cachingWindowHasPendingDownloads = false;
        _threadUtils = threadUtils;
        _pinManager = pinManager;
    }

    // - Public Methods ============================================================================
    public void addFragmentDownloadManager(final AbstractEntityDownloadManager downloadManager) {
        // The stack and the blocking steps assume main-thread use, so a call from any other thread
        // throws CalledFromWrongThreadException before anything changes.
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must add fragment download managers on the main thread. Not thread safe.");
        }

        if (!_fragmentDownloadManagers.empty()) {
            final AbstractEntityDownloadManager top = _fragmentDownloadManagers.peek();

            DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Pausing fragment level download manager for entity %s", top.getEntity().getId());

            // The previous top is blocked by this manager and unsubscribed, so its pending
            // downloads no longer affect the pin manager.
            top.addDownloadBlocker(this, true);
            top.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);
        }

        DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Adding fragment level download manager for entity %s", downloadManager.getEntity().getId());

        _fragmentDownloadManagers.push(downloadManager);
        downloadManager.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
        // Dispatching the new top's current state right away brings the pin manager in line
        // without waiting for that manager's next signal.
        _cachingWindowHasDownloadsHandler.onDispatch(downloadManager.hasPendingDownloads());
    }

    public void removeFragmentDownloadManager(final AbstractEntityDownloadManager downloadManager) {
        if (!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must remove fragment download managers on the main thread. Not thread safe.");
        }

        if (_fragmentDownloadManagers.empty()) {
            DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager when there are none to remove.");
        } else if (_fragmentDownloadManagers.peek() == downloadManager) {
            // Only removing the top changes the active manager: it is popped and unsubscribed,
            // then the one below is subscribed, its state dispatched, and its block from this
            // manager lifted.
            _fragmentDownloadManagers.pop(); // Remove from top of stack.
            downloadManager.getHasDownloadsSignal().remove(_cachingWindowHasDownloadsHandler);

            DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Removing fragment level download manager for entity %s", downloadManager.getEntity().getId());

            if (!_fragmentDownloadManagers.empty()) {
                final AbstractEntityDownloadManager newTop = _fragmentDownloadManagers.peek();

                newTop.getHasDownloadsSignal().add(_cachingWindowHasDownloadsHandler);
                _cachingWindowHasDownloadsHandler.onDispatch(newTop.hasPendingDownloads());

                DpsLog.d(DpsLogCategory.ENTITY_DOWNLOAD, "Resuming fragment level download manager for entity %s", newTop.getEntity().getId());

                newTop.removeDownloadBlocker(this);

            }
        } else if (_fragmentDownloadManagers.remove(downloadManager)) {
            // A manager removed from below the top is only dropped from the stack; its block and
            // subscriptions are left as they were and the top stays active.
            DpsLog.w(DpsLogCategory.ENTITY_DOWNLOAD, "Removed a download manager that was not at the top of the download manager stack.");
        } else {
            DpsLog.e(DpsLogCategory.ENTITY_DOWNLOAD, new IllegalStateException(), "Attempted to remove a download manager that was not in the download manager stack.");
        }
    }
}
