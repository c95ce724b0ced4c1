package com.cytaza.android2.collectionview.model;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.SignalFactory;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

/**
 * An abstract class that can cache (and control access to) the model info.
 * @param <T> the object being cached.
 */
public abstract class AbstractContentViewModel<T> {

	@Inject SignalFactory _signalFactory;
	/**
	 * One lock per instance; subclasses guard their mutable state with its read and write halves.
	 */
	protected final ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
	protected final Lock _writeLock = _lock.writeLock();
	protected final Lock _readLock = _lock.readLock();
	/** The cached object */
	public final T model;
	/** The article that references the cached object */
	public final Article article;

	/** Flag to determine whether a change should be dispatched through the signal */
	public enum DispatchChange {YES, NO};

	public AbstractContentViewModel(T overlay, Article article) {
		if (overlay == null) {
			throw new IllegalArgumentException("Overlay must not be null");
		}
		model = overlay;
		this.article = article;
		// Injection runs here, before any subclass field initializer, so subclasses can use
		// _signalFactory in their own field initializers.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}
}
