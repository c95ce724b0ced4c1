/*
 * Measures elapsed uptime between start and end and logs a verbose performance message when the
 * duration reaches the threshold. It does nothing while the PERFORMANCE log category is disabled.
 */
package com.cytaza.android2.utils.performance;

import android.os.Looper;
import android.os.SystemClock;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

/**
 * Simple code execution time tracker.
 */
public class DpsTimeTracker {

  private final String _description;
  private final boolean _uiThreadOnly;
  private final int _durThreshold;
  private long _startTime = 0;

  public DpsTimeTracker(String description, boolean uiThreadOnly, int durThreshold) {
    _description = description;
    _uiThreadOnly = uiThreadOnly;
    _durThreshold = durThreshold;
  }

  public void start() {
    if (DpsLogCategory.PERFORMANCE.isEnabled()) {
      _startTime = SystemClock.uptimeMillis();
    }
  }

  public void end() {
    if (DpsLogCategory.PERFORMANCE.isEnabled()) {
      boolean logIt = true;
      // On any other thread myLooper is null or a different looper, so with _uiThreadOnly set only
      // main-thread runs are logged.
      if (_uiThreadOnly && Looper.getMainLooper() != Looper.myLooper()) {
        logIt = false;
      }
      if (logIt) {
        long dur = SystemClock.uptimeMillis() - _startTime;
        // With a threshold of 17, a 20 ms run logs "DpsTimeTracker: description = 20 ms", and a 16
        // ms run logs nothing.
        if (dur >= _durThreshold) {
          DpsLog.v(DpsLogCategory.PERFORMANCE, "DpsTimeTracker: %s = %d ms",
                  _description, dur);
        }
      }
    }
  }
}
