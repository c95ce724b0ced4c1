package com.cytaza.android2.collectionview.model;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.OverlayTracker;
import com.cytaza.android2.analytics.VideoOverlayTracker;
import com.cytaza.android2.articlemodel.VideoOverlay;
import com.cytaza.android2.content.overlays.CustomVideoView;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.signal.SignalFactory;

/**
 * Represents the data model for the video overlay: its seek time and whether it is playing.
 * Seek time and playing state are guarded by a read/write lock so they can be accessed
 * from any thread.
 */
public class VideoOverlayViewModel extends AbstractContentViewModel<VideoOverlay> {

	private int _seekTime = 0;
	private boolean _isPlaying = false;
	/**
	 * -1 means no finish time has been recorded yet.
	 */
	private int _finishedPlayingSeekTime = -1;
	/**
	 * These initializers run after the super constructor has injected _signalFactory; moving that
	 * injection later would leave it null here.
	 */
	private final SignalFactory.SignalImpl<CustomVideoView> _seekTimeChangedSignal = _signalFactory.createSignal();
	private final SignalFactory.SignalImpl<Object> _isPlayingChangedSignal = _signalFactory.createSignal();
	private VideoOverlayTracker _tracker;

	/**
	 * Constructs this object using the value of the video overlay and the article associated with
	 * it.
	 * @param videoOverlay The video overlay for which this object is a view model.
	 * @param article The article that uses the video overlay that this object views.
	 * @param panSource the collection element of the video
	 */
	public VideoOverlayViewModel(VideoOverlay videoOverlay,
								 Article article,
								 CollectionElement panSource) {
		super(videoOverlay, article);
		MainApplication.getApplication().getApplicationGraph().inject(this);
		// The tracker is created once per view model and returned as-is by getTracker.
		_tracker = new VideoOverlayTracker(videoOverlay, article, panSource);
	}

	/**
	 * Returns a signal that is dispatched when the seek time of the video changed.
	 * @return A signal that is dispatched when the seek time of the video changed.
	 */
	public SignalFactory.SignalImpl<CustomVideoView> getSeekTimeChangedSignal() {
		return _seekTimeChangedSignal;
	}

	/**
	 * Sets the current seek time of the video overlay.
	 * @param seekTimeMs The current seek time of the video overlay, in milliseconds.
	 * @param videoView The video view that invoked this method.
	 * @param dispatchChange Whether the dispatcher should be informed.
	 */
	public void setSeekTime(int seekTimeMs, CustomVideoView videoView, DispatchChange dispatchChange) {
		// Seek time is in milliseconds; no range check is made, so any int is stored.
		_writeLock.lock();
		try {
			_seekTime = seekTimeMs;
		} finally {
			_writeLock.unlock();
		}
		// The signal is dispatched after the lock is released, so handlers never run while the
		// write lock is held.
		if(dispatchChange == DispatchChange.YES)
			_seekTimeChangedSignal.dispatch(videoView);
	}

	/**
	 * Gets the current seek time of video overlay.
	 * @return The seek time of the video overlay in milliseconds.
	 */
	public int getSeekTime() {
		_readLock.lock();
		try {
			return _seekTime;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Returns a signal that is dispatched when playing status of the video changed.
	 * @return A signal that is dispatched when playing status of the video changed.
	 */
	public SignalFactory.SignalImpl<Object> getIsPlayingChangedSignal() {
		return _isPlayingChangedSignal;
	}

	/**
	 * Sets whether the video overlay is currently playing or not.
	 * @param isPlaying Whether the video overlay is currently playing or not.
	 * @param sender The video view that invoked this method.
	 * @param dispatchChange Whether the dispatcher should be informed.
	 */
	public void setPlaying(boolean isPlaying, Object sender, DispatchChange dispatchChange) {
		_writeLock.lock();
		try {
			_isPlaying = isPlaying;
		} finally {
			_writeLock.unlock();
		}
		// As in setSeekTime, dispatch happens outside the lock; passing NO updates the value
		// silently.
		if(dispatchChange == DispatchChange.YES)
			_isPlayingChangedSignal.dispatch(sender);
	}

	/**
	 * Gets whether the video overlay is currently playing or not.
	 * @return Whether the video overlay is currently playing or not.
	 */
	public boolean isPlaying() {
		_readLock.lock();
		try {
			return _isPlaying;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Sets when the video has finished playing for this overlay.
	 * @param lastSeekTimeMs when the video ends, the last seek time we know about.
     */
	public void setFinishedSeekTime(int lastSeekTimeMs) {
		_finishedPlayingSeekTime = lastSeekTimeMs;
	}

	/**
	 * Gets when the video has finished playing for this overlay.
	 * @return when the video has finished playing
     */
	public int getFinishedSeekTime() {
		return _finishedPlayingSeekTime;
	}

	/**
	 * Resets the playing state and seek time to start again.
     */
	public void reset() {
		// Both values are reset under one write lock, so a reader never sees one reset without the
		// other. No signal is dispatched and the finished seek time is kept.
		_writeLock.lock();
		try {
			_isPlaying = false;
			_seekTime = 0;
		} finally {
			_writeLock.unlock();
		}
	}

	public OverlayTracker getTracker() {
		return _tracker;
	}
}
