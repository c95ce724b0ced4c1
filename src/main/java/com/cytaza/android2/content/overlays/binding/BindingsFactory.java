/*
 * Singleton factory that hands out a new OverlayActionTaskScheduler per call, each capping
 * concurrent tasks on the given executor.
 */
package com.cytaza.android2.content.overlays.binding;

import java.util.concurrent.Executor;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BindingsFactory {

  @Inject
  public BindingsFactory() {
  }

  /**
   * The scheduler constructor throws IllegalArgumentException when maxSimultaneousTasks is below
   * 1.
   */
  OverlayActionTaskScheduler getOverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks) {
    return new OverlayActionTaskScheduler(executor, maxSimultaneousTasks);
  }
}
