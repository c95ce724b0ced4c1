/*
 * Runs at most a fixed number of tasks at once on an executor and keeps the rest in a TaskQueue.
 * Each started task is wrapped in a ListenableFutureTask whose listener, on completion or
 * cancellation, frees the slot and pulls queued tasks until the slots fill or the queue empties.
 * Every method locks the scheduler, and Java monitors are reentrant, so listeners fired inside
 * cancel() can call back in.
 */
package com.cytaza.android2.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * This class separates which tasks are running from which tasks are waiting to be executed. It uses the function
 * <code>executor.execute()</code> to run a task. It also intercepts the completion of a task to know when to run the
 * next waiting task, if any.
 */
public class TaskScheduler<T extends Runnable> {
    private final Executor _executor;
    private final TaskQueue<T> _queue;
    private final int _maxSimultaneousTasks;
    /**
     * Tasks already started; queued tasks never appear here or in the wrapper map.
     */
    private final Set<T> _runningTasks = new LinkedHashSet<T>();
    private boolean _isPaused = false;
    private Map<T, ListenableFuture<Void>> _taskToWrapper = new LinkedHashMap<T, ListenableFuture<Void>>();
    
    public TaskScheduler(Executor executor, TaskQueue<T> queue, int maxRunningTasks) {
        if(maxRunningTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }
        _executor = executor;
        _queue = queue;
        _maxSimultaneousTasks = maxRunningTasks;
    }
    
    public synchronized void schedule(T task) {
        // While paused, new tasks are only queued, even if a slot is free.
        if(hasCapacityToRun() && !_isPaused) {
            ListenableFutureTask<Void> wrapper = wrap(task);
            _taskToWrapper.put(task, wrapper);
            _runningTasks.add(task);
            _executor.execute(wrapper);
        } else {
            _queue.add(task);
        }
    }
    
    public synchronized void resume() {
        if(_isPaused) {
            _isPaused = false;
            // Starts queued tasks until all slots are used. The rest follow as tasks complete.
            if(hasCapacityToRun()) {
                runNextTask();
            }
        }
    }
    
    public synchronized void pause() {
        _isPaused = true;
    }
    
    public synchronized boolean isPaused() {
        return _isPaused;
    }
    
    public synchronized void cancel(Runnable runnable) {
        ListenableFuture<Void> task = _taskToWrapper.get(runnable);
        if(task != null) {
            // Queued tasks have no wrapper, so this ignores them. Cancelling a running task
            // completes its future, and the listener frees the slot and starts the next one.
            task.cancel(true);
        }
    }
    
    public synchronized void cancelAll() {
        // Clearing the queue first leaves the listeners fired below nothing to start, so the
        // running set does not grow during the loop.
        _queue.clear();
        Iterator<T> i = _runningTasks.iterator();
        while(i.hasNext()) {
            ListenableFuture<Void> wrapper = _taskToWrapper.get(i.next());
            // Removed before cancelling, so the listener's own removal finds nothing.
            i.remove();
            wrapper.cancel(true);
        }
    }
    
    /**
     * Forgets all running tasks so that queued tasks can run.
     */
    public synchronized void clearRunningTasks() {
        // The forgotten tasks keep running; when they finish, their listeners find no entry to
        // remove.
        for(T entry : _runningTasks) {
            _taskToWrapper.remove(entry);
        }
        _runningTasks.clear();
        runNextTask();
    }
    
    public synchronized Set<T> getRunningTasks() {
        return new LinkedHashSet<T>(_runningTasks);
    }
    
    synchronized boolean hasCapacityToRun() {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }
    
    private synchronized void onTaskComplete(Runnable task) {
        _taskToWrapper.remove(task);
        _runningTasks.remove(task);
        runNextTask();
    }
    
    private synchronized ListenableFutureTask<Void> wrap(final Runnable task) {
        ListenableFutureTask<Void> wrapper = ListenableFutureTask.create(task, null);
        // With the direct executor the listener runs on whichever thread completes the future: the
        // pool thread after the task, or the caller of cancel.
        wrapper.addListener(new Runnable() {
            @Override
            public void run() {
                onTaskComplete(task);
            }
        }, MoreExecutors.directExecutor());
        return wrapper;
    }
    
    private synchronized void runNextTask() {
        // With two slots, one task running and three queued, one task is polled and started, then
        // the loop stops because both slots are taken.
        while(!_isPaused && hasCapacityToRun()) {
	        T runnable = _queue.poll();
	        if(runnable == null) {
	            break;
	        }
	        schedule(runnable);
        }
    }
}
