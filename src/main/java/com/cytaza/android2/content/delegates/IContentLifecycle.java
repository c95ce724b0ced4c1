/*
 * Contract for per-content lifecycle callbacks driven by the content's distance from the view,
 * together with focus, readiness and visibility-blocker tracking.
 */
package com.cytaza.android2.content.delegates;

import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.content.IContent;
import com.cytaza.android2.signal.Signal;

public interface IContentLifecycle {

    /**
     * Declaration order matters: implementations compare ordinals, treating later states as closer
     * to the view, from EXIT_FAR up to IN_VIEW.
     */
    public enum LifecycleState { EXIT_FAR, OUTSIDE, FAR, NEAR, IN_VIEW }
    /**
     * Ordered from nothing ready to fully ready.
     */
    public enum ReadyState { NONE, PARTIAL, FULL }

    void onFar(int subPriority, WindowLocation location);
    void onNear(int subPriority, WindowLocation location);
    void onOutside();
    void onInView();
    void onExitFar();
    void onFocus();
    void onUnfocus();
    LifecycleState getLifecycleState();
    boolean isFocused();
    void setReadyState(ReadyState visualState);
    void addReadyToDisplayHandler(Signal.Handler<IContent> handler);
    void removeReadyToDisplayHandler(Signal.Handler<IContent> handler);
    ReadyState getReadyState();
    boolean addVisibilityBlocker(Object blocker);
    boolean removeVisibilityBlocker(Object blocker);
    Signal<Integer> getChangingVisibilitySignal();

}
