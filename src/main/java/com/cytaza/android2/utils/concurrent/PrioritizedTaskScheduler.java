package com.cytaza.android2.utils.concurrent;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A TaskScheduler whose waiting tasks run in priority order: lower priorities (by compareTo) run
 * first and a null priority runs last. Scheduling a waiting task again with a new priority moves
 * it; a task that is already running keeps running.
 */
public class PrioritizedTaskScheduler<P extends Comparable<? super P>, T extends Runnable>
{
	private final Map<Runnable, P> _priorities = Collections.synchronizedMap(new HashMap<Runnable, P>());
	private final PrioritizedTaskQueue<T> _queue;
	private final TaskScheduler<T> _scheduler;

	public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks)
	{
		_queue = new PrioritizedTaskQueue<T>(11, new Comparator<Runnable>()
		{
			@Override
			public int compare(Runnable lhs, Runnable rhs)
			{
				P left = _priorities.get(lhs);
				P right = _priorities.get(rhs);
				if (left == null || right == null)
				{
					return left == right ? 0 : (left == null ? 1 : -1);
				}
				return left.compareTo(right);
			}
		})
		{
			private static final long serialVersionUID = 1L;

			@Override
			public T poll()
			{
				// A task leaving the queue to run no longer needs its priority.
				T task = super.poll();
				if (task != null)
				{
					_priorities.remove(task);
				}
				return task;
			}
		};
		_scheduler = new TaskScheduler<T>(executor, _queue, maxSimultaneousTasks);
	}

	public synchronized void schedule(T task, P priority)
	{
		if (_queue.remove(task))
		{
			// Re-inserted so the queue orders it by the new priority.
			_priorities.put(task, priority);
			_queue.add(task);
		}
		else if (!_scheduler.getRunningTasks().contains(task))
		{
			_priorities.put(task, priority);
			_scheduler.schedule(task);
			if (!_queue.contains(task))
			{
				_priorities.remove(task);
			}
		}
	}

	/**
	 * Cancels running tasks and drops waiting ones; waiting tasks that are futures are cancelled
	 * so nobody waits on them.
	 */
	public synchronized void cancelAll()
	{
		T task;
		while ((task = _queue.poll()) != null)
		{
			if (task instanceof Future)
			{
				((Future<?>) task).cancel(false);
			}
		}
		_scheduler.cancelAll();
		_priorities.clear();
	}
}
