/*
 * Controls how one article tile in a collection view is displayed. It shows an update splash, a
 * paywall, a download splash or the real content controller, and it starts the article update or
 * download operation when one is needed. updateArticleDisplay makes that decision on the main
 * thread and is re-run whenever article, authentication, entitlement or operation signals fire. It
 * builds a content controller at most once, unless previews run out and that controller is torn
 * down. The two operation fields are read and cleared under the object's monitor, because their
 * removed handlers can fire from other threads. Window, lifecycle, scale and visibility calls are
 * forwarded to the content controller only once it exists.
 */
package com.cytaza.android2.collectionview.controller;

import android.content.res.Resources;
import android.view.View;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.LayoutType;
import com.cytaza.android2.auth.AuthenticationModel;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.view.ArticleView;
import com.cytaza.android2.collectionview.view.EntityView;
import com.cytaza.android2.collectionview.view.SplashScreenView;
import com.cytaza.android2.content.MemoryManager;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.entitlement.EntitlementService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.DynamicSizedImageHref;
import com.cytaza.android2.model.enums.AccessState;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.operation.Operation;
import com.cytaza.android2.operation.OperationBucket;
import com.cytaza.android2.operation.OperationFactory;
import com.cytaza.android2.operation.OperationList;
import com.cytaza.android2.operation.OperationProgress;
import com.cytaza.android2.operation.OperationState;
import com.cytaza.android2.operation.purge.PurgeManager;
import com.cytaza.android2.placeholder.peekaboo.PeekabooManager;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.PreferencesService;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.CalledFromWrongThreadException;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Constructed with dependencies that are passed in, then completes itself through graph member
 * injection; unloadController undoes every registration the constructor makes.
 */
public class ArticleViewController extends AbstractEntityViewController {

    /**
     * Null until updateArticleDisplay has created content; every forwarding method checks for
     * null, and the previews-depleted handler sets it back to null.
     */
    private AbstractArticleContentViewController   _contentController = null;
    private final Article                          _article;
    private int                                    _distanceFromFocusElement = Integer.MAX_VALUE;
    private boolean                                _visibleToUser = false;
    @Inject
    ViewControllerFactory                          _controllerFactory;
    @Inject
    MemoryManager                                  _memoryManager;
    @Inject
    PreferencesService                             _preferencesService;
    @Inject
    PurgeManager                                   _purgeManager;
	@Inject
	PeekabooManager                                _peekabooManager;
    @Inject
    OperationFactory                               _operationFactory;
    @Inject
    NetworkUtils                                   _networkUtils;
    @Inject
    EntitlementService                             _entitlementService;
    private final ArticleView                      _articleView;
    /**
     * At most one update operation is in flight; updateArticleDisplay only creates one while this
     * is null, and the removed handler clears it once the operation is done.
     */
    private OperationList _articleUpdateOperation = null;
    /**
     * Guarded by synchronized(this); non-null means a download request is outstanding, so
     * downloadAndParseArticle will not issue a second one.
     */
    private OperationBucket _downloadAndParseOperation = null;
    /**
     * Volatile because signal handlers write it and updateArticleDisplay reads it on the main
     * thread; true forces the update-operation branch when online.
     */
    private volatile boolean                       _needsArticleUpdate = true;
    /**
     * Splash status text keyed by operation state; ACTIVE and COMPLETED share the downloading
     * text, while PAUSED gets its own.
     */
    private static final HashMap<OperationState, String> _splashScreenDownloadingTextMap = new HashMap<OperationState, String>();
    static {
        // Runs once when the class loads, so the application context must already exist before the
        // first ArticleViewController is touched.
        Resources resources = MainApplication.getAppContext().getResources();
        String textActiveCompleted = resources.getString(R.string.article_status_downloading);
        _splashScreenDownloadingTextMap.put(OperationState.ACTIVE, textActiveCompleted);
        _splashScreenDownloadingTextMap.put(OperationState.COMPLETED, textActiveCompleted);
        _splashScreenDownloadingTextMap.put(OperationState.PAUSED, resources.getString(R.string.article_status_paused));
    }
    /**
     * Read once; it picks which readiness test updateArticleDisplay uses: pre-downloaded assets
     * when true, a full install when false.
     */
    private final boolean _enableTileDownloadUi;

