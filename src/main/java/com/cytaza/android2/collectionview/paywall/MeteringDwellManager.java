package com.cytaza.android2.collectionview.paywall;

import android.app.Activity;
import android.widget.Toast;

import com.cytaza.android2.R;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.ArticleEvents;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.CollectionScrollPositionManager;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ArticleScrollPosition;
import com.cytaza.android2.model.CollectionScrollPosition;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.ScrollPosition;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.DpsActivity;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Manages the logic for monitoring the user's currently focused element and tracking the amount of
 * time they have been on it.  If they do this for the amount of time defined by the
 * MeteringDwell/Tablet or MeteringDwell/Phone setting, then the article is registered as viewed
 * with the EntitlementService.
 */
public class MeteringDwellManager {

	/** Number of seconds before the dwell times out. */
	private final int _dwellTime;
	/** ScrollPositionManager to monitor for collection scroll state. */
	private final CollectionScrollPositionManager _scrollPositionManager;
	/** Collection context to monitor for fragment pause state. */
	private final CollectionContext _context;
	@Inject BackgroundExecutor _executor;
	@Inject EntitlementService _entitlementService;
	@Inject DeviceUtils _deviceUtils;
	@Inject SettingsService _settingsService;
	@Inject ThreadUtils _threadUtils;
	@Inject ArticleEvents _articleEvents;
	/** Current focused CollectionElement as defined by the most recent CollectionScrollPosition. */
	private CollectionElement _focusElement = null;
	/** Set of all the dwellable CollectionElements currently created by the Collection. */
	private final Set<CollectionElement> _dwellableElements = new HashSet<>();
	/** Latch used to track the dwell and signals when the dwell time has ended. */
	private CountDownLatch _dwellLatch = null;
	/** Timestamp used for tracking dwell time for analytics. Reset every time a new dwell starts */
	private long _analyticsDwellTimestamp = 0;
	/** ContentElement used for tracking dwell time for analytics. Reset every time a new dwell starts */
	private ContentElement _analyticsCachedContent = null;
	/** Atomic value used to track if dwell is being requested. */
	private final AtomicBoolean _dwellRequested = new AtomicBoolean(false);
	/** Flag for whether the Fragment is currently paused. */
	private boolean _isFragmentPaused = false;
	/** Local cache of the current scroll position. */
	private CollectionScrollPosition _scrollPosition = null;
	/**
	 * Runnable posted to the {@code _executor} when a dwell has been requested.  Uses {@code
	 * _dwellRequested} and {@code _dwellLatch} to wait a given number of seconds for the dwell
	 * countdown to complete; if the latch is counted down first, the dwell was stopped.
	 */
	private Runnable _dwellRunnable = new Runnable() {
		// Runs on the background executor. The request flag is taken under the monitor so only one
		// run claims each request; if stopDwell cleared the latch first, nothing happens.
		@Override
		public void run() {
			CountDownLatch dwellLatch = null;
			synchronized (MeteringDwellManager.this) {
				if (_dwellRequested.getAndSet(false)) {
					dwellLatch = _dwellLatch;
					_analyticsDwellTimestamp = System.currentTimeMillis();
					_analyticsCachedContent = _focusElement != null ? _focusElement.getContentElement() : null;
				}
			}
			if (dwellLatch != null) {
				DpsLog.v(DpsLogCategory.METERING, "Starting new dwell.");
				try {
					// Returns early when stopDwell counts the latch down, otherwise after
					// _dwellTime seconds; the count below tells the two apart.
					dwellLatch.await(_dwellTime, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					DpsLog.e(DpsLogCategory.METERING, "Dwell timer interrupted. We should decrement the latch instead.");
					return;
				}
				if (dwellLatch.getCount() == 0) {

					// Track article dwell time when ArticleView dwell is stopped
					if (_analyticsCachedContent != null && _analyticsCachedContent instanceof Article) {
						Article cachedArticle = (Article) _analyticsCachedContent;
						if (cachedArticle.canPreview()) {
							long currentTimeStamp = System.currentTimeMillis();
							long dwellTimeMs = currentTimeStamp - _analyticsDwellTimestamp;
							// Milliseconds to seconds, e.g. 7500 ms gives 7.5.
							double dwellTime = dwellTimeMs / 1000.0;
							_articleEvents.trackPreview(_analyticsCachedContent, dwellTime, _entitlementService.getConsumedPreviews());
						}
					}
					DpsLog.v(DpsLogCategory.METERING, "Stopped dwell");
				} else {
					// Focus may have changed while waiting, so it is re-checked under the monitor
					// before the article is registered as viewed.
					Article articleToRegister = null;
					synchronized (MeteringDwellManager.this) {
						ContentElement<?> content = _focusElement != null ? _focusElement.getContentElement() : null;
						if (_dwellableElements.contains(_focusElement) && content instanceof Article) {
							articleToRegister = (Article) content;
						}
					}
					if (articleToRegister != null && articleToRegister.canPreview()) {
						DpsLog.d(DpsLogCategory.METERING, "Dwell completed for article %s", articleToRegister.getId());
						_entitlementService.registerArticleViewed(articleToRegister);
						// A completed dwell reports the full configured dwell time in seconds.
						_articleEvents.trackPreview(articleToRegister, _dwellTime,
								_entitlementService.getConsumedPreviews());
					}
				}
			}
		}
	};

	/**
	 * Handler managing whether the focus Element has changed.
	 */
	private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _collectionScrollPositionChangeHandler =
			new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
				@Override
				public void onDispatch(PropertyChange<CollectionScrollPositionManager> data) {
					if ("scrollPosition".equals(data.getPropertyName())) {
						// The viewable element lists are compared below by reference, so a new
						// list instance triggers a focus update even with equal contents.
						CollectionScrollPosition oldSp = (CollectionScrollPosition) data.getOldValue();
						_scrollPosition = (CollectionScrollPosition) data.getNewValue();
						// Check whether the element has changed.
						if (oldSp.getFocusIndex() != _scrollPosition.getFocusIndex()
								|| oldSp.getViewableElements() != _scrollPosition.getViewableElements()) {
							updateFocusIndex(_scrollPosition.getFocusIndex());
						}
					}
				}
			};

