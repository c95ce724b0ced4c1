/*
 * Wraps a Runnable so that each run is timed, and any run on the main thread lasting at least 17
 * ms is logged.
 */
package com.cytaza.android2.utils.performance;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

/**
 * {@link java.lang.Runnable} proxy to add simple performance analysis.
 */
public class DpsRunnable implements Runnable {

  private final int EXECUTION_THRESHOLD = 17;
  private final Runnable _runnable;
  private final DpsTimeTracker _timeTracker;

  @Inject
  ThreadUtils _threadUtils;

  public DpsRunnable(Runnable runnable) {
    // Injects _threadUtils from the application graph, which must already exist when a DpsRunnable
    // is created.
    MainApplication.getApplication().getApplicationGraph().inject(this);
    _runnable = runnable;
    _timeTracker = new DpsTimeTracker("DpsRunnable: " + _runnable.getClass().getName(), true,
            EXECUTION_THRESHOLD);
  }

  @Override
  public void run() {
    _timeTracker.start();
    // If the wrapped runnable throws, end is skipped and nothing is logged for that run.
    _runnable.run();
    _timeTracker.end();
  }
}