    ArticleViewController(final CollectionContext context,
                          final CollectionElement collectionElement,
                          final Article article,
                          final int distanceFromFocusElement,
                          final boolean visibleToUser,
                          final boolean preventNewDownloads,
                          final ViewFactory viewFactory,
                          final BackgroundExecutor backgroundExecutor,
                          final ThreadUtils threadUtils,
                          final DeviceUtils deviceUtils,
                          final SignalFactory signalFactory,
                          final ArticleViewUtils articleViewUtils)
    {
        super(context, collectionElement, article, distanceFromFocusElement, preventNewDownloads, viewFactory, backgroundExecutor, threadUtils, deviceUtils, signalFactory);

        // Rejects a null collectionElement, because the code below dereferences it through
        // getCollection().
        if (collectionElement == null)
        {
            throw new IllegalArgumentException("Article must not be null");
        }

        // inject our members
        MainApplication.getApplication()
            .getApplicationGraph()
            .inject(this);

        // The injected preferences service is used here, so the graph injection above must come
        // first.
        _enableTileDownloadUi = _preferencesService.getBoolean("EnableTileDownloadUi", false);

        _article = article;
        _distanceFromFocusElement = distanceFromFocusElement;
        _visibleToUser = visibleToUser;
        
        _articleView = _viewFactory.createArticleView(_context.getActivity());
        
        // Keeps the article from being purged while this controller is alive; the matching
        // unregister is at the end of unloadController.
        _purgeManager.registerPurgeBlocker(_article, this, false);
        _article.getChangedSignal().add(_articleChangeHandler);
		_authenticationModel.getChangedSignal().add(_authenticationChangedHandler);
        // The update decision is made once here; the authentication and entitlement handlers can
        // set it back to true later.
        _needsArticleUpdate = articleViewUtils.needsUpdateOperation(_article, _collectionElement.getCollection());
        _entitlementService.getPreviewsDepletedSignal().add(_previewsDepletedHandler);
        _entitlementService.getEntitlementsChangedSignal().add(_entitlementsChangedHandler);

        // The first display attempt runs inside the constructor, so the controller must be
        // constructed on the main thread or updateArticleDisplay throws.
        updateArticleDisplay();
    }

    @Override
    public void setMaxDimensions(final Dimension maxDimensions, final int viewableElementIndex)
    {
        super.setMaxDimensions(maxDimensions, viewableElementIndex);

        // pass it down the chain
        if (_contentController != null)
        {
            // Forwards _maxDimension, the value the superclass has just stored, rather than the
            // argument.
            _contentController.setMaxDimensions(_maxDimension, viewableElementIndex);
        }
    }

