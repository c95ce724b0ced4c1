/*
 * Keeps a pending-downloads flag under the instance lock and dispatches the new value on a Boolean
 * signal only when it actually changes. Subclasses supply the entity and the blocker methods, and
 * report pending state through setHasPendingDownloads.
 */
package com.cytaza.android2.operation.article;

import com.cytaza.android2.model.Entity;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;

/**
 * Base class for entity download managers. Tracks whether downloads are pending and
 * dispatches a signal whenever that state changes.
 */
abstract class AbstractEntityDownloadManager
{
    private final SignalFactory.SignalImpl<Boolean> _hasDownloadsSignal;
    /**
     * Starts false, so the first call with false dispatches nothing.
     */
    private boolean _hasPendingDownloads = false;

    protected AbstractEntityDownloadManager(final SignalFactory signalFactory)
    {
        _hasDownloadsSignal = signalFactory.createSignal();
    }

    public Signal<Boolean> getHasDownloadsSignal()
    {
        return _hasDownloadsSignal;
    }

    abstract void addDownloadBlocker(final Object token, final boolean blockAllOperations);

    abstract void removeDownloadBlocker(final Object token);

    abstract Entity getEntity();

    /**
     * Repeated values are filtered out: the calls true, true, false dispatch true and then false.
     * Dispatch happens while the lock is held, so listeners run inside it.
     */
    protected synchronized void setHasPendingDownloads(final boolean value)
    {
        if (_hasPendingDownloads != value)
        {
            _hasPendingDownloads = value;
            _hasDownloadsSignal.dispatch(_hasPendingDownloads);
        }
    }

    synchronized boolean hasPendingDownloads()
    {
        return _hasPendingDownloads;
    }
}
