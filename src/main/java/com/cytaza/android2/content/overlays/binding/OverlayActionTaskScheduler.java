package com.cytaza.android2.content.overlays.binding;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.cytaza.android2.articlemodel.OnEventOverlayBinding;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Used to schedule runnables to run as the results of actions. The scheduler limits the number
 * of runnables that are run at one time so as not to overwhelm the system. Overflow runnables
 * are kept on a queue and scheduled when an open slot becomes available.
 */
class OverlayActionTaskScheduler {

  private final Executor _executor;
  /**
   * Unbounded LinkedBlockingQueue, so offer fails only once Integer.MAX_VALUE entries are waiting;
   * tasks leave in first-in, first-out order.
   */
  private final BlockingQueue<QueuedRunnable> _queue = new LinkedBlockingQueue<QueuedRunnable>();
  /**
   * Runnables currently holding a slot. Each one is also a key in _runnableToWrapper until it
   * completes or is cancelled. Equal runnables share a single entry.
   */
  private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();
  private final int _maxSimultaneousTasks;

  private boolean _isPaused = false;
  private Map<Runnable, Wrapper> _runnableToWrapper = new LinkedHashMap<Runnable, Wrapper>();

  public OverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks) {
    // A limit of 0 would leave every task queued forever, so it is rejected up front.
    if (maxSimultaneousTasks < 1)
      throw new IllegalArgumentException("Must be able to run at least 1 task!");
    _executor = executor;
    _maxSimultaneousTasks = maxSimultaneousTasks;
  }

  /**
   * Schedules a runnable to be run. If it cannot be immediately run, it is queued for future
   * execution.
   *
   * @param runnable The runnable to run
   * @param id An id associated with the runnable. This id is used when cancelling it.
   * @param event The event type associated with the runnable.
   */
  public synchronized void schedule(final Runnable runnable, String id, OnEventOverlayBinding.Type event) {
    // With a limit of 2 and two tasks running, a third call is queued and starts when either of
    // the first two finishes.
    if (hasCapacityToRun() && !_isPaused) {
      final Wrapper wrapper = wrap(runnable, id, event);
      // Bookkeeping comes before execute because the executor may run the task inline, and its
      // completion listener must find these entries to free the slot.
      _runnableToWrapper.put(runnable, wrapper);
      _runningTasks.add(runnable);
      _executor.execute(wrapper.task);
    } else if (!_queue.offer(new QueuedRunnable(runnable, id, event))) {
      DpsLog.e(DpsLogCategory.OVERLAYS, "Bindings - Failed to schedule runnable for '%s'", id);
    }
  }

  /**
   * Cancels all queued and running runnables corresponding to a particular id.
   *
   * @param id The id associated with the runnables to cancel.
   */
  public synchronized void cancelTasksById(String id) {
    // Remove all queued tasks with the id
    Iterator<QueuedRunnable> i = _queue.iterator();
    while (i.hasNext()) {
      QueuedRunnable runnable = i.next();
      // Queued ids must be non-null for this equals call; a null argument matches nothing.
      if (runnable.id.equals(id))
        i.remove();
    }

    // Remove all running tasks with the id
    Iterator<Runnable> j = new ArrayList<Runnable>(_runningTasks).iterator();
    while (j.hasNext()) {
      Runnable task = j.next();
      Wrapper wrapper = _runnableToWrapper.get(task);
      if (wrapper != null && wrapper.id.equals(id)) {
        _runnableToWrapper.remove(task);
        _runningTasks.remove(task);
        wrapper.cancel();
      }
    }
  }

  public synchronized void cancelTasksByIdAndEventType(String id, OnEventOverlayBinding.Type event) {
    Iterator<QueuedRunnable> i = _queue.iterator();
    while (i.hasNext()) {
      QueuedRunnable runnable = i.next();
      if (runnable.id.equals(id) && runnable.event == event)
        i.remove();
    }

    Iterator<Runnable> j = new ArrayList<Runnable>(_runningTasks).iterator();
    while (j.hasNext()) {
      Runnable task = j.next();
      Wrapper wrapper = _runnableToWrapper.get(task);
      if (wrapper != null && wrapper.id.equals(id) && wrapper.event == event) {
        _runnableToWrapper.remove(task);
        _runningTasks.remove(task);
        wrapper.cancel();
      }
    }
  }

  /**
   * Cancels all queued and running runnables.
   */
  public synchronized void cancelAll() {
    // The queue is cleared first so that completions fired by the cancels below find nothing new
    // to start.
    _queue.clear();
    Iterator<Runnable> i = _runningTasks.iterator();
    while (i.hasNext()) {
      Runnable runnable = i.next();
      Wrapper wrapper = _runnableToWrapper.get(runnable);
      i.remove();
      if (wrapper != null)
        wrapper.cancel();
    }
    _runnableToWrapper.clear();
  }

  private synchronized boolean hasCapacityToRun() {
    return _runningTasks.size() < _maxSimultaneousTasks;
  }

  private synchronized void onTaskComplete(Runnable task, String id) {
    _runnableToWrapper.remove(task);
    _runningTasks.remove(task);
    runNextTask();
  }

  private synchronized Wrapper wrap(final Runnable task, final String id, final OnEventOverlayBinding.Type event) {
    // A runnable that throws still completes the future, so the listener runs and its slot is
    // freed.
    ListenableFutureTask<Void> listenableTask = ListenableFutureTask.create(task, null);
    listenableTask.addListener(new Runnable() {
      @Override
      public void run() {
        onTaskComplete(task, id);
      }
    }, MoreExecutors.directExecutor());
    return new Wrapper(listenableTask, id, event);
  }

  private synchronized void runNextTask() {
    if (!_isPaused) {
      // At most one queued task starts per completion, so the number of running tasks stays within
      // the limit.
      QueuedRunnable queuedRunnable = _queue.poll();
      if (queuedRunnable != null)
        schedule(queuedRunnable.runnable, queuedRunnable.id, queuedRunnable.event);
    }
  }

  private static final class QueuedRunnable {

    final Runnable runnable;
    final String id;
    final OnEventOverlayBinding.Type event;

    QueuedRunnable(Runnable runnable, String id, OnEventOverlayBinding.Type event) {
      this.runnable = runnable;
      this.id = id;
      this.event = event;
    }
  }

  private static final class Wrapper {

    final ListenableFutureTask<Void> task;
    final String id;
    final OnEventOverlayBinding.Type event;

    Wrapper(ListenableFutureTask<Void> task, String id, OnEventOverlayBinding.Type event) {
      this.task = task;
      this.id = id;
      this.event = event;
    }

    void cancel() {
      // Passing true interrupts a task that is already running. Cancelling also fires the
      // completion listener, which may start the next queued task.
      task.cancel(true);
    }
  }

}
