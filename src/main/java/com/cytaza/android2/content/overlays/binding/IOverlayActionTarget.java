package com.cytaza.android2.content.overlays.binding;

import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.articlemodel.OverlayAction;

/**
 * The target of an overlay action.
 */
public interface IOverlayActionTarget {

  /**
   * Completion is reported through the delegate rather than by returning, so the action may finish
   * after this method returns.
   */
  void executeAction(OverlayAction action, ExecutionDelegate executionDelegate, OnEventOverlayBinding.Type eventType);

  /**
   * A delegate used by the {@link IOverlayActionTarget} to signal its completion to the
   * dispatcher.
   */
  interface ExecutionDelegate {

    /**
     * Should be invoked when execution of the overlay action has completed.
     */
    void done();

    /**
     * Should be invoked if an overlay action was cancelled prior to completion.
     */
    void cancel();
  }

}