    /**
     * Returns true only when this call attached a content view, which the update runnable uses to
     * invalidate memory windows. Once content exists, later calls do nothing. Otherwise the call
     * picks exactly one path: update operation, paywall, download, or building content.
     */
    boolean updateArticleDisplay()
    {
        boolean added = false;

        if (!_threadUtils.isMainThread())
        {
            throw new CalledFromWrongThreadException("Must update display on main thread");
        }

        // _contentController == null means this is our first display, post-download.

        // dont update again if we have a content display
        if (_contentController == null)
        {
            // An installed article is not assumed to be up to date.
            if (_article.isShell() || (_needsArticleUpdate && _networkUtils.isOnline()))
            {
                // While an update operation is running, repeated calls leave the splash and the
                // operation untouched.
                if (_articleUpdateOperation == null)
                {
                    showSplashScreen(true);
                    // Dwell metering stops while the splash covers the article and resumes in the
                    // ready handler.
                    _context.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

                    // Create the article update operation if needed and hook up listeners
                    _articleUpdateOperation = _operationFactory.createArticleUpdateOperationList(_article, _collectionElement.getCollection());
                    if (getSplashScreenView() != null)
                    {
                        getSplashScreenView().setOperation(_articleUpdateOperation, null);
                    }
                    // The removed handler is attached before start, so a completion that happens
                    // quickly is not missed.
                    _articleUpdateOperation.getRemovedSignal().add(_articleUpdateRemovedHandler);

                    // Start the operation in background
                    try
                    {
                        // A DoubleStartException is only logged, and the operation field stays
                        // set.
                        _articleUpdateOperation.start(_backgroundExecutor);
                    }
                    catch (final Operation.DoubleStartException ex)
                    {
                        // If there is an exception even though we just created the operation that would be weird...
                        DpsLog.wtf(DpsLogCategory.ARTICLE_UPDATE, ex, "We just created this Operation, it should not be possible to double start it.");
                    }
                }
            }
            else
            {
                final AccessState accessState = _article.getAccessState();
                // The paywall requires that neither the collection nor the article is entitled and
                // that the article is PROTECTED, or METERED with no preview left. For example, a
                // FREE article, or a METERED one where canPreview() is true, goes on to display.
                if (!_collectionElement.getCollection().isEntitled() && !_article.isEntitled() && (accessState == AccessState.PROTECTED || (accessState == AccessState.METERED && !_article.canPreview())))
                {
                    showPaywall(_collectionElement);
                    _context.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);
                }
                else
                {
                    hidePaywall();

                    // A pending upgrade forces a download before any readiness test is applied.
                    if(_article.isUpgradePending())
                    {
                        // The article shell is waiting on an upgrade. Start download, no matter what.
                        showSplashScreen(true);
                        downloadAndParseArticle();
                    }
                    else if ((_enableTileDownloadUi && _article.isDownloaded(Article.DownloadPart.PRE_DOWNLOADED_ASSETS))
                        || (!_enableTileDownloadUi && _article.isInstalled(true)))
                    {
                        if (_article.isParsed())
                        {
                            // Content is only built for a parsed article; the local distance and
                            // visibility values seed the new controller.
                            _contentController = _controllerFactory
                                .createArticleContentViewController(_context, _collectionElement, _distanceFromFocusElement, _visibleToUser);

                            // HTML content keeps the splash screen until it is ready to display.
                            if (_contentController instanceof HtmlArticleContentViewController) {
                                showSplashScreen(false);
                            }

                            // update our ready state
                            _contentController.addReadyToDisplayHandler(_articleContentReadyToDisplayHandler);
                            _articleContentReadyToDisplayHandler.onDispatch(_contentController.isReadyToDisplay());

                            // Applies dimensions that arrived before the content existed, since
                            // setMaxDimensions could not forward them then.
                            if (_maxDimension != null) {
                                _contentController.setMaxDimensions(_maxDimension, getViewableElementIndex());
                            }

                            // Inserted at index 0, so it sits behind the views that are already in
                            // the article view.
                            _articleView.addView(_contentController.getView(), 0);
                            added = true;
                        } else {
                            // downloaded, but not parsed, try re-downloading
                            if (!_article.isInstalled(true))
                            {
                                showSplashScreen(true);
                            }
                            downloadAndParseArticle();
                        }
                    } else {
                        // not parsed or not installed: re-download
                        if (!_article.isParsed() || !_article.isInstalled(true)) {

                            // only show the splash screen when the article is not installed
                            if (!_article.isInstalled(true))
                            {
                                showSplashScreen(true);
                            }
                            downloadAndParseArticle();

                        }
                    }
                }
            }
        }

