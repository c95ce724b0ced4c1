/*
 * Runs one collection's card page. The constructor builds the view tree (EntityView holding
 * DpsSwipeRefreshView holding BrowseView) and hooks the collection's change signal, plus, at the
 * top level, the publication and reference signals behind the update pill. Cards are built lazily
 * by showCards once the lifecycle moves past OUTSIDE and EXIT_FAR. A splash screen stands in until
 * the matrix and layout exist, then _checkReady polls the view's ready latch before hiding the
 * splash and reporting the download finished once. Matrix changes and shell refreshes re-enter
 * showCards on the UI thread through _matrixChangedRunnable, and unloadController detaches the
 * hooks and drops the adapter.
 */
package com.cytaza.android2.collectionview.controller;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cytaza.android2.analytics.ArticleEvents;
import com.cytaza.android2.analytics.BannerEvents;
import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.browseview.BrowseViewLayoutManager;
import com.cytaza.android2.browseview.CardAdapter;
import com.cytaza.android2.browseview.view.BrowseView;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.view.DpsSwipeRefreshView;
import com.cytaza.android2.collectionview.view.EntityView;
import com.cytaza.android2.collectionview.view.SplashScreenView;
import com.cytaza.android2.configuration.SettingsService;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.CardMatrix;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.model.DynamicSizedImageHref;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.ViewFactory;

import java.util.List;

/**
 * A collection's page of cards: a BrowseView inside a pull-to-refresh view. Pulling checks the
 * collection (and, at the top level, the publication) for updates; the top-level page shows the
 * update pill when a newer version is waiting.
 */
public class BrowseViewController extends AbstractEntityViewController {

    /**
     * The collection whose change signal is hooked. showCards swaps it when the element's content
     * changes, so it is not final.
     */
    private Collection _collection;
    private final CollectionEvents _collectionEvents;
    private final EntityView _view;
    private final DpsSwipeRefreshView _refreshView;
    private final BrowseView _browseView;
    private final UnversionedReference<ContentElement> _topLevelReference;
    /**
     * Null until showCards builds the cards and again after unloadController; its matrix tells
     * showCards whether a rebuild is needed.
     */
    private CardAdapter _adapter = null;
    /**
     * True between showCards and unloadController; matrix changes arriving outside that span are
     * ignored.
     */
    private boolean _shown = false;
    /**
     * Makes sure onFinishedDownloading runs only once, even though _checkReady can run again after
     * each rebuild.
     */
    private boolean _ready = false;
    /**
     * The last distance from focus, so that a view is tracked only when the page enters focus.
     */
    private int _distance;

