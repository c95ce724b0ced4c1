/*
 * Holds the per-fragment controllers for one collection and the data they share. The constructor
 * builds the overlay binding service, scroll position manager, download manager, navigation
 * controller and metering dwell manager. It registers the download manager with the
 * application-wide one, then passes itself to the binding service and the navigation controller
 * through postConstruct. The one scroll position manager feeds the download manager, the dwell
 * manager and the focus lookup. Overlay view models are cached per overlay in a map guarded by its
 * own lock. onDestroy undoes the registration and tears down the download and scroll managers.
 */
package com.cytaza.android2.collectionview;

import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.VideoOverlay;
import com.cytaza.android2.collectionview.controller.BackStackManager;
import com.cytaza.android2.collectionview.controller.CollectionScrollPositionManager;
import com.cytaza.android2.collectionview.controller.HudViewController;
import com.cytaza.android2.collectionview.controller.NavigationController;
import com.cytaza.android2.collectionview.controller.ViewControllerFactory;
import com.cytaza.android2.collectionview.model.AbstractContentViewModel;
import com.cytaza.android2.collectionview.model.VideoOverlayViewModel;
import com.cytaza.android2.collectionview.paywall.MeteringDwellManager;
import com.cytaza.android2.content.overlays.binding.OverlayBindingActionService;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.CollectionScrollPosition;
import com.cytaza.android2.model.Publication;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.UnversionedReference;
import com.cytaza.android2.operation.article.ApplicationDownloadManager;
import com.cytaza.android2.operation.article.CollectionDownloadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * An object that houses a bunch of controllers together, to help the CollectionFragment do it's job of owning
 * an activity and fragment's worth of collection elements.
 */
public class CollectionContext {

    private final CollectionActivity _activity;
    private final CollectionFragment _fragment;
    private final HudViewController _hudViewController;

    private final OverlayBindingActionService _bindingService;
    private final CollectionDownloadManager _collectionDownloadManager;
    private final NavigationController _navController;
    private final CollectionScrollPositionManager _scrollPositionManager;
    private final MeteringDwellManager _meteringDwellManager;
    private final ApplicationDownloadManager _applicationDownloadManager;

    private final CollectionElement _collectionElement;
    private final UnversionedReference<Publication> _publication;
    private final CollectionElement _drawerCollectionElement;

    /**
     * Cache of overlay view models keyed by overlay model, so lookups depend on Overlay's equals
     * and hashCode. Every read and write goes through getOverlay while holding this map's monitor.
     */
    private final Map<Overlay, AbstractContentViewModel<?>> _currentOverlays = new HashMap<>();

    private Dimension _targetDimension = null;

    public CollectionContext(
            CollectionActivity activity, HudViewController hudViewController, CollectionElement collectionElement,
            UnversionedReference<Publication> publication, CollectionElement drawerCollectionElement,
            CollectionFragment fragment, ApplicationDownloadManager applicationDownloadManager,
            ViewControllerFactory viewControllerFactory, boolean executingOpenTo) {
        _activity = activity;
        _hudViewController = hudViewController;

        _collectionElement = collectionElement;
        _publication = publication;
        _drawerCollectionElement = drawerCollectionElement;
        _fragment = fragment;

        _bindingService = viewControllerFactory.createOverlayBindingActionService(fragment);

        // The scroll position manager must exist before the download manager, which takes it as an
        // argument. The cast assumes the element's content is a Collection and throws
        // ClassCastException otherwise.
        _scrollPositionManager = viewControllerFactory.createCollectionScrollPositionManager(
                _collectionElement,
                (Collection) _collectionElement.getContentElement(),
                CollectionScrollPositionManager.ScrollPositionManagerMode.COLLECTION_FRAGMENT, executingOpenTo);

        _collectionDownloadManager = viewControllerFactory
                .createCollectionDownloadManager(_collectionElement, _scrollPositionManager);

        _applicationDownloadManager = applicationDownloadManager;
        // The application download manager keeps this fragment's download manager until onDestroy
        // removes it. If onDestroy never runs, it stays registered.
        _applicationDownloadManager.addFragmentDownloadManager(_collectionDownloadManager);

        // Each context gets a fresh BackStackManager, so back history is not shared between
        // fragments.
        _navController = new NavigationController(new BackStackManager());

        // Both postConstruct calls run before the metering dwell manager is assigned. During them
        // getMeteringDwellManager still returns null, while every other field is already set.
        _bindingService.postConstruct(this);
        _navController.postConstruct(this);

        // Created last because it takes this fully wired context and the shared scroll position
        // manager.
        _meteringDwellManager = viewControllerFactory.createMeteringDwellManager(this, _scrollPositionManager);
    }