        return added;
    }

    /**
     * Requests a single download through the collection download manager and hooks its removed
     * handler. It does nothing when new downloads are prevented or a request is already
     * outstanding.
     */
    private void downloadAndParseArticle() {
        // do not trigger new download if we've been told not to
        if (!_preventNewDownloads) {
            DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download started: %s", DpsLog.getName(_article));

            synchronized (this) {
                // synchronized block prevents multiple downloadAndParse operations
                if (_downloadAndParseOperation == null) {

                    // The returned operation is cast to OperationBucket and kept so that
                    // cancelDownloadAndParse can detach from it.
                    _downloadAndParseOperation = (OperationBucket)_context.getCollectionDownloadManager().requestArticleDownload(
                            _context.getCollection(),
                            _collectionElement, _article, getViewableElementIndex(), false);

                    _context.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

                    // show download progress on the splash screen
                    if (getSplashScreenView() != null)
                    {
                        getSplashScreenView().setOperation(_downloadAndParseOperation, ArticleViewController._splashScreenDownloadingTextMap);
                    }
                    _downloadAndParseOperation.getRemovedSignal().add(_downloadAndParseRemovedHandler);

                    // Ensure that we get a callback, if necessary after the add(), as the operation might already be done!
                    _downloadAndParseRemovedHandler.onDispatch(_downloadAndParseOperation);
                }
            }
        }
    }

    /**
     * Detaches the handler before cancelling, so a cancellation does not run
     * onFinishedDownloading. The request is cancelled only if it is not yet done, and the field is
     * cleared so a later call can request again.
     */
    private void cancelDownloadAndParse() {
        synchronized (this) {
            if (_downloadAndParseOperation != null) {
                _downloadAndParseOperation.getRemovedSignal().remove(_downloadAndParseRemovedHandler);
                if(!_downloadAndParseOperation.isDone()) {
                    // The cancellation is keyed by the collection element rather than by the
                    // operation object.
                    _context.getCollectionDownloadManager().cancelDownloadRequest(_collectionElement);
                }
                _downloadAndParseOperation = null;
            }
        }
    }

    @Override
    public void unloadController()
    {

        // The superclass unloads first, then this class removes its own registrations.
        super.unloadController();
        // mark our element as no longer ready
        final CollectionElement collectionElement = this.getCollectionElement();
        if (collectionElement != null)
        {
            // Marks the element not ready, undoing the setReady(true) done by the ready handler.
            collectionElement.setReady(false);
        }

        // Each removal mirrors a registration in the constructor; a missing one would keep this
        // controller reachable from long-lived signals.
        _article.getChangedSignal().remove(_articleChangeHandler);
        _authenticationModel.getChangedSignal().remove(_authenticationChangedHandler);
        _entitlementService.getPreviewsDepletedSignal().remove(_previewsDepletedHandler);
        _entitlementService.getEntitlementsChangedSignal().remove(_entitlementsChangedHandler);

        _context.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

        // Pending downloads are cancelled before the child controller unloads.
        cancelDownloadAndParse();

        // unload children
        if (_contentController != null)
        {
            _contentController.unloadController();
        }

        // Releases the purge blocker registered in the constructor, as the last step.
        _purgeManager.unregisterPurgeBlocker(_article, this, false, true);
    }

    @Override
    void setDistanceFromFocusCollectionElement(final int distance, final boolean visibleToUser)
    {
        super.setDistanceFromFocusCollectionElement(distance, visibleToUser);

        // Stored locally so that a content controller built later starts with the current values.
        _distanceFromFocusElement = distance;
        _visibleToUser = visibleToUser;
        
        if (_contentController != null)
        {
            _contentController.setDistanceFromFocusArticle(distance, visibleToUser);
        }
        else
        {
            // Without content, the change may now allow a download or display, so the display
            // decision is queued again on the UI thread.
            _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
        }
    }

    /**
     * Only horizontal articles get a boundary. A negative distance marks this article LAST and a
     * positive one marks it FIRST; zero or other layouts leave the position unchanged.
     */
    @Override
    void updateFlattenedArticlePosition(final int distanceFromCurrentEntity)
    {
        // Nothing to do for the current entity
        if (distanceFromCurrentEntity == 0)
        {
            return;
        }

        final NavigationController navController = _context.getNavigationController();

        if (distanceFromCurrentEntity < 0 && _article.getLayoutPolicy() == LayoutType.HORIZONTAL) {
            // scrolling from the right, mark that we should be the last article.
            navController.setArticlePosition(_collectionElement, NavigationController.ArticleBoundary.LAST);
        } else if (distanceFromCurrentEntity > 0 && _article.getLayoutPolicy() == LayoutType.HORIZONTAL) {
            // scrolling from the left, mark that we should be a first article.
            navController.setArticlePosition(_collectionElement, NavigationController.ArticleBoundary.FIRST);
        }
    }

    @Override
    void setImmediateVisibility(final boolean visibileToUser)
    {
        super.setImmediateVisibility(visibileToUser);
        
        // Only pass it along if they are different
        if (_visibleToUser != visibileToUser)
        {
            _visibleToUser = visibileToUser;
            
            // pass it down the chain
            if (_contentController != null)
            {
                _contentController.setImmediateVisibility(visibileToUser);
            }
        }
    }

    /*
     * Window/Lifecycle calls.  Just forward them to the content view, if we have one.
     */
    @Override
    void onLifecycleUpdateStarting() {
        if (_contentController != null) {
            _contentController.onLifecycleUpdateStarting();
        }
    }

    @Override
    void updateWindowSize(WindowSize maxSize) {
        // Without content, the splash is assumed to fill the window, so exactly one vertical slice
        // is consumed.
        if (_contentController == null) {
            // just consume the vertical slice, assuming splash screen takes up the entire window.
            maxSize.consumeVerticalSlice();
        } else {
            // now delegate this work down to the controller
            _contentController.updateWindowSize(maxSize);
        }
    }

    @Override
    boolean addMemoryEstimate(WindowLocation location) {

        // Without content, this reports no memory use but still counts itself by returning true.
        if (_contentController == null) {
            // never have any memory in use here.  Return true to include ourself in the count.
            return true;
        } else {
            return _contentController.addMemoryEstimate(location);
        }

    }

    @Override
    void setContentLifecycle(WindowLocation windowLocation,
            IContentLifecycle.LifecycleState lifecycleState) {
        // forward this down to the controller, if we have one.
        if (_contentController != null) {
            _contentController.setContentLifecycle(windowLocation,lifecycleState);
        }
    }

    @Override
    boolean hasFinishedDownloading() {
        // Download counts as finished once a content controller exists, not when the operation
        // completes.
        return _contentController != null;
    }


    /////////////////////////////////////////////////////////////////////////////////////
    // signal handlers
    /////////////////////////////////////////////////////////////////////////////////////

    // Updates the article display and invalidates the lifecycle windows if content was added.
    private final Runnable _updateArticleContentRunnable = new Runnable() {

        @Override
        public void run()
        {
            // Memory windows are invalidated only when content was added in this run.
            if (updateArticleDisplay()) {
                _memoryManager.onLifecycleWindowsInvalidated();
            }
        }
    };

    /**
     * Handles an update operation that leaves its list. COMPLETED clears the update flag and
     * queues a redisplay; FAILED shows the error on the splash. Either way, the operation
     * reference is dropped once it is done.
     */
    private final Signal.Handler<Operation<OperationProgress>> _articleUpdateRemovedHandler = new Signal.Handler<Operation<OperationProgress>>()
    {
        @Override
        public void onDispatch(final Operation<OperationProgress> operation)
        {
            final OperationState state = operation.getState();
            if (state == OperationState.COMPLETED)
            {
                DpsLog.d(DpsLogCategory.ARTICLE_UPDATE, "Article (%s) is updated.", _article.getId());
                // Cleared before the redisplay is posted, so the queued run takes the
                // entitlement/download path instead of starting another update.
                ArticleViewController.this._needsArticleUpdate = false;
                _threadUtils.postOnUiThread(ArticleViewController.this._updateArticleContentRunnable, 0, true);
            }
            else if (state == OperationState.FAILED) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // handle errors on download
                        if (getSplashScreenView() != null) {
                            getSplashScreenView().setThrowable(operation.getThrowable());
                        }
                    }
                });

            }


            // Synchronize...
            synchronized (ArticleViewController.this)
            {
                // A removal signal for an operation that is not done leaves the field set, which
                // blocks a new update.
                if (ArticleViewController.this._articleUpdateOperation != null && ArticleViewController.this._articleUpdateOperation.isDone())
                {
                    // Get rid of the finished operation
                    _articleUpdateOperation.getRemovedSignal().remove(ArticleViewController.this._articleUpdateRemovedHandler);
                    _articleUpdateOperation = null;
                }
            }
        }
    };

    /**
     * Handles removal of the download operation in the same way. In addition, it calls
     * onFinishedDownloading, but only when the current operation was done and has been cleared
     * under the lock.
     */
    private final Signal.Handler<Operation<OperationProgress>> _downloadAndParseRemovedHandler = new Signal.Handler<Operation<OperationProgress>>()
    {
        @Override
        public void onDispatch(final Operation<OperationProgress> operation)
        {
            boolean needClearing = false;
            final OperationState state = operation.getState();
            if (state == OperationState.COMPLETED)
            {
                DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download completed: %s", DpsLog.getName(_article));
                DpsLog.d(DpsLogCategory.ARTICLE_PROCESSING, "Article (%s) is parsed and installed.", _article.getId());
                _threadUtils.postOnUiThread(ArticleViewController.this._updateArticleContentRunnable, 0, true);
            }
            else if (state == OperationState.FAILED)
            {
                DpsLog.i(DpsLogCategory.PERFORMANCE, "Article download failed: %s", DpsLog.getName(_article));
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // handle errors on download
                        if (getSplashScreenView() != null) {
                            getSplashScreenView().setThrowable(operation.getThrowable());
                        }
                    }
                });
            }

            // Synchronize...
            synchronized (ArticleViewController.this)
            {
                // Set under the lock, so the decision matches the field change made in the same
                // block.
                needClearing = true;

                if (ArticleViewController.this._downloadAndParseOperation != null && ArticleViewController.this._downloadAndParseOperation.isDone())
                {
                    // Get rid of the finished operation
                    _downloadAndParseOperation.getRemovedSignal().remove(ArticleViewController.this._downloadAndParseRemovedHandler);
                    _downloadAndParseOperation = null;
                }
                else {
                    // Example: a manual dispatch while the operation is still ACTIVE lands here,
                    // and no finish callback runs.
                    needClearing = false;
                }
            }

            // onFinishedDownloading is called outside of the synchronized block.
            if (needClearing) {
                onFinishedDownloading();
            }
        }
    };

	/**
	 * Runs its work on the UI thread. With no splash view the content is treated as ready even if
	 * isReady is false. After the first ready dispatch the handler removes itself, so the element
	 * is registered for dwell metering once.
	 */
	private final Signal.Handler<Boolean> _articleContentReadyToDisplayHandler = new Signal.Handler<Boolean>()
    {
	    @Override
	    public void onDispatch(final Boolean isReady)
	    {
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A false dispatch with a splash present does nothing and waits for the next
                    // ready signal.
                    if (isReady || getSplashScreenView() == null)
                    {
                        // mark our article as ready
                        getCollectionElement().setReady(true);

                        // now hide our splash screen
                        hideSplashScreen(SplashScreenView.AnimationType.TWO_STAGE_FADE_AND_HIDE);

                        _context.getMeteringDwellManager().registerDisplayedElement(_collectionElement);

                        // remove the ready handler
                        _contentController.removeReadyToDisplayHandler(_articleContentReadyToDisplayHandler);
                    }
                }
            });
	    }
    };

	// When the article changes, call updateArticleDisplay on main thread
	private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Signal.Handler<List<PropertyChange<Article>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<Article>> changes)
        {
            // Only accessState changes queue a redisplay, once for each matching change in the
            // list.
            for (final PropertyChange<Article> change : changes)
            {
                if ("accessState".equals(change.getPropertyName())) 
                {
                    _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                }
            }
        };
	};

	/**
	 * A sign-in with a non-FREE article forces an update before redisplay; a sign-out or a FREE
	 * article is ignored. A hasAuthentication change only queues a redisplay, without forcing an
	 * update.
	 */
	private final Signal.Handler<List<PropertyChange<AuthenticationModel>>> _authenticationChangedHandler = new Signal.Handler<List<PropertyChange<AuthenticationModel>>>() {
        @Override
        public void onDispatch(final List<PropertyChange<AuthenticationModel>> data)
        {
            for (PropertyChange<AuthenticationModel> change : data)
            {
                if ("isSignedIn".equals(change.getPropertyName())) {
                    if (_authenticationModel.isSignedIn()&&
                            _article.getAccessState() != AccessState.FREE) {
                        _needsArticleUpdate = true;
                        _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                    }
                }
                else if ("hasAuthentication".equals(change.getPropertyName()))
                {
                    _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
                }
            }
        }
    };

    private final Signal.Handler<List<String>> _entitlementsChangedHandler = new Signal.Handler<List<String>>() {
        @Override
        public void onDispatch(List<String> data) {
            // A copy is made so the article's own product list is not mutated by addAll.
            final List<String> entitledProductIds = new ArrayList<String>(_article.getProductIds());
            entitledProductIds.addAll(_collectionElement.getCollection().getProductIds());

            // Example: changed ids [a], article ids [b], collection ids [a] overlap on a, so an
            // update is forced; no overlap means no action.
            if (!Collections.disjoint(data, entitledProductIds)) {
                _needsArticleUpdate = true;
                _threadUtils.postOnUiThread(_updateArticleContentRunnable, 0, true);
            }
        }
    };

    /**
     * When previews run out and this article cannot preview, it stops any download and tears down
     * the content. Leaving _contentController null lets the next display pass rebuild the state,
     * for example by showing the paywall.
     */
    private final Signal.Handler<Boolean> _previewsDepletedHandler = new Signal.Handler<Boolean>()
    {
        @Override
        public void onDispatch(final Boolean previewsDepleted)
        {
            _threadUtils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(previewsDepleted && !_article.canPreview())
                    {
                        // cancel any pending download operations, we don't want to pre-download any more pre-download assets now.
                        cancelDownloadAndParse();

                        // no previews remain for this article, so tear down the content view
                        if (_contentController != null) {
                            final View contentControllerView = _contentController.getView();
                            // The view is removed before unloading and the field is cleared, so
                            // forwarding calls stop reaching the unloaded controller.
                            _articleView.removeView(contentControllerView);

                            _context.getMeteringDwellManager().unregisterDisplayedElement(_collectionElement);

                            _contentController.unloadController();
                            _contentController = null;

                            _memoryManager.onLifecycleWindowsInvalidated();
                        }
                    }
                }
            });
        }
    };

    @Override
    protected String getSplashScreenTitle()
    {
        return _article.getTitle();
    }
    
    @Override
    protected String getPaywallTitle()
    {
        return _article.getTitle();
    }

    @Override
    protected String getAuthor()
    {
        return _article.getAuthor();
    }

    @Override
    protected DynamicSizedImageHref getThumbnailUrl()
    {
        return _article.getDynamicThumbnailHref();
    }
    
    @Override
    public EntityView getView()
    {
        // Returns the single view created in the constructor, whether it currently shows a splash,
        // a paywall or content.
        return _articleView;
    }

    /*
     * Article Scale Methods
     */
    @Override
    public void setArticleScaleToDefault() {
        // Ignored until content exists.
        if (_contentController != null)
        {
            _contentController.setContentScaleToDefault();
        }
    }

    @Override
    void setPreventNewDownloads(boolean preventNewDownloads)
    {
        // Captured before the superclass updates _preventNewDownloads.
        final boolean previousPreventNewDownloads = _preventNewDownloads;
        super.setPreventNewDownloads(preventNewDownloads);

        // Only a change from prevented to allowed triggers a display pass, and it runs
        // synchronously, so this must be called on the main thread.
        if (previousPreventNewDownloads && !preventNewDownloads)
        {
            _updateArticleContentRunnable.run();
        }
    }
}
