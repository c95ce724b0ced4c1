/*
 * Tracks a fixed list of content items and sorts each one into a pending set or a ready set by
 * comparing its ready-state ordinal with a threshold. The listener gets onShowContent when the
 * pending set empties and onHideContent when an item falls back below the threshold. The
 * _contentShown flag makes each callback fire only on a change, so the two always alternate. Ready
 * signals from other threads are reposted to the UI thread, so the sets change only on the main
 * thread. setEnabled registers or unregisters the handler on every item.
 */
package com.cytaza.android2.content;

import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.content.overlays.IOverlayView;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches a group of content views and calls the listener when they have all entered the desired
 * ReadyState
 */
public class ContentReadyHandler implements Signal.Handler<IContent> {

    /**
     * Both callbacks receive the key given to the constructor, so one listener can tell apart
     * several handlers.
     */
    public interface ContentReadyListener {
        public void onShowContent(Object key);
        public void onHideContent(Object key);
    }

    /**
     * While the handler is enabled, each item sits in exactly one of these sets. Disabling empties
     * both sets.
     */
    private final Set<IContent> _pendingContent    = new HashSet<IContent>();
    private final Set<IContent> _readyContent      = new HashSet<IContent>();
    private final Object _key;
    private final ContentReadyListener _listener;
    private final List<IContent> _contentList;
    private final IContentLifecycle.ReadyState _readyState;
    /**
     * An item counts as ready when its state's ordinal is at least this value. For example, with a
     * threshold ordinal of 2, an item at ordinal 3 is ready and one at ordinal 1 is pending.
     */
    private final int _readyStateOrdinal;
    private boolean _enabled       = true;
    private boolean _contentShown  = false;
    private final ThreadUtils _threadUtils;

    /**
     * The constructor ends with updateContentShown, so an empty list or an all-ready list calls
     * onShowContent before the constructor returns.
     */
    public ContentReadyHandler(Object key, List<IContent> contentList, ContentReadyListener listener, IContentLifecycle.ReadyState readyState, ThreadUtils threadUtils) {

        _threadUtils = threadUtils;
        _key          = key;
        _listener     = listener;
        _contentList  = contentList;
        _readyState   = readyState;
        _readyStateOrdinal = readyState.ordinal();

        for (IContent content : contentList) {
            if (content.getLifecycleDelegate().getReadyState().ordinal() >= _readyStateOrdinal) {
                _readyContent.add(content);
            } else {
                _pendingContent.add(content);
            }
            // The handler registers on every item whatever its current state, so later moves in
            // either direction reach onDispatch.
            content.getLifecycleDelegate().addReadyToDisplayHandler(this);
        }
        updateContentShown();
    }

    public void setEnabled(boolean enabled) {

        // Calling this again with the current value does nothing.
        if (_enabled != enabled) {
            _enabled = enabled;
            // add or remove handler for each content item
            for (IContent content : _contentList) {
                if (_enabled) {
                    IContentLifecycle.ReadyState readyState = content.getLifecycleDelegate().getReadyState();
                    if (readyState.ordinal() >= _readyStateOrdinal) {
                        _readyContent.add(content);
                        _pendingContent.remove(content);
                    } else {
                        _pendingContent.add(content);
                        _readyContent.remove(content);
                    }
                    content.getLifecycleDelegate().addReadyToDisplayHandler(this);
                } else {
                    content.getLifecycleDelegate().removeReadyToDisplayHandler(this);
                    // Clearing inside the loop repeats for every item, but the result is the same.
                    // _contentShown is kept, so after re-enabling a callback fires only if the
                    // recomputed state differs.
                    _pendingContent.clear();
                    _readyContent.clear();
                }
            }

            // Disabling never calls the listener, and the last shown or hidden state stays in
            // effect.
            if (_enabled) {
                updateContentShown();
            }
        }
    }

    /**
     * content ready signal handler
     */
    @Override
    public void onDispatch(final IContent data) {

        // A signal from another thread re-enters this method on the UI thread, and _enabled is
        // checked only then, so a signal queued before a disable is dropped.
        if (_threadUtils.isMainThread()) {
            if(_enabled) {
                IContentLifecycle.ReadyState readyState = data.getLifecycleDelegate().getReadyState();
                if (readyState.ordinal() >= _readyStateOrdinal) {
                    _readyContent.add(data);
                    _pendingContent.remove(data);
                } else {
                    _pendingContent.add(data);
                    _readyContent.remove(data);
                }
                DpsLog.v(DpsLogCategory.ARTICLE_VIEW, "ContentReadyHandler.onDispatch(key=%s) readyState=%s/%s, pendingCount=%d, readyCount=%d, %s %s", _key, readyState, _readyState, _pendingContent.size(), _readyContent.size(), data.getClass().getSimpleName(), data instanceof IOverlayView ? ((IOverlayView) data).getData().id : null);
                updateContentShown();
            }
        } else {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDispatch(data);
                }
            });
        }
    }

    private void updateContentShown() {
        // The listener fires only when the state flips, so repeated signals that leave the pending
        // set empty cause no second onShowContent.
        if (_pendingContent.isEmpty()) {
            if (!_contentShown) {
                _contentShown = true;
                _listener.onShowContent(_key);
            }
        } else {
            if (_contentShown) {
                _contentShown = false;
                _listener.onHideContent(_key);
            }
        }
    }
}