	/**
	 * Handler managing whether the page of the focused article has changed.
	 */
	private final Signal.Handler<List<PropertyChange<CollectionElement>>> _articlePageChangedHandler = new Signal.Handler<List<PropertyChange<CollectionElement>>>() {
		@Override
		public void onDispatch(List<PropertyChange<CollectionElement>> data) {
			for (PropertyChange<CollectionElement> pc : data) {
				if ("scrollPosition".equals(pc.getPropertyName())) {
					ScrollPosition oldPos = (ScrollPosition) pc.getOldValue();
					ScrollPosition newPos = (ScrollPosition) pc.getNewValue();
					if(newPos instanceof ArticleScrollPosition) {
						// A page change restarts the dwell; so does the first switch from another
						// position type to an article position.
						if (!(oldPos instanceof ArticleScrollPosition) || ((ArticleScrollPosition) oldPos).getFocusIndex() != ((ArticleScrollPosition) newPos).getFocusIndex()) {
							restartDwell();
						}
					}
				}
			}

		}
	};

	/**
	 * Handler used to monitor for when the collection is paused.  If so, stops the dwell.
	 */
	private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(Void data) {
			Activity activity = _context.getActivity();
			// Configuration changes such as rotation neither stop nor restart the dwell.
			if (activity.isChangingConfigurations()){
				return;
			}
			_isFragmentPaused = true;
			stopDwell();
			// When the activity finishes, all handlers are detached so this manager no longer
			// receives signals.
			if (activity.isFinishing()) {
				_context.getFragment().getPausedSignal().remove(_fragmentPausedHandler);
				_context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);
				_scrollPositionManager.getPositionChangedSignal().remove(_collectionScrollPositionChangeHandler);
				if (_focusElement != null) {
					_focusElement.getChangedSignal().remove(_articlePageChangedHandler);
				}
			}
		}
	};

	/**
	 * Handler used to monitor for when the collection is resumed. If so, restarts the dwell.
	 */
	private final Signal.Handler<Void> _fragmentResumedHandler = new Signal.Handler<Void>() {
		@Override
		public void onDispatch(Void data) {
			Activity activity = _context.getActivity();
			if (activity.isChangingConfigurations()){
				return;
			}
			_isFragmentPaused = false;
			restartDwell();
		}
	};

	/**
	 * Constructor that uses a ScrollPositionManager to monitor the CollectionElements as
	 * they are passed to the Collection.  When a dwellable element stays focused for the
	 * configured dwell time, the article is registered as viewed with the EntitlementService.
	 * Changing the focused element or pausing the Collection stops the dwell.
	 * @param context CollectionContext for the current Collection.
	 * @param scrollPositionManager ScrollPositionManager monitoring the position of the Collection.
	 */
	public MeteringDwellManager(CollectionContext context, CollectionScrollPositionManager scrollPositionManager) {
		// Injection must come first: the device and settings lookups below use injected fields.
		MainApplication.getApplication().getApplicationGraph().inject(this);
		final boolean isTablet = _deviceUtils.isTablet();
		final Integer dwellTime = _settingsService.getInteger(isTablet ? "MeteringDwell/Tablet" : "MeteringDwell/Phone");
		// Settings value is in seconds; the defaults are 25 on tablets and 15 on phones.
		_dwellTime = dwellTime != null ? dwellTime : (isTablet ? 25 : 15);
		_scrollPositionManager = scrollPositionManager;
		_scrollPositionManager.getPositionChangedSignal().add(_collectionScrollPositionChangeHandler);
		_scrollPosition = _scrollPositionManager.getScrollPosition();

		_context = context;
		// Only a DpsActivity reports pause state; any other activity starts as not paused.
		_isFragmentPaused = _context.getActivity() instanceof DpsActivity
				? ((DpsActivity) _context.getActivity()).isPaused()
				: false;
		_context.getFragment().getPausedSignal().add(_fragmentPausedHandler);
		_context.getFragment().getResumedSignal().add(_fragmentResumedHandler);
	}

	/**
	 * Stops currently running dwells and starts a new one only if this element is registered as
	 * dwellable and is currently focused.
	 */
	private synchronized void restartDwell() {
		// Any running dwell is ended first, so at most one latch is live. A null focus fails the
		// contains check and starts nothing.
		stopDwell();
		// Don't start if paused or never registered.
		if (_isFragmentPaused || !_dwellableElements.contains(_focusElement)) {
			return;
		}
		// Start if it hasn't already been started for this element.
		if (!_dwellRequested.getAndSet(true)) {
			// A fresh latch per dwell; the runnable captures it, so stopDwell releases exactly
			// this wait.
			_dwellLatch = new CountDownLatch(1);
			_executor.execute(_dwellRunnable);

			// If this is an article, and it isn't smoothscrolling,
			// then set up observer to know if page changed while dwelling.
			ContentElement<?> content = _focusElement.getContentElement();
			if (content instanceof Article && !((Article) content).isSmoothscrolling()) {
				// Added once per started dwell; updateFocusIndex removes it when the focus moves.
				_focusElement.getChangedSignal().add(_articlePageChangedHandler);
			}

			if (_entitlementService.shouldShowMeteringToast()) {
				// Toasts are shown on the UI thread; this method can run on whichever thread
				// dispatched the signal.
				_threadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String msg =  String.format(MainApplication.getAppContext().getResources().getString(R.string.metering_dwell_toast), MainApplication.getPublication().getCurrent().getTitle());
						Toast.makeText(MainApplication.getAppContext(), msg, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	/**
	 * Stops the currently running dwell.
	 */
	private synchronized void stopDwell() {
		if (_dwellLatch != null) {
			DpsLog.v(DpsLogCategory.METERING, "Stopping dwell");
			// Wakes the waiting runnable early, which reads a count of 0 as stopped. Nulling the
			// field makes a repeated stop a no-op.
			_dwellLatch.countDown();
			_dwellLatch = null;
		}
	}

	/**
	 * Sets the focus element based upon the specified index of the Collection.  If the index is
	 * invalid, then this method assumes the Collection is empty and leaves focusElement null.
	 * @param index Index to update the focus element.
	 */
	private synchronized void updateFocusIndex(int index) {

		if (_focusElement != null) {
			// The page handler is detached before the old focus is dropped so it stops restarting
			// dwells.
			_focusElement.getChangedSignal().remove(_articlePageChangedHandler);
			_focusElement = null;
		}
		// An index beyond the viewable elements leaves focus null and starts no dwell.
		if (_scrollPosition.getViewableElements() != null && _scrollPosition.getViewableElements().size() > index) {
			_focusElement = _scrollPosition.getViewableElements().get(index);
			restartDwell();
		}
	}

	/**
	 * Manually registers a CollectionElement with the dwell manager.  If the newly registered
	 * element is the focused one, restart the dwell for it.  Grab the focus
	 * index if we somehow didn't have it yet.
	 *
	 * @param element CollectionElement to register with the manager.
	 */
	public synchronized void registerDisplayedElement(CollectionElement element) {
		if (element == null) {
			throw new IllegalArgumentException("Cannot register null element.");
		}
		if (_focusElement == null) {
			// Fetching the focus first lets the identity check below match if this element is
			// already focused.
			updateFocusIndex(_scrollPosition.getFocusIndex());
		}
		ContentElement<?> content = element.getContentElement();
		if (content instanceof Article) {
			Article article = (Article) content;
			// Only previewable articles entitled neither directly nor through their collection are
			// metered.
			if (!element.getCollection().isEntitled() && !article.isEntitled() && article.canPreview()) {
				// A duplicate registration returns false and does not restart the dwell.
				if (_dwellableElements.add(element)) {
					DpsLog.v(DpsLogCategory.METERING, "Registered dwellable content element %s",article.getId());
					if (_focusElement == element) {
						restartDwell();
					}
				}
			}
		}
	}

	/**
	 * Manually unregisters a CollectionElement with the dwell manager.  If we are unregistering the
	 * focused element, then stop the dwell.
	 *
	 * @param element CollectionElement to unregister with the manager.
	 */
	public synchronized void unregisterDisplayedElement(CollectionElement element) {
		if (element == null) {
			throw new IllegalArgumentException("Cannot unregister null element.");
		}
		if (_dwellableElements.remove(element)) {
			DpsLog.v(DpsLogCategory.METERING, "Unregistered dwellable content element %s", element.getContentElement().getId());
			// Unregistering an element that is not focused leaves the current dwell running.
			if (_focusElement == element) {
				stopDwell();
			}
		}
	}
}
