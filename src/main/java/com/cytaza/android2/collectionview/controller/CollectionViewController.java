/*
 * Owns the pages of one CollectionFragment. The constructor injects dependencies, builds the view,
 * resolves the element and calls setup. setup either builds the CollectionContext at once or loads
 * the collection in the background and builds it on the UI thread. createContext hooks the scroll
 * position and memory signals and calls updatePages. updatePages runs again on resume, size
 * changes, memory signals and position changes, keeps _controllers to the window around the focus,
 * and hands out lifecycle states through runLifecyclePass. A swipe writes a new scroll position,
 * which returns through _positionChangedHandler, and onDestroy unhooks the signals and unloads
 * every controller.
 */
package com.cytaza.android2.collectionview.controller;

import android.view.View;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.metrics.ReferralMetrics;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.CollectionFragment;
import com.cytaza.android2.collectionview.view.CollectionView;
import com.cytaza.android2.content.MediaPlaybackManager;
import com.cytaza.android2.content.MemoryManager;
import com.cytaza.android2.content.delegates.IContentLifecycle.LifecycleState;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.CollectionScrollPosition;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.operation.article.ApplicationDownloadManager;
import com.cytaza.android2.signal.PropertyChange;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The engine behind a CollectionFragment. It resolves the LoadAt (refreshing a shell publication
 * or collection first), builds the CollectionContext, and keeps one entity view controller per
 * element within two pages of the focus, driving their position, size and lifecycle as the
 * focus moves.
 * <p/>
 * A fragment opened on the top-level content shows that collection's card page (browse mode);
 * any other fragment pages through the collection's viewable elements (content mode).
 */
public class CollectionViewController implements CollectionView.PageListener {

    /** Loaded pages on each side of the focus. */
    private static final int WINDOW = 2;

    /**
     * Filled by the inject call at the top of the constructor; the constructor uses them right
     * after it.
     */
    @Inject ViewControllerFactory _controllerFactory;
    @Inject ViewFactory _viewFactory;
    @Inject CollectionViewUtils _collectionViewUtils;
    @Inject ApplicationDownloadManager _applicationDownloadManager;
    @Inject MemoryManager _memoryManager;
    @Inject MediaPlaybackManager _mediaPlaybackManager;
    @Inject ReferralMetrics _referralMetrics;
    @Inject ThreadUtils _threadUtils;
    @Inject BackgroundExecutor _executor;

    private final CollectionActivity _activity;
    private final HudViewController _hudViewController;
    private final CollectionFragment _fragment;
    private final LoadAt _loadAt;
    private final CollectionView _view;
    /**
     * Holds only the elements inside the current window; updatePages unloads and removes the rest.
     */
    private final Map<CollectionElement, AbstractEntityViewController> _controllers = new HashMap<>();

    /**
     * Written by loadCollection on a background thread and read on the UI thread.
     */
    private volatile CollectionElement _collectionElement;
    /**
     * Null until createContext runs; most entry points return early while it is null.
     */
    private CollectionContext _context = null;
    private CollectionElement _focusElement = null;
    /**
     * Null until the first onSizeChanged; until then, controllers get no maximum dimensions.
     */
    private Dimension _dimension = null;
    /**
     * Decided in createContext: true means a single card page for the collection itself.
     */
    private boolean _browseMode = false;
    private boolean _transitionCompleted = false;
    /**
     * Keeps a resume that arrives during the background load from starting a second load.
     */
    private boolean _setupRunning = false;
    /**
     * Set first in onDestroy, so a background setup or a queued position change that finishes
     * later does nothing.
     */
    private boolean _destroyed = false;