    BrowseViewController(CollectionContext context, CollectionElement collectionElement, int distance,
            boolean isCurrentElement, boolean preventNewDownloads, ThreadUtils threadUtils,
            BackgroundExecutor executor, SettingsService settingsService, DeviceUtils deviceUtils,
            ViewFactory viewFactory, NetworkUtils networkUtils, CollectionEvents collectionEvents,
            ArticleEvents articleEvents, BannerEvents bannerEvents, SignalFactory signalFactory,
            OperationFactory operationFactory, PurgeManager purgeManager) {
        super(context, collectionElement, collectionElement.getContentElement(), distance, preventNewDownloads,
                viewFactory, executor, threadUtils, deviceUtils, signalFactory);
        _collection = (Collection) collectionElement.getContentElement();
        _collectionEvents = collectionEvents;
        _distance = distance;

        Activity activity = context.getActivity();
        _view = viewFactory.createBrowseView(activity);
        _refreshView = new DpsSwipeRefreshView(activity, null);
        _browseView = new BrowseView(activity, null);
        _refreshView.addView(_browseView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 makes the refresh view the first child of the entity view, drawn beneath any
        // child added to it.
        _view.addView(_refreshView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _refreshView.setOnRefreshListener(_refreshListener);
        _browseView.setLayoutManager(new BrowseViewLayoutManager());
        _browseView.addOnScrollListener(_scrollListener);
        // Only the page at distance 0 is in focus.
        _browseView.setIsOnFocus(distance == 0);

        _collection.getChangedSignal().add(_collectionChangedHandler);
        // Only the top-level page carries the update pill.
        _topLevelReference = collectionElement.isTopLevelCollection() ? context.getDrawerCollectionElement().getUnversionedReference() : null;
        if (collectionElement.isTopLevelCollection()) {
            context.getPublication().getChangedSignal().add(_publicationCanUpdateChangeHandler);
            // The reference comes from the drawer element and may be null even at the top level.
            if (_topLevelReference != null) {
                _topLevelReference.getChangedSignal().add(_tlcCanUpdateChangeHandler);
            }
            updateUpdatePill();
        }
        // A page created in focus is tracked here; later entries into focus are tracked by
        // setDistanceFromFocusCollectionElement.
        if (distance == 0) {
            _collectionEvents.trackView(collectionElement);
        }
    }

    /** Sets the cards up once the page is inside the loading window. */
    private void showCards() {
        _shown = true;
        // The element's content may by now be a different Collection object from the one hooked in
        // the constructor.
        Collection current = (Collection) _collectionElement.getContentElement();
        if (current != _collection) {
            // A refreshed shell is replaced by its full version on the element's reference; the HUD
            // then focuses that version.
            _collection.getChangedSignal().remove(_collectionChangedHandler);
            _collection = current;
            _collection.getChangedSignal().add(_collectionChangedHandler);
            setContentElement(current);
        }
        CardMatrix matrix = _collection.getMatrix();
        // Repeated calls from lifecycle passes and change signals cost nothing while the matrix is
        // unchanged.
        if (_adapter != null && _adapter.getCardMatrix() == matrix) {
            return;
        }
        if (matrix == null || _collection.getLayout() == null) {
            // Not loaded yet: the collection's change signal, or the end of a shell's refresh, brings the matrix.
            showSplashScreen(true);
            if (_collection.isShell()) {
                // When the refresh finishes, _refreshedHandler calls showCards again through
                // _matrixChangedRunnable.
                _collection.refresh().getWorkDoneSignal().add(_refreshedHandler);
            }
            return;
        }
        _view.setBackgroundColor(_collection.getLayout().getBackgroundColor());
        _adapter = new CardAdapter(matrix, _context, _collectionElement, _collection, _threadUtils);
        _browseView.setAdapter(_adapter);
        // Posted rather than run at once, so the first readiness check comes after the adapter has
        // been handed to the view.
        _threadUtils.postOnUiThread(_checkReady, 0, true);
    }

    /** The BrowseView is ready once it has measured its cells and distilled the card templates. */
    private final Runnable _checkReady = new Runnable() {
        @Override
        public void run() {
            // unloadController clears the adapter and removes this runnable, which ends the
            // polling.
            if (_adapter == null) {
                return;
            }
            // Polls every 50 ms until the view's ready latch reaches zero.
            if (_browseView.getReadyLatch().getCount() > 0) {
                _threadUtils.postOnUiThread(this, 50, true);
                return;
            }
            // Marking the element ready, hiding the splash and checking for paging run after every
            // rebuild. The download callback runs only the first time.
            _collectionElement.setReady(true);
            hideSplashScreen(SplashScreenView.AnimationType.TWO_STAGE_FADE_AND_HIDE);
            loadMoreIfNeeded();
            if (!_ready) {
                _ready = true;
                onFinishedDownloading();
            }
        }
    };

    /** Asks for the collection's next page once the trailing paging item comes into view. */
    private void loadMoreIfNeeded() {
        if (_adapter == null) {
            return;
        }
        // Loads only when the chunk has more pages, no state-changing operation is in flight, and
        // the adapter's last item is laid out. findViewByPosition returns null for an item the
        // layout manager has not placed.
        ISignalingPagedChunk chunk = _adapter.getCardMatrix().getPagedChunk();
        RecyclerView.LayoutManager layoutManager = _browseView.getLayoutManager();
        if (chunk != null && !chunk.isComplete() && chunk.getCurrentStateChangingOperation() == null
                && layoutManager.findViewByPosition(_adapter.getItemCount() - 1) != null) {
            _collection.loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
        }
    }

    /**
     * Each scroll checks whether the trailing item has come into view.
     */
    private final RecyclerView.OnScrollListener _scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            loadMoreIfNeeded();
        }
    };

    /**
     * The single path by which change signals rebuild the cards. It runs only while the page is
     * shown.
     */
    private final Runnable _matrixChangedRunnable = new Runnable() {
        @Override
        public void run() {
            if (_shown) {
                showCards();
            }
        }
    };