    public CollectionActivity getActivity() {
        return _activity;
    }

    public CollectionFragment getFragment() {
        return _fragment;
    }

    public OverlayBindingActionService getOverlayBindingActionService() {
        return _bindingService;
    }

    public CollectionDownloadManager getCollectionDownloadManager() {
        return _collectionDownloadManager;
    }

    public NavigationController getNavigationController() {
        return _navController;
    }

    public MeteringDwellManager getMeteringDwellManager() {
        return _meteringDwellManager;
    }

    /**
     * @return The CollectionContext's helper for managing and calculating scroll positions. This class becomes
     * the source of truth for the collection fragment's current position
     */
    public CollectionScrollPositionManager getScrollPositionManager() {
        return _scrollPositionManager;
    }

    public CollectionElement getCollectionElement() {
        return _collectionElement;
    }

    /**
     * Casts on every call, with the same Collection assumption the constructor makes.
     */
    public Collection getCollection() {
        return (Collection) _collectionElement.getContentElement();
    }

    public UnversionedReference<Publication> getPublication() {
        return _publication;
    }

    public CollectionElement getDrawerCollectionElement() {
        return _drawerCollectionElement;
    }

    public Collection getDrawerCollection() {
        return (Collection) _drawerCollectionElement.getContentElement();
    }

    public HudViewController getHudViewController() {
        return _hudViewController;
    }

    /**
     * Compares references, not equals: this is true only when the same CollectionElement instance
     * was passed as both the collection and the drawer element.
     */
    public boolean isTopLevelElement() {
        return _drawerCollectionElement == _collectionElement;
    }

    /**
     * Returns the face element currently in the focus position, or null if the focus index is past the
     * viewable elements.
     */
    public CollectionElement getCollectionElementInFocus() {
        CollectionScrollPosition scrollPosition = _scrollPositionManager.getScrollPosition();
        int focusIndex = scrollPosition.getFocusIndex();
        // Only the upper bound is checked. For example, with 5 viewable elements a focus index of
        // 4 returns the last element and an index of 5 returns null.
        return focusIndex < scrollPosition.getViewableElements().size() ? scrollPosition.getViewableElements().get(focusIndex) : null;
    }

    public void setTargetDimension(Dimension dim) {
        _targetDimension = dim;
    }

    /**
     * Returns the overlay view model for the given overlay model. The view models are owned by this collection
     * context and cached per overlay model.
     * <p/>
     * This method will determine which type of overlay to create from the type of overlay params and create a new
     * overlay if none is found. If an unsupported parameter object is found, it will return null.
     */
    public AbstractContentViewModel<?> getOverlay(Overlay overlayParams, Article article, CollectionElement collectionElement) {
        // Locking the map makes a check-then-create for the same overlay atomic, so concurrent
        // callers get one shared view model.
        synchronized (_currentOverlays) {
            // article and collectionElement are used only when the view model is first built.
            // Later calls for the same overlay get the cached model whatever arguments they pass.
            AbstractContentViewModel<?> overlay = _currentOverlays.get(overlayParams);
            if (overlay == null) {
                if (overlayParams instanceof VideoOverlay) {
                    overlay = new VideoOverlayViewModel((VideoOverlay) overlayParams, article, collectionElement);
                    _currentOverlays.put(overlayParams, overlay);
                } else {
                    // Unsupported overlays are not cached, so each call for them repeats the check
                    // and returns null.
                    return null;
                }
            }
            return overlay;
        }
    }

    /**
     * Cleans up the collection context and its child managers.
     */
    public void onDestroy() {
        // The download manager is purged before it is unregistered, and the scroll position
        // manager is torn down last.
        _collectionDownloadManager.purgeAndDestroy();
        _applicationDownloadManager.removeFragmentDownloadManager(_collectionDownloadManager);
        _scrollPositionManager.onDestroy();
    }
}
