/*
 * Records one content item's lifecycle as it moves relative to the visible window. Each on*
 * callback saves the previous state, sets the new LifecycleState and WindowLocation, and rebuilds
 * the LoadPriority when needed. Focus, a ready state and a set of visibility blockers are kept
 * alongside. setReadyState notifies readiness handlers through one signal. The first blocker hides
 * the content's view and removing the last one shows it again, each time dispatching the new View
 * visibility on a second signal. Subclasses extend the callbacks to load or unload content.
 */
package com.cytaza.android2.content.delegates;

import android.view.View;

import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.content.IContent;
import com.cytaza.android2.content.LoadPriority;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

public class ContentLifecycleDelegate implements IContentLifecycle{

    protected LoadPriority _loadPriority;
    /**
     * _prevState always holds the value _state had before the most recent lifecycle callback.
     */
    protected LifecycleState _state = LifecycleState.OUTSIDE;
    protected LifecycleState _prevState = LifecycleState.OUTSIDE;
    protected WindowLocation _location = null;             //Will only get set if _state (enum above) isn't OUTSIDE.
    protected boolean _isFocused = false;
    /**
     * The content stays hidden while this set is non-empty, and blockers are matched by equals.
     */
    protected final Set<Object> _visibilityBlockers = new HashSet<>();

    protected ReadyState _readyState = ReadyState.NONE;

    protected final IContent _content;
    protected final LoadPriority.ContentType _contentType;

    private final SignalFactory.SignalImpl<IContent> _readyToDisplaySignal;
    /**
     * Mirrors the handlers registered on _readyToDisplaySignal, so each distinct handler reaches
     * the signal once and onExitFar can clear both together.
     */
    private final Set<Signal.Handler<IContent>> _readyToDisplayHandlers;
    private final SignalFactory.SignalImpl<Integer> _changingVisibilitySignal;


    public ContentLifecycleDelegate(IContent content, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        _content = content;
        _contentType = contentType;
        _readyToDisplaySignal = signalFactory.createSignal();
        _readyToDisplayHandlers = new HashSet<>();
        _changingVisibilitySignal = signalFactory.createSignal();
    }


    @Override
    public void onOutside() {
        // Unlike onExitFar, this keeps _loadPriority and the readiness handlers, so the last FAR
        // or NEAR priority stays readable.
        _prevState = _state;
        _state = LifecycleState.OUTSIDE;
        _location = null;
    }


    @Override
    public void onFar(int subPriority, WindowLocation location) {
        _prevState = _state;
        _state = LifecycleState.FAR;
        _location = location;
        updateLoadPriority(subPriority);
    }

    @Override
    public void onNear(int subPriority, WindowLocation location) {
        _prevState = _state;
        _state = LifecycleState.NEAR;
        _location = location;
        updateLoadPriority(subPriority);
    }

    @Override
    public void onInView() {
        _prevState = _state;
        _state = LifecycleState.IN_VIEW;
        _location = WindowLocation.IN_VIEW;
        // In view always uses sub-priority 0.
        updateLoadPriority(0);
    }


    @Override
    public void onExitFar() {
        _prevState = _state;
        _state = LifecycleState.EXIT_FAR;
        _location = null;
        // Exiting far drops the priority and every readiness handler, so listeners must register
        // again if the content comes back.
        _loadPriority = null;
        _readyToDisplaySignal.removeAll();
        _readyToDisplayHandlers.clear();
    }



    @Override
    public void onFocus() {
        _isFocused = true;
    }

    @Override
    public void onUnfocus() {
        _isFocused = false;
    }



    @Override
    public synchronized LifecycleState getLifecycleState() {
        return _state;
    }


    public synchronized WindowLocation getWindowLocation() {
        return _location;
    }

    @Override
    public synchronized boolean isFocused() {
        return _isFocused;
    }

    @Override
    public void setReadyState(ReadyState state) {

        synchronized (this) {

            // Dispatches only on a real change, so setting FULL twice notifies handlers once; the
            // dispatch runs while this object's lock is held.
            if (_readyState != state) {
                _readyState = state;
                _readyToDisplaySignal.dispatch(_content);
            }

        }

    }

    public synchronized LoadPriority getLoadPriority() {
        return _loadPriority;
    }

    @Override
    public void addReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        // Set.add returns false for a handler already present, so a duplicate is never added to
        // the signal twice.
        if (_readyToDisplayHandlers.add(handler))
            _readyToDisplaySignal.add(handler);
    }


    @Override
    public void removeReadyToDisplayHandler(Signal.Handler<IContent> handler) {
        if (_readyToDisplayHandlers.remove(handler))
            _readyToDisplaySignal.remove(handler);
    }


    @Override
    public ReadyState getReadyState() {

        synchronized (this) {
            return _readyState;
        }

    }

    @Override
    public boolean addVisibilityBlocker(Object blocker){

        // True only for a new blocker that is also the first. For example, adding A hides the view
        // and returns true; adding B then returns false and changes nothing; adding A again also
        // returns false.
        boolean didAddObject = _visibilityBlockers.add(blocker) && _visibilityBlockers.size() == 1;
        if (didAddObject) setContentVisibility(blocker, View.INVISIBLE);
        return didAddObject;

    }

    @Override
    public boolean removeVisibilityBlocker(Object blocker){

        // True only when the blocker was present and was the last one. With A and B present,
        // removing A returns false and the view stays hidden; removing B then shows it. Removing
        // an unknown blocker returns false.
        boolean didRemoveObject = _visibilityBlockers.remove(blocker) && _visibilityBlockers.isEmpty();
        if (didRemoveObject) setContentVisibility(blocker, View.VISIBLE);
        return didRemoveObject;

    }


    /**
     * Sets the view's visibility first, then dispatches the same View constant to listeners of
     * getChangingVisibilitySignal.
     */
    protected void setContentVisibility(Object blocker, int visibility){

        _content.getView().setVisibility(visibility);
        _changingVisibilitySignal.dispatch(visibility);

    }

    @Override
    public Signal<Integer> getChangingVisibilitySignal() {
        return _changingVisibilitySignal;
    }

    protected void updateLoadPriority(int subPriority) {

        // A new LoadPriority is built only when content type, state or sub-priority differ, so
        // repeated calls with equal values keep the same object.
        if (_loadPriority == null || _loadPriority.getContentType() != _contentType || _loadPriority.getLifecycleState() != _state || _loadPriority.getSubPriority() != subPriority)
            _loadPriority = new LoadPriority(_contentType, _state, subPriority);

    }


}