    /**
     * The refresh's done signal is moved onto the UI thread before it touches views.
     */
    private final Signal.Handler _refreshedHandler = new Signal.Handler() {
        @Override
        public void onDispatch(Object operation) {
            _threadUtils.postOnUiThread(_matrixChangedRunnable, 0, true);
        }
    };

    /**
     * Only a change to cardMatrix triggers a rebuild; other property changes in the same batch are
     * skipped.
     */
    private final Signal.Handler<List<PropertyChange<Collection>>> _collectionChangedHandler = new Signal.Handler<List<PropertyChange<Collection>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Collection>> changes) {
            for (PropertyChange<Collection> change : changes) {
                if ("cardMatrix".equals(change.getPropertyName())) {
                    _threadUtils.postOnUiThread(_matrixChangedRunnable, 0, true);
                }
            }
        }
    };

    /**
     * Both update checks run in the background and are waited on, so the spinner stops only after
     * they finish. A failure is logged and the spinner stops anyway.
     */
    private final DpsSwipeRefreshView.OnDpsRefreshListener _refreshListener = new DpsSwipeRefreshView.OnDpsRefreshListener() {
        @Override
        public void onRefresh() {
            _backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean topLevel = _collectionElement.isTopLevelCollection();
                        if (topLevel) {
                            _context.getPublication().checkForUpdate().waitForCompletion();
                        }
                        // A versioned element has no reference to check, so only unversioned ones
                        // do.
                        UnversionedReference<ContentElement> reference = _collectionElement.isVersioned() ? null : _collectionElement.getUnversionedReference();
                        if (reference != null) {
                            reference.checkForUpdate(topLevel, true).waitForCompletion();
                        }
                    } catch (Exception e) {
                        DpsLog.w(DpsLogCategory.BROWSE_VIEW, e, "Update check failed for %s", _collection.getId());
                    }
                    _threadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            _refreshView.setRefreshing(false);
                        }
                    });
                }
            });
        }

        @Override
        public void refreshUiShown() {
            // The pull indicator comes down under the HUD, so the HUD makes way for it.
            _context.getHudViewController().hide();
        }

        @Override
        public void refreshUiHidden() {
        }
    };

    @Override
    void setDistanceFromFocusCollectionElement(int distance, boolean visibleToUser) {
        super.setDistanceFromFocusCollectionElement(distance, visibleToUser);
        // Tracked on a move into focus from elsewhere, not on every call made at distance 0.
        if (distance == 0 && _distance != 0) {
            _collectionEvents.trackView(_collectionElement);
        }
        _distance = distance;
        _browseView.setIsOnFocus(distance == 0);
    }

    @Override
    boolean hasFinishedDownloading() {
        return _ready;
    }

    @Override
    void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState) {
        // Every state except OUTSIDE and EXIT_FAR builds the cards. showCards returns early when
        // nothing has changed, so repeated passes are harmless.
        if (lifecycleState != IContentLifecycle.LifecycleState.OUTSIDE && lifecycleState != IContentLifecycle.LifecycleState.EXIT_FAR) {
            showCards();
        }
    }

    @Override
    public void unloadController() {
        super.unloadController();
        // The element is no longer ready and _shown is false, so posted matrix changes that still
        // arrive do nothing.
        _collectionElement.setReady(false);
        _shown = false;
        // Removing the pending runnables stops the readiness polling and any queued rebuild.
        _threadUtils.removeUiThreadRunnable(_checkReady);
        _threadUtils.removeUiThreadRunnable(_matrixChangedRunnable);
        _collection.getChangedSignal().remove(_collectionChangedHandler);
        _context.getPublication().getChangedSignal().remove(_publicationCanUpdateChangeHandler);
        if (_topLevelReference != null) {
            _topLevelReference.getChangedSignal().remove(_tlcCanUpdateChangeHandler);
        }
        _browseView.removeOnScrollListener(_scrollListener);
        // Dropping the adapter makes the next showCards build a new one, and stops a running
        // _checkReady.
        _adapter = null;
    }

    @Override
    protected String getSplashScreenTitle() {
        return _collection.getTitle();
    }

    @Override
    protected DynamicSizedImageHref getThumbnailUrl() {
        return _collection.getDynamicThumbnailHref();
    }

    @Override
    protected DynamicSizedImageHref getBackgroundUrl() {
        return _collection.getDynamicBackgroundHref();
    }

    @Override
    public EntityView getView() {
        return _view;
    }
}