    public CollectionViewController(CollectionActivity activity, HudViewController hudViewController,
            CollectionFragment fragment, LoadAt loadAt) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _activity = activity;
        _hudViewController = hudViewController;
        _fragment = fragment;
        _loadAt = loadAt;
        _view = _viewFactory.createCollectionFragmentLayout(activity);
        _view.setPageListener(this);
        // Null when the publication is not fetched yet; loadCollection resolves it again after
        // refreshing.
        _collectionElement = _collectionViewUtils.getCollectionElementFromLoadAt(loadAt);
        setup();
    }

    public View getView() {
        return _view;
    }

    /** May be null while the publication is still being fetched. */
    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    /** The element of the page in focus; on a card page, its collection. Null before the first pages. */
    public CollectionElement getFocusElement() {
        return _focusElement;
    }

    /** Null until the collection is resolved. */
    public CollectionContext getContext() {
        return _context;
    }

    /** Pages beside the focus start downloading once the shared-element transition has ended. */
    public void setActivityTransitionCompleted() {
        if (!_transitionCompleted) {
            _transitionCompleted = true;
            // Runs once: every controller still blocked from downloading is released.
            for (AbstractEntityViewController controller : new ArrayList<>(_controllers.values())) {
                controller.setPreventNewDownloads(false);
            }
        }
    }

    public void onResume() {
        if (_context == null) {
            // A context that is still missing, e.g. after a failed load, gets another setup
            // attempt on each resume.
            setup();
        } else {
            updatePages(false);
        }
    }

    public void onPause() {
        // Keeps the reading position, which the scroll position manager only sets in memory.
        if (_context != null) {
            // backgroundPersist is called only once a context exists.
            _collectionElement.backgroundPersist();
        }
    }

    public void onDestroy() {
        _destroyed = true;
        _view.setPageListener(null);
        if (_context != null) {
            _context.getScrollPositionManager().getPositionChangedSignal().remove(_positionChangedHandler);
            _memoryManager.getInvalidateReservedMemorySignal().remove(_memoryHandler);
            _memoryManager.getOutOfMemorySignal().remove(_memoryHandler);
            // Each controller is unloaded before the map is cleared and the context destroyed.
            for (AbstractEntityViewController controller : _controllers.values()) {
                controller.unloadController();
            }
            _controllers.clear();
            _context.onDestroy();
        }
    }

    private static boolean isLoaded(CollectionElement element) {
        if (element == null || !(element.getContentElement() instanceof Collection)) {
            return false;
        }
        Collection collection = (Collection) element.getContentElement();
        // Loaded means a non-shell collection with a leading chunk. An element holding other
        // content, or no element, is not loaded.
        return !collection.isShell() && collection.getLeadingChunk() != null;
    }

    /**
     * Builds the context at once when the collection is already on hand; otherwise the first
     * refresh (or the load of a named target) runs in the background first.
     */
    private void setup() {
        // Returns when a context exists, a load is already running, or the controller is
        // destroyed.
        if (_context != null || _setupRunning || _destroyed) {
            return;
        }
        // A named child target always takes the background path, because loadAtSync must run
        // first.
        if (isLoaded(_collectionElement) && _loadAt.getChildTarget() == null) {
            createContext();
            // Update checks start only on this immediate path.
            checkForUpdates();
            return;
        }
        _setupRunning = true;
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    loadCollection();
                } catch (Throwable t) {
                    DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, t, "Could not load the collection for %s", _loadAt.getType());
                }
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _setupRunning = false;
                        // A failed load leaves the context null, so the next onResume retries.
                        if (!_destroyed && _context == null && isLoaded(_collectionElement)) {
                            createContext();
                        }
                    }
                });
            }
        });
    }

    /** Background: fetches a shell publication and collection, then any target named by the LoadAt. */
    private void loadCollection() throws Exception {
        // A null element means the publication was not fetched yet; it is refreshed, and then the
        // LoadAt is resolved again.
        if (_collectionElement == null) {
            Publication publication = MainApplication.getPublication().getCurrent();
            if (publication.isShell() || publication.getTopLevelContent() == null) {
                publication.refresh().waitForCompletion();
            }
            _collectionElement = _collectionViewUtils.getCollectionElementFromLoadAt(_loadAt);
            // Still unresolved: nothing more to load, and the UI side finds the element not
            // loaded.
            if (_collectionElement == null) {
                return;
            }
        }
        Collection collection = (Collection) _collectionElement.getContentElement();
        if (collection.isShell() || collection.getLeadingChunk() == null) {
            collection.refresh().waitForCompletion();
        }
        LoadAt.Target target = _loadAt.getChildTarget();
        if (target != null) {
            // A missing target is only logged; the scroll position is still set to the target's
            // name.
            try {
                collection.loadAtSync(new LoadAtTarget(_loadAt.getType(), target));
            } catch (Throwable t) {
                DpsLog.e(DpsLogCategory.VIEW_CONTROLLER, t, "Could not find %s", target.name);
            }
            _collectionElement.setScrollPosition(new CollectionScrollPosition(target.name),
                    new NavigationController.ScrollDescriptor(this, false), false);
        }
    }

    /** Background check of the top level for newer versions; a found one raises the update pill. */
    private void checkForUpdates() {
        final CollectionContext context = _context;
        // Only a top-level collection that is not sideloaded checks for updates.
        if (!context.isTopLevelElement() || context.getCollection().isSideloaded()) {
            return;
        }
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // Both checks are started without waiting; their results arrive through the
                // objects' change signals.
                if (!context.getPublication().getCurrent().isShell()) {
                    context.getPublication().checkForUpdate();
                }
                UnversionedReference<?> reference = context.getDrawerCollectionElement().getUnversionedReference();
                if (reference != null) {
                    reference.checkForUpdate(true, false);
                }
            }
        });
    }

    private void createContext() {
        // The publication named by the LoadAt, or the application's current one.
        UnversionedReference<Publication> publication = _collectionViewUtils.getPublicationFromLoadAt(_loadAt);
        if (publication == null) {
            publication = MainApplication.getPublication();
        }
        // The drawer element is this element for top-level or sideloaded content. Otherwise it is
        // the LoadAt's top-level element, then the publication's top-level content, then this
        // element as a last resort.
        CollectionElement drawerElement = _collectionElement.isTopLevelCollection() || _loadAt.getType() == LoadAt.Type.LOAD_VIA_SIDELOADING ? _collectionElement
                : _collectionViewUtils.getTopLevelCollectionElementFromLoadAt(_loadAt);
        if (drawerElement == null) {
            drawerElement = publication.getCurrent().getTopLevelContent();
        }
        if (drawerElement == null) {
            drawerElement = _collectionElement;
        }
        // The last argument tells the context whether the LoadAt names a child target.
        _context = _controllerFactory.createCollectionContext(_activity, _hudViewController, _collectionElement,
                publication, drawerElement, _fragment, _applicationDownloadManager, _loadAt.getChildTarget() != null);
        // Browse mode needs a top-level LoadAt and a collection that does not open to its content
        // view.
        _browseMode = _loadAt.getType() == LoadAt.Type.LOAD_VIA_TOP_LEVEL_CONTENT
                && _context.getCollection().getOpenTo() != Collection.OpenTo.CONTENT_VIEW;

        _context.getScrollPositionManager().getPositionChangedSignal().add(_positionChangedHandler);
        // Both, because the invalidation getter of MemoryManager hands out the out-of-memory signal.
        _memoryManager.getInvalidateReservedMemorySignal().add(_memoryHandler);
        _memoryManager.getOutOfMemorySignal().add(_memoryHandler);
        _hudViewController.setCollectionContext(_context);
        _activity.setCollectionContext(_context);

        // A link into an article may name an anchor within it.
        LoadAt.Target target = _loadAt.getChildTarget();
        CollectionElement focus = _context.getCollectionElementInFocus();
        // The anchor applies only when the element in focus holds an Article.
        if (target instanceof LoadAt.ArticleTarget && ((LoadAt.ArticleTarget) target).fragment != null
                && focus != null && focus.getContentElement() instanceof Article) {
            ((Article) focus.getContentElement()).setNamedAnchor(((LoadAt.ArticleTarget) target).fragment);
        }
        updatePages(false);
    }

    /**
     * Brings the loaded controllers in line with the scroll position: unloads those that left the
     * window, creates the new ones, places every page and runs a lifecycle pass.
     */
    private void updatePages(boolean animate) {
        if (_context == null || _destroyed) {
            return;
        }
        CollectionScrollPosition position = _context.getScrollPositionManager().getScrollPosition();
        List<CollectionElement> elements = _browseMode ? Collections.singletonList(_collectionElement) : position.getViewableElements();
        int size = elements.size();
        // Clamped into the list; an empty list gives 0, and the size check below stops before it
        // is used.
        int focus = _browseMode ? 0 : Math.max(0, Math.min(size - 1, position.getFocusIndex()));
        // Without horizontal navigation, the window is the focused page alone.
        boolean paging = !_browseMode && _context.getCollection().isHorizontalNavigationEnabled();
        // Example: 10 elements with paging and focus 1 give a window of 0 through 3.
        int first = paging ? Math.max(0, focus - WINDOW) : focus;
        int last = paging ? Math.min(size - 1, focus + WINDOW) : Math.min(size - 1, focus);
        // With paging, the user may swipe across the whole list; without it, only the focused page
        // is reachable.
        _view.setPageBounds(paging ? 0 : focus, paging ? size - 1 : focus);

        // An empty list gives an empty window, so every loaded controller is unloaded below.
        List<CollectionElement> window = size == 0 ? Collections.<CollectionElement>emptyList() : elements.subList(first, last + 1);
        // Goes through the iterator so entries can be removed during the loop.
        for (Iterator<Map.Entry<CollectionElement, AbstractEntityViewController>> it = _controllers.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<CollectionElement, AbstractEntityViewController> entry = it.next();
            if (!window.contains(entry.getKey())) {
                entry.getValue().unloadController();
                _view.removePage(entry.getValue().getView());
                it.remove();
            }
        }
        if (size == 0) {
            return;
        }

        CollectionElement focusElement = elements.get(focus);
        // Compared by identity, so an equal but different element object counts as a new focus.
        boolean focusChanged = focusElement != _focusElement;
        if (focusChanged) {
            AbstractEntityViewController previous = _controllers.get(_focusElement);
            if (previous != null) {
                // The page leaving focus gets its article scale back to the default.
                previous.setArticleScaleToDefault();
            }
            _focusElement = focusElement;
            _mediaPlaybackManager.onFocusEntityChanged();
        }

        // One slot for each position in the window: the focus plus WINDOW pages on each side.
        AbstractEntityViewController[] ordered = new AbstractEntityViewController[2 * WINDOW + 1];
        for (int i = first; i <= last; i++) {
            CollectionElement element = elements.get(i);
            int distance = i - focus;
            AbstractEntityViewController controller = _controllers.get(element);
            if (controller == null) {
                // New pages off the focus start with downloads blocked until the entry transition
                // completes.
                controller = _controllerFactory.createEntityViewController(_context, element, distance, distance == 0,
                        !_transitionCompleted && distance != 0);
                _controllers.put(element, controller);
                _view.addPage(controller.getView());
                controller.updateFlattenedArticlePosition(distance);
            } else {
                controller.setDistanceFromFocusCollectionElement(distance, distance == 0);
                if (focusChanged) {
                    controller.updateFlattenedArticlePosition(distance);
                }
            }
            if (_dimension != null) {
                controller.setMaxDimensions(_dimension, i);
            }
            // Lifecycle priority: in view, then near right/left, then far right/left.
            ordered[distance == 0 ? 0 : 2 * Math.abs(distance) - (distance > 0 ? 1 : 0)] = controller;
        }
        _view.scrollToPage(focus, animate);
        runLifecyclePass(ordered);
        // Uses the same clamped focus and size as the window.
        loadMoreIfNeeded(position, focus, size);
    }

    /**
     * Index 4, and anything beyond it, is FAR_LEFT.
     */
    private static WindowLocation getLocation(int orderIndex) {
        switch (orderIndex) {
            case 0: return WindowLocation.IN_VIEW;
            case 1: return WindowLocation.NEAR_RIGHT;
            case 2: return WindowLocation.NEAR_LEFT;
            case 3: return WindowLocation.FAR_RIGHT;
            default: return WindowLocation.FAR_LEFT;
        }
    }

    /**
     * Gives each loaded controller the lifecycle state of its window location, in priority order,
     * as long as its memory estimate fits; the rest go OUTSIDE.
     */
    private void runLifecyclePass(AbstractEntityViewController[] ordered) {
        // Returns without changing anything while the memory manager reports an active pass.
        if (_memoryManager.isMemoryPassActive()) {
            return;
        }
        // Every controller is told before any state is handed out.
        for (AbstractEntityViewController controller : ordered) {
            if (controller != null) {
                controller.onLifecycleUpdateStarting();
            }
        }
        _memoryManager.startMemoryPass();
        // The finally makes the pass end even if a controller throws.
        try {
            boolean fits = true;
            for (int i = 0; i < ordered.length; i++) {
                AbstractEntityViewController controller = ordered[i];
                if (controller == null) {
                    continue;
                }
                WindowLocation location = getLocation(i);
                WindowSize windowSize = controller.getWindowSize();
                // The window size is reset around this location and may then be adjusted by the
                // controller.
                windowSize.setLocationsToInitialValues();
                windowSize.setCenterLocation(location);
                controller.updateWindowSize(windowSize);
                // Loads only while memory still fits, while the window size allows the location,
                // and while the location's state is not OUTSIDE.
                boolean load = fits && windowSize.get(location) && location.getLifecycleState() != LifecycleState.OUTSIDE;
                // A controller whose estimate fails goes OUTSIDE. A failure on any page but the
                // one in view leaves the later pages free to try.
                if (load && !controller.addMemoryEstimate(location)) {
                    load = false;
                    // Once the page in view does not fit, nothing else may be added in this pass.
                    fits = i != 0;
                }
                controller.setContentLifecycle(location, load ? location.getLifecycleState() : LifecycleState.OUTSIDE);
            }
        } finally {
            _memoryManager.endMemoryPass();
        }
    }

    /** Asks for the neighbouring page of elements when the focus nears either end of the loaded ones. */
    private void loadMoreIfNeeded(CollectionScrollPosition position, int focus, int size) {
        ISignalingPagedChunk chunk = position.getChunk();
        if (_browseMode || chunk == null || chunk.isComplete() || chunk.getCurrentStateChangingOperation() != null) {
            return;
        }
        // The next page comes first: with 10 elements, focus 7 or higher asks for it. Otherwise,
        // focus 2 or lower asks for the previous page when one exists.
        if (focus >= size - 1 - WINDOW) {
            _context.getCollection().loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.NEXT);
        } else if (focus <= WINDOW && chunk.getPrevPage() != null) {
            _context.getCollection().loadMoreElements(chunk, ISignalingPagedChunk.LoadMoreOption.PREV);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        // Stores the new size for setMaxDimensions and places the pages again.
        _dimension = new Dimension(width, height);
        updatePages(false);
    }

    /** A swipe settled on a new page: it becomes the focus. */
    @Override
    public void onPageSelected(int page) {
        // A card page has a single page, so selections there are ignored.
        if (_context == null || _browseMode) {
            return;
        }
        CollectionScrollPositionManager manager = _context.getScrollPositionManager();
        CollectionScrollPosition position = manager.getScrollPosition();
        List<CollectionElement> elements = position.getViewableElements();
        // A page index outside the current elements is ignored.
        if (page < 0 || page >= elements.size()) {
            return;
        }
        CollectionElement element = elements.get(page);
        // A swipe ends any entry transition, also one that never ran (no outgoing fragment in
        // main_content, as on the first navigation from the top level).
        setActivityTransitionCompleted();
        _referralMetrics.setMetrics(element, ReferralMetrics.GestureType.SWIPE);
        // The new position, with the page as focus and this controller as the source, comes back
        // through _positionChangedHandler, which runs updatePages.
        manager.setScrollPosition(new CollectionScrollPosition(page, page, page, element.getContentElement().getName(),
                position.getChunk(), elements), new NavigationController.ScrollDescriptor(this, true), false);
    }

    /**
     * In content mode the pages follow the position. In browse mode a jump made by the navigation
     * controller (a drawer entry or a link) opens the collection's content view on the target.
     */
    private final Signal.Handler<PropertyChange<CollectionScrollPositionManager>> _positionChangedHandler =
            new Signal.Handler<PropertyChange<CollectionScrollPositionManager>>() {
        @Override
        public void onDispatch(PropertyChange<CollectionScrollPositionManager> change) {
            // The origin is read before the hop to the UI thread.
            final Object origin = change.getOrigin();
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_context == null || _destroyed) {
                        return;
                    }
                    NavigationController.ScrollDescriptor descriptor = origin instanceof NavigationController.ScrollDescriptor
                            ? (NavigationController.ScrollDescriptor) origin : null;
                    // In content mode, every position change places the pages again, animated when
                    // the descriptor says so.
                    if (!_browseMode) {
                        updatePages(descriptor != null && descriptor.isAnimated());
                    } else if (descriptor != null && descriptor.getSource() instanceof NavigationController) {
                        _context.getNavigationController().clearBackStack();
                        _activity.navigateTo(new LoadAt(LoadAt.Type.LOAD_VIA_ELEMENT_ID, _collectionElement.getId(),
                                null, null, _context, null), null);
                    }
                }
            });
        }
    };

    /**
     * Hooked on both memory signals; each dispatch runs updatePages and with it a new lifecycle
     * pass.
     */
    private final Signal.Handler<Void> _memoryHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            updatePages(false);
        }
    };
}
