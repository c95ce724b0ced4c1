/*
 * The three queue operations TaskScheduler needs to hold and release waiting tasks.
 */
package com.cytaza.android2.utils.concurrent;

public interface TaskQueue<T extends Runnable> {
	boolean add(T task);

	void clear();

	T poll();
}
