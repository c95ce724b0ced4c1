/*
 * Task queue whose poll() returns the task the given comparator ranks lowest, or null when empty;
 * add, clear and poll all come from PriorityBlockingQueue.
 */
package com.cytaza.android2.utils.concurrent;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

public class PrioritizedTaskQueue<T extends Runnable> extends PriorityBlockingQueue<T> implements TaskQueue<T> {
	private static final long serialVersionUID = 6380105380615106434L;

	public PrioritizedTaskQueue(int priorityQueueInitialCapacity, Comparator<Runnable> priorityComparator) {
		super(priorityQueueInitialCapacity, priorityComparator);
	}

}
