/*
 * Runs work on the Android main thread through a Handler bound to the main looper. With
 * performance logging on, each runnable is posted inside a DpsRunnable, and a static map from the
 * caller's runnable to that wrapper lets later throttling or removal find what was queued. A
 * cleanup posted right after drops the entry once the wrapper has run. The map and handler are
 * static, so all instances share them.
 */
package com.cytaza.android2.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.performance.DpsRunnable;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThreadUtils {
	private static final HashMap<Runnable, DpsRunnable> _runnableMap = new HashMap<Runnable, DpsRunnable>();
	private static final Handler _uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Each factory counts separately, naming threads such as NetworkExecutor-Thread-0, then -1.
	 */
	public static ThreadFactory getNamedThreadFactory(final String name) {
		return new ThreadFactory() {
			private int count = 0;

			@Override
			public Thread newThread(Runnable r) {
				Thread thread = Executors.defaultThreadFactory().newThread(r);
				thread.setName(name + "-Thread-" + count++);
				return thread;
			}
		};
	}

	@Inject
	public ThreadUtils() {
	}

	public boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public void runOnUiThread(Runnable runnable) {
		Runnable actualRunnable = runnable;
		Runnable cleanup = null;
		if (DpsLogCategory.PERFORMANCE.isEnabled()) {
			actualRunnable = new DpsRunnable(runnable);
			synchronized (_runnableMap) {
				_runnableMap.put(runnable, (DpsRunnable) actualRunnable);
			}
			cleanup = forgetter(runnable, (DpsRunnable) actualRunnable);
		}
		// On the main thread the work runs inline at once; otherwise it is posted, and the
		// handler's post order runs the cleanup after it.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			actualRunnable.run();
			if (cleanup != null) {
				cleanup.run();
			}
		} else {
			_uiHandler.post(actualRunnable);
			if (cleanup != null) {
				_uiHandler.post(cleanup);
			}
		}
	}

	private static Runnable forgetter(final Runnable runnable, final DpsRunnable wrapper) {
		return new Runnable() {
			@Override
			public void run() {
				synchronized (_runnableMap) {
					// Removes the entry only if it still holds this wrapper, so a newer post of
					// the same runnable keeps its entry.
					if (_runnableMap.get(runnable) == wrapper) {
						_runnableMap.remove(runnable);
					}
				}
			}
		};
	}

	public void postOnUiThread(Runnable runnable, long delayMillis, boolean throttle) {
		Runnable actualRunnable = runnable;
		// Throttling drops a pending post of the same runnable first; under performance logging
		// the queued object is the wrapper, found through the map.
		if (throttle) {
			if (DpsLogCategory.PERFORMANCE.isEnabled()) {
				// The method removeUiThreadRunnable() also replaces the runnable with its performance proxy
				synchronized (_runnableMap) {
					actualRunnable = _runnableMap.remove(runnable);
				}
			}
			_uiHandler.removeCallbacks(actualRunnable);
		}
		Runnable cleanup = null;
		if (DpsLogCategory.PERFORMANCE.isEnabled()) {
			actualRunnable = new DpsRunnable(runnable);
			synchronized (_runnableMap) {
				_runnableMap.put(runnable, (DpsRunnable) actualRunnable);
			}
			cleanup = forgetter(runnable, (DpsRunnable) actualRunnable);
		}
		if (delayMillis > 0) {
			_uiHandler.postDelayed(actualRunnable, delayMillis);
			if (cleanup != null) {
				// Same delay, so the cleanup runs after the wrapper.
				_uiHandler.postDelayed(cleanup, delayMillis);
			}
		} else {
			_uiHandler.post(actualRunnable);
			if (cleanup != null) {
				_uiHandler.post(cleanup);
			}
		}
	}

    public void post(android.view.View view,Runnable runnable){
            // Goes straight to the view's queue, with no wrapper or map entry.
            view.post(runnable);
    }

    public void removeUiThreadRunnable(Runnable runnable) {
        Runnable actualRunnable = runnable;
        if (DpsLogCategory.PERFORMANCE.isEnabled()) {
            synchronized (_runnableMap) {
                actualRunnable = _runnableMap.remove(runnable);
            }
        }
        // Null when no entry remains, for example after the wrapper already ran.
        if (actualRunnable != null) {
            _uiHandler.removeCallbacks(actualRunnable);
        }
    }
}
