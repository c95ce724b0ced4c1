/*
 * When performance logging is enabled and the current thread is the main thread, logs a warning
 * that names one stack frame, followed by the next few frames.
 */
package com.cytaza.android2.utils.performance;

import android.os.Looper;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

/**
 * Debugging class to catch the caller. Used to find potential UI thread reads.
 */
public class DpsUIThreadCatcher {

  private static int STACK_DEPTH = 4;
  private static int STACK_BEGIN_INDEX = 3; // sets the beginning index of the stack trace

  public static void catchMeIfYouCan() {
    if (DpsLogCategory.PERFORMANCE.isEnabled() &&
        Looper.myLooper() == Looper.getMainLooper()) {
      int frameIndex = STACK_BEGIN_INDEX;
      int endFrameIndex = STACK_BEGIN_INDEX + STACK_DEPTH;
      StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      // With STACK_BEGIN_INDEX at 3 and STACK_DEPTH at 4, frame 3 is named in the warning and
      // frames 4, 5 and 6 are then logged one per line.
      StackTraceElement element = stackTrace[frameIndex++];
      String methodName = element.getMethodName();
      String className = element.getClassName();
      DpsLog.w(DpsLogCategory.PERFORMANCE, "DpsUIThreadCatcher.catchMeIfYouCan: %s.%s is" +
          " called on UI thread", className, methodName);
      for (; frameIndex < endFrameIndex; ++frameIndex) {
        DpsLog.w(DpsLogCategory.PERFORMANCE,  stackTrace[frameIndex].toString());
      }
    }
  }
}
