/*
 * Base for renderers that produce a RefCountedBitmap. Subclasses implement render, and renderAsync
 * wraps it in a ListenableFutureTask submitted to a prioritized scheduler. At most one task is
 * pending per renderer: repeated calls return it, setLoadPriority hands it to the scheduler again,
 * cancel interrupts it, and completion clears it through a callback. setLoadPriority must be
 * called before renderAsync. The remaining methods are no-op or null-returning defaults for
 * viewport, scaling, size and justification.
 */
package com.cytaza.android2.content;

import android.graphics.Rect;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.HorizontalJustification;
import com.cytaza.android2.articlemodel.ScalingBehavior;
import com.cytaza.android2.articlemodel.VerticalJustification;
import com.cytaza.android2.image.RefCountedBitmap;
import com.cytaza.android2.utils.concurrent.PrioritizedTaskScheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class AbstractRenderer {
	
	/**
	 * Receives each new render task with the current priority. setLoadPriority passes an already
	 * scheduled task to it again with the new priority.
	 */
	private final PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> _taskScheduler;
	/**
	 * Stays null until setLoadPriority is called, and renderAsync throws while it is null.
	 */
	private LoadPriority _loadPriority = null;
	/**
	 * The pending task, or null when none is pending. It is read and written only under this
	 * instance's lock.
	 */
	private ListenableFutureTask<RefCountedBitmap> _renderTask = null;
	
	public AbstractRenderer(PrioritizedTaskScheduler<LoadPriority, ListenableFutureTask<?>> taskScheduler) {
		this._taskScheduler = taskScheduler;
	}
	
	/**
	 * Doesn't actually trigger the render, but creates a ListenableFutureTask calling render() which is scheduled and then returned.
	 * If a task is already pending, that task is returned instead.
	 * @param callback Can be null. Only added when a new task is created.
	 */
	public synchronized ListenableFuture<RefCountedBitmap> renderAsync(FutureCallback<RefCountedBitmap> callback) {
		if (this._loadPriority==null) {
			throw new IllegalStateException("A LoadPriority was never set for this Renderer!");
		}
		
		ListenableFutureTask<RefCountedBitmap> result;
		if (this._renderTask!=null) {
			// There is already a task representing this renderer.  Simply return it.
			result = this._renderTask;
		} else {
			// Create the task and schedule it.
			result = ListenableFutureTask.<RefCountedBitmap>create(new Callable<RefCountedBitmap>() {
				@Override
				public RefCountedBitmap call() throws Exception {
					return render();
				}
			});
			
			// The task is captured so completion clears the field only if it still points to this
			// task. After a cancel and a new renderAsync call, the old task's completion must not
			// drop the newer task.
			final ListenableFutureTask<RefCountedBitmap> task = result;
			Futures.addCallback(result, new FutureCallback<RefCountedBitmap>() {
				@Override
				public void onFailure(Throwable t) {
					clearRenderTask(task);
				}	
				@Override
				public void onSuccess(RefCountedBitmap result) {
					clearRenderTask(task);
				}
			}, MoreExecutors.directExecutor());
			
			
			// The caller's callback is attached only to a newly created task. When a task is
			// already pending, the callback argument is ignored.
			if (callback!=null) {
				Futures.addCallback(result, callback, MoreExecutors.directExecutor());
			}
			// Both scheduling and storing happen under the lock. A completion callback on another
			// thread therefore blocks until this method returns, then finds the stored task and
			// clears it.
			this._taskScheduler.schedule(result, this._loadPriority);
			this._renderTask = result;
		}
		return result;
	}	
	
	public synchronized void setLoadPriority(LoadPriority loadPriority) {
		// Passing the current priority does nothing. Otherwise any pending task is handed to the
		// scheduler again with the new priority.
		if (loadPriority != this._loadPriority) {
			if (this._renderTask!=null) {
				this._taskScheduler.schedule(this._renderTask, loadPriority);
			}
			this._loadPriority = loadPriority;
		}
	}

	private synchronized void clearRenderTask()
	{
		this._renderTask = null;
	}

	private synchronized void clearRenderTask(ListenableFutureTask<?> task)
	{
		if (this._renderTask == task) {
			this._renderTask = null;
		}
	}
	
	public synchronized void cancel() {
		if (this._renderTask!=null) {
			// cancel(true) can interrupt a running render. The failure callback it triggers may
			// run on this thread, which works because the lock is reentrant.
			this._renderTask.cancel(true);
		}
		this._renderTask = null;
	}
	

	/**
	 * These defaults make a renderer non-scalable with no viewport, and every layout setter does
	 * nothing.
	 */
	public boolean isViewportScalable() {
		return false;
	}
	
	public void setScalingFactor(float anchorScalingFactor, float scalingFactor) {
	}
	
	public void setViewport(Rect rect) {
	}
	
	public Rect getViewport() {
		return null;
	}
	
	public void setContentDeclaredSize(Dimension size) {
	}
	
	public void setScalingBehavior(ScalingBehavior behavior) {
	}
	
	public void unload() {
	}
	
	public void setWindowSize(Dimension windowSize) {
	
	}
	
	public void setHorizontalJustification(HorizontalJustification horizontalJustification) {
		
	}
	
	public void setVerticalJustification(VerticalJustification verticalJustification) {
		
	}

	
	/**
	 * Runs on the thread the scheduler uses for the task. Exceptions it throws, including
	 * OutOfMemoryError, reach callers as the future's failure.
	 */
	public abstract RefCountedBitmap render() throws InterruptedException, ExecutionException, OutOfMemoryError;
	
	
	
}
