/*
 * Base for controllers that track whether their content is ready to display. Handlers registered
 * here are notified only when that state actually flips. The controller keeps the viewable element
 * index it was last given. Subclasses supply the view, lifecycle, visibility and memory behaviour
 * through the abstract methods.
 */
package com.cytaza.android2.collectionview.controller;

import android.view.View;

import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractArticleContentViewController {

  protected final CollectionContext _context;

  /**
   * Mirrors the handlers passed to the signal, so each handler reaches the signal at most once and
   * is only removed from it if it was registered here.
   */
  private final Set<Signal.Handler<Boolean>> _readyToDisplayHandlers = new HashSet<Signal.Handler<Boolean>>();
  private final SignalFactory.SignalImpl<Boolean> _readyToDisplaySignal;
  private final AtomicBoolean _isReadyToDisplay = new AtomicBoolean(false);

  /**
   * Stays -1 until setMaxDimensions is first called.
   */
  private int _viewableElementIndex = -1;


  public AbstractArticleContentViewController(CollectionContext context, SignalFactory signalFactory) {
    _context = context;

    _readyToDisplaySignal = signalFactory.createSignal();
  }

  public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
    // The dimensions are not used here, only the index is kept
    _viewableElementIndex = viewableElementIndex;
  }

  public int getViewableElementIndex() {
    return _viewableElementIndex;
  }


  public void addReadyToDisplayHandler(Signal.Handler<Boolean> handler) {
    // Set.add returns false for a handler already present, so a duplicate registration does not
    // reach the signal a second time.
    if (_readyToDisplayHandlers.add(handler)) {
      _readyToDisplaySignal.add(handler);
    }
  }

  public void removeReadyToDisplayHandler(Signal.Handler<Boolean> handler) {
    if (_readyToDisplayHandlers.remove(handler)) {
      _readyToDisplaySignal.remove(handler);
    }
  }


  public boolean isReadyToDisplay() {
    return _isReadyToDisplay.get();
  }

  protected void setReadyToDisplay(boolean isReady) {
    // compareAndSet only succeeds on a real transition. With the flag false,
    // setReadyToDisplay(true) sets it and dispatches true. A second call with true expects false,
    // finds true and dispatches nothing. Concurrent callers therefore produce one dispatch per
    // change.
    if (_isReadyToDisplay.compareAndSet(!isReady, isReady)) {
      _readyToDisplaySignal.dispatch(isReady);
    }
  }


  abstract void updateWindowSize(WindowSize maxSize);

  abstract void setImmediateVisibility(boolean visibleToUser);

  abstract void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean visibleToUser);

  abstract void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState);

  abstract void onLifecycleUpdateStarting();

  abstract View getView();

  abstract void unloadController();

  abstract boolean addMemoryEstimate(WindowLocation windowLocation);

  public abstract void setContentScaleToDefault();
}
