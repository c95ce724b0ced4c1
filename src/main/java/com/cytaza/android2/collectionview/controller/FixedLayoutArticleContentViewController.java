/*
 * Lays out one fixed-layout article in a two-dimensional scroll view and keeps the set of built
 * tiles in step with what is on screen. The constructor makes one TileSlot per tile and sizes a
 * TileLayer to the union of the tile bounds. Scrolling and zooming reach the controller through
 * TileLayer.setViewportWhenScaled, which calls onViewport; onViewport posts updateTiles, which
 * uses visibleRange and tileState to give each slot a state through setTileState. The layer writes
 * _scale and _anchorScale, and setOffset and onViewport divide by them, so positions kept here are
 * unscaled. setOffset gives a view length of 0 until setMaxDimensions has run.
 */
package com.cytaza.android2.collectionview.controller;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.ArticleEvents;
import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.articlemodel.Dimension;
import com.cytaza.android2.articlemodel.LayoutType;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.TileData;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.content.ContentFactory;
import com.cytaza.android2.content.CrossfadeView;
import com.cytaza.android2.content.IContent;
import com.cytaza.android2.content.IScalableContent;
import com.cytaza.android2.content.MemoryManager;
import com.cytaza.android2.content.ScrollView2D;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.content.delegates.IContentLifecycle.LifecycleState;
import com.cytaza.android2.content.overlays.IOverlayDataStore;
import com.cytaza.android2.content.overlays.IOverlayView;
import com.cytaza.android2.content.overlays.OverlayFactory;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.model.ArticleScrollPosition;
import com.cytaza.android2.model.ScrollPosition;
import com.cytaza.android2.model.Tile;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.UiUtils;
import com.cytaza.android2.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Shows a fixed-layout article: its tiles (PDF or image pages) side by side or one below the other,
 * as the article's layout says, with the overlays above them, in a ScrollView2D that pans, settles
 * on pages and pinch-zooms from the size that fits the window. A tile is built when it first comes
 * near and released when the article exits far; the tiles in the visible part share the article's
 * lifecycle state, their neighbours are near or far, and overlays have focus while the article
 * has it. The article is ready to display once the first visible tile shows its full asset.
 */
public class FixedLayoutArticleContentViewController extends AbstractArticleContentViewController implements IOverlayDataStore {

    /**
     * The zoom range runs from the fit scale to the fit scale times this, so a fit of 1.5 allows
     * zooming up to 6.0.
     */
    private static final float MAX_ZOOM = 4f;

    @Inject ContentFactory _contentFactory;
    @Inject OverlayFactory _overlayFactory;
    @Inject ViewFactory _viewFactory;
    @Inject MemoryManager _memoryManager;

    private final CollectionElement _collectionElement;
    private final Article _article;
    private final boolean _horizontal;
    private final CollectionEvents _collectionEvents;
    private final ArticleEvents _articleEvents;
    private final List<TileSlot> _slots = new ArrayList<TileSlot>();
    /**
     * Overlay views read and write here through this controller as their data store, and release
     * never clears the map, so stored data outlives the views that wrote it.
     */
    private final Map<Overlay, Object> _overlayData = new HashMap<Overlay, Object>();
    /** The union of the tile bounds, in article pixels. */
    private final Rect _contentBounds = new Rect();
    /** The visible part, in unscaled pixels from the corner of the content. */
    private final Rect _visible = new Rect();
    private final TileLayer _layer;
    private final ScrollView2D _scrollView;
    /**
     * Zero means this is the focused article; view tracking, overlay focus and saving the scroll
     * position all depend on it.
     */
    private int _distanceFromFocusArticle;
    /**
     * Starts OUTSIDE, so tileState gives every tile OUTSIDE until a lifecycle state arrives;
     * EXIT_FAR makes updateTiles do nothing.
     */
    private LifecycleState _state = LifecycleState.OUTSIDE;
    /**
     * Passed to onNear and onFar; null until setContentLifecycle first runs.
     */
    private WindowLocation _location = null;
    /**
     * Stays null until setMaxDimensions, and until then setOffset uses a view length of 0.
     */
    private Dimension _maxDimensions = null;
    /**
     * Starts at 0, so the first nonzero fit counts as a change and sets the scaling limits.
     */
    private float _fitScale = 0f;
    /**
     * This field and _scale are written by TileLayer.setScalingFactor and stay at 1 until the
     * scroll view reports a scale.
     */
    private float _anchorScale = 1f;
    private float _scale = 1f;
    /** The position along the layout's axis, in unscaled pixels. */
    private int _offset = 0;
    /** The tile whose readiness makes the article ready. */
    private int _readyTile = 0;

    /**
     * Registered on each tile's content in load, so a tile becoming ready re-runs checkReady; only
     * the tile at _readyTile decides the result.
     */
    private final Signal.Handler<IContent> _tileReadyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent content) {
            checkReady();
        }
    };

    /**
     * Kept in a field so onViewport can drop a pending post before posting again, which turns a
     * burst of viewport changes into one update; unloadController also removes it.
     */
    private final Runnable _updateTilesRunnable = new Runnable() {
        @Override
        public void run() {
            updateTiles();
        }
    };

    /**
     * Counts another view of the article when the fragment resumes, but only for the focused
     * article.
     */
    private final Signal.Handler<Void> _fragmentResumedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            if (_distanceFromFocusArticle == 0) {
                onFocus();
            }
        }
    };

    public FixedLayoutArticleContentViewController(CollectionContext context, CollectionElement element, int distanceFromFocusArticle,
                                                   boolean visibleToUser, SignalFactory signalFactory, CollectionEvents collectionEvents,
                                                   ArticleEvents articleEvents) {
        super(context, signalFactory);

        // Has to run before the tile loop, which passes _memoryManager to each helper, and before
        // _viewFactory creates the scroll view.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _collectionElement = element;
        _article = (Article) element.getContentElement();
        // Any layout other than HORIZONTAL stacks the tiles vertically.
        _horizontal = _article.getLayoutPolicy() == LayoutType.HORIZONTAL;
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _collectionEvents = collectionEvents;
        _articleEvents = articleEvents;

        // An overlay that touches two tiles is listed with both; it is placed once, with the first.
        final Set<Overlay> placed = new HashSet<Overlay>();
        // Takes the bounds of the first tile that has data and uses them as the snapping cell;
        // when no tile has data, the whole content bounds are used instead.
        Rect page = null;
        for (Tile tile : _article.getTiles()) {
            // Every tile gets a slot, even one without data, so slot indexes match tile indexes.
            final TileSlot slot = new TileSlot(new FixedLayoutTileHelper(element, _article, tile, context.getCollectionDownloadManager(), _memoryManager));
            final TileData data = tile.getTileData();
            if (data != null) {
                page = page == null ? data.bounds : page;
                // Rect.union skips empty bounds and takes the first non-empty ones as they are;
                // for example, tiles at 0,0,800,1200 and 800,0,1600,1200 give 0,0,1600,1200.
                _contentBounds.union(data.bounds);
                for (Overlay overlay : data.overlays) {
                    // Overlays without bounds cannot be placed and are dropped; a second listing
                    // of the same overlay fails the set add and is skipped.
                    if (overlay.bounds != null && placed.add(overlay)) {
                        slot.overlays.add(overlay);
                    }
                }
            }
            _slots.add(slot);
        }
        page = page == null ? _contentBounds : page;

        _layer = new TileLayer(context.getActivity());
        _scrollView = _viewFactory.createScrollView(context.getActivity());
        // The layer's params carry the unscaled content size; the layer positions its children
        // itself from their margins times the scale.
        _scrollView.addView(_layer, 0, new RelativeLayout.LayoutParams(_contentBounds.width(), _contentBounds.height()));
        // Pages settle one at a time across; down the article only when it does not scroll smoothly.
        _scrollView.setDimensionsOfScrollableContent(_horizontal || !_article.isSmoothscrolling() ? ScrollView2D.SnappingType.DIVS : ScrollView2D.SnappingType.NONE,
                page.width(), _horizontal ? _slots.size() : 1, page.height(), _horizontal ? 1 : _slots.size());

        // Removed again in unloadController.
        _context.getFragment().getResumedSignal().add(_fragmentResumedHandler);
        // When this runs before setMaxDimensions the view length is still 0, so setMaxDimensions
        // calls setOffset again with the saved offset.
        applyStoredPosition();
        if (_distanceFromFocusArticle == 0) {
            onFocus();
        }
        // With no tiles, checkReady marks the article ready at once.
        checkReady();
    }

    @Override
    View getView() {
        return _scrollView;
    }

    /** Fits a page into the window (across: the whole page; down: its width) and zooms from there. */
    @Override
    public void setMaxDimensions(Dimension maxDimensions, int viewableElementIndex) {
        super.setMaxDimensions(maxDimensions, viewableElementIndex);
        _maxDimensions = maxDimensions;
        // Uses the first slot's bounds, or the content bounds when there are no slots or the first
        // tile has no data.
        final Rect page = _slots.isEmpty() || _slots.get(0).helper.tile.getTileData() == null ? _contentBounds : _slots.get(0).helper.tile.getTileData().bounds;
        if (page.isEmpty() || !maxDimensions.isValid()) {
            return;
        }
        // For example, with a 1200 by 1600 window and an 800 by 1200 page, across gives min(1.5,
        // 1.333) = 1.333, which fits the whole page, while down gives 1.5, which fits the width.
        final float fit = _horizontal ? Math.min((float) maxDimensions.width / page.width(), (float) maxDimensions.height / page.height())
                : (float) maxDimensions.width / page.width();
        if (fit != _fitScale) {
            _fitScale = fit;
            // With a fit of 1.5 the range is 1.5 to 6.0.
            _scrollView.setScalingLimits(fit, fit * MAX_ZOOM, fit, true);
            // The view length in unscaled pixels depends on the window size, so the offset is
            // clamped again and scrolled to.
            setOffset(_offset);
        }
    }

    @Override
    void updateWindowSize(WindowSize maxSize) {
        maxSize.consumeVerticalSlice();
    }

    @Override
    void setImmediateVisibility(boolean visibleToUser) {
    }

    @Override
    void setDistanceFromFocusArticle(int distanceFromFocusArticle, boolean visibleToUser) {
        // Leaving focus persists the element in the background, and gaining focus from any other
        // distance counts a view.
        if (_distanceFromFocusArticle == 0 && distanceFromFocusArticle != 0) {
            _collectionElement.backgroundPersist();
        } else if (_distanceFromFocusArticle != distanceFromFocusArticle && distanceFromFocusArticle == 0) {
            onFocus();
        }
        _distanceFromFocusArticle = distanceFromFocusArticle;
        // Articles out of focus return to their stored position; onViewport saves a position only
        // while the article has focus.
        if (distanceFromFocusArticle != 0) {
            applyStoredPosition();
        }
        // Overlay focus depends on the distance, so the tile states are applied again.
        updateTiles();
    }

    @Override
    void onLifecycleUpdateStarting() {
    }

    /** Adds the memory of the tiles and overlays this location would load; false once one does not fit. */
    @Override
    boolean addMemoryEstimate(WindowLocation windowLocation) {
        final LifecycleState state = windowLocation.getLifecycleState();
        // Uses the visible range as it is now. Because load is called here, estimating also builds
        // the views of the tiles it counts.
        final int[] range = visibleRange();
        for (int i = 0; i < _slots.size(); i++) {
            final LifecycleState tileState = tileState(i, state, range);
            final TileSlot slot = _slots.get(i);
            // Tiles that are not yet installed are left out of the estimate.
            if (tileState == LifecycleState.OUTSIDE || slot.helper.getInstallationState() != FixedLayoutTileHelper.TileInstallationState.INSTALLED) {
                continue;
            }
            load(slot);
            if (slot.content != null && !_memoryManager.addContent(slot.content, windowLocation, tileState)) {
                // Stops at the first refusal, so later tiles and overlays are not visited.
                return false;
            }
            for (IOverlayView overlayView : slot.overlayViews) {
                if (!_memoryManager.addContent(overlayView, windowLocation, tileState)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    void setContentLifecycle(WindowLocation windowLocation, LifecycleState lifecycleState) {
        // Stored for the onNear and onFar calls that apply makes later.
        _location = windowLocation;
        _state = lifecycleState;
        // Frees every tile and leaves _state at EXIT_FAR, so later updateTiles calls do nothing
        // until another state arrives.
        if (lifecycleState == LifecycleState.EXIT_FAR) {
            for (TileSlot slot : _slots) {
                release(slot);
            }
            return;
        }
        if (_distanceFromFocusArticle != 0) {
            applyStoredPosition();
        }
        updateTiles();
    }

    @Override
    void unloadController() {
        _collectionElement.backgroundPersist();
        // Set before the tiles are released so that a posted or later updateTiles returns without
        // rebuilding them.
        _state = LifecycleState.EXIT_FAR;
        _scrollView.removeCallbacks(_updateTilesRunnable);
        for (TileSlot slot : _slots) {
            release(slot);
        }
        _context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);
    }

    @Override
    public void setContentScaleToDefault() {
        _scrollView.setScaleToDefault();
    }

    @Override
    public Object retrieveDataForOverlay(Overlay overlay) {
        return _overlayData.get(overlay);
    }

    @Override
    public void storeDataForOverlay(Overlay overlay, Object data) {
        _overlayData.put(overlay, data);
    }

    private void onFocus() {
        // The collection-open event is tracked only when there is a parent element; the article
        // view is always tracked.
        final CollectionElement parent = _context.getCollectionElement();
        if (parent != null) {
            _collectionEvents.trackOpen(parent);
        }
        _articleEvents.trackView(_collectionElement);
    }

    /** Moves to the element's stored position; an offset past the end (paging in from the right) shows the end. */
    private void applyStoredPosition() {
        // Only an ArticleScrollPosition is used, and only its pixel offset; the stored scale is
        // not read here.
        final ScrollPosition position = _collectionElement.getScrollPosition();
        if (position instanceof ArticleScrollPosition) {
            setOffset(((ArticleScrollPosition) position).getPixelOffset());
        }
    }

    private void setOffset(int offset) {
        // The window length along the axis divided by the scale gives the length in unscaled
        // pixels: a 1200-pixel-wide window at scale 1.5 shows 800.
        final int viewLength = _maxDimensions == null ? 0 : (int) ((_horizontal ? _maxDimensions.width : _maxDimensions.height) / _scale);
        final int length = _horizontal ? _contentBounds.width() : _contentBounds.height();
        // For example, with content 4000 wide and a view length of 800, a requested offset of 5000
        // becomes 3200, which shows the last 800 pixels.
        _offset = Math.max(0, Math.min(offset, length - viewLength));
        if (_horizontal) {
            // The visible part spans the whole cross axis, so every tile across that axis can
            // intersect it.
            _visible.set(_offset, 0, _offset + viewLength, _contentBounds.height());
        } else {
            _visible.set(0, _offset, _contentBounds.width(), _offset + viewLength);
        }
        // The scroll view works in scaled pixels: an offset of 3200 at scale 1.5 scrolls to 4800.
        final int scaled = Math.round(_offset * _scale);
        _scrollView.scrollToScaledPosition(_horizontal ? scaled : 0, _horizontal ? 0 : scaled, false, true);
    }

    /** The scroll view moved or zoomed: follow the visible part, and remember it while in focus. */
    private void onViewport(Rect viewport, boolean inMotion) {
        if (viewport == null || viewport.isEmpty()) {
            return;
        }
        // The viewport is in scaled pixels, and ceil on the right and bottom edges keeps partly
        // shown pixels inside. For example, 1500,0,3300,2400 at scale 1.5 gives 1000,0,2200,1600.
        _visible.set((int) (viewport.left / _scale), (int) (viewport.top / _scale),
                (int) Math.ceil(viewport.right / _scale), (int) Math.ceil(viewport.bottom / _scale));
        _offset = _horizontal ? _visible.left : _visible.top;
        // Posted: this may run inside a layout or draw pass, and updating can add tiles.
        _scrollView.removeCallbacks(_updateTilesRunnable);
        _scrollView.post(_updateTilesRunnable);
        // The position is saved only once motion stops and only while the article has focus, so
        // flings do not write on every frame.
        if (!inMotion && _distanceFromFocusArticle == 0) {
            _collectionElement.setScrollPosition(new ArticleScrollPosition(_offset, _scale), new NavigationController.ScrollDescriptor(this, false), false);
        }
    }

    /** The first and last tile in the visible part; before the first layout, the tile at the offset. */
    private int[] visibleRange() {
        int first = -1;
        int last = -1;
        int atOffset = 0;
        for (int i = 0; i < _slots.size(); i++) {
            final TileData data = _slots.get(i).helper.tile.getTileData();
            if (data == null) {
                continue;
            }
            final Rect bounds = new Rect(data.bounds);
            // Tile bounds are in article pixels; shifting them by the content corner puts them in
            // the same frame as _visible.
            bounds.offset(-_contentBounds.left, -_contentBounds.top);
            if (Rect.intersects(bounds, _visible)) {
                first = first < 0 ? i : first;
                last = i;
            }
            // atOffset ends at the last tile, in list order, whose leading edge is at or before
            // the offset; with 800-pixel pages across and an offset of 1700 that is tile 2.
            if ((_horizontal ? bounds.left : bounds.top) <= _offset) {
                atOffset = i;
            }
        }
        // When no tile intersects, as with an empty visible part, the tile at the offset stands
        // alone as the range.
        return first < 0 ? new int[] { atOffset, atOffset } : new int[] { first, last };
    }

    /**
     * In view, the visible tiles are in view and the next ones near, then far; near or far, only
     * the visible tiles load.
     */
    private static LifecycleState tileState(int index, LifecycleState articleState, int[] range) {
        // The distance counts tiles outside the visible range. For example, with range 2 to 3 and
        // the article IN_VIEW, tiles 1 and 4 are NEAR, 0 and 5 FAR, and 6 OUTSIDE; with the
        // article NEAR, tiles 2 and 3 are NEAR and the rest OUTSIDE.
        final int distance = index < range[0] ? range[0] - index : index > range[1] ? index - range[1] : 0;
        if (articleState == LifecycleState.IN_VIEW) {
            return distance == 0 ? LifecycleState.IN_VIEW : distance == 1 ? LifecycleState.NEAR : distance == 2 ? LifecycleState.FAR : LifecycleState.OUTSIDE;
        }
        // Any other article state, such as OUTSIDE, makes every tile OUTSIDE.
        return distance == 0 && (articleState == LifecycleState.NEAR || articleState == LifecycleState.FAR) ? articleState : LifecycleState.OUTSIDE;
    }

    private void updateTiles() {
        if (_state == LifecycleState.EXIT_FAR) {
            return;
        }
        final int[] range = visibleRange();
        // Readiness follows whichever tile is first visible now.
        _readyTile = range[0];
        for (int i = 0; i < _slots.size(); i++) {
            setTileState(_slots.get(i), tileState(i, _state, range));
        }
        checkReady();
    }

    /** A tile that is not installed yet is downloaded first and shown once a later pass finds it installed. */
    private void setTileState(TileSlot slot, LifecycleState state) {
        final FixedLayoutTileHelper helper = slot.helper;
        // Any tile that leaves OUTSIDE and has never been requested asks for its download.
        if (state != LifecycleState.OUTSIDE && helper.getInstallationState() == FixedLayoutTileHelper.TileInstallationState.NONE) {
            helper.requestTileDownload(getViewableElementIndex());
        }
        if (helper.getInstallationState() != FixedLayoutTileHelper.TileInstallationState.INSTALLED) {
            if (state == LifecycleState.OUTSIDE) {
                // A tile that moves out of range before it is installed has its download
                // cancelled.
                helper.cancelTileDownload();
            }
            return;
        }
        // Tiles are built only when not OUTSIDE, but a built tile that goes OUTSIDE keeps its
        // views and gets onOutside; only release removes them.
        if (state != LifecycleState.OUTSIDE) {
            load(slot);
        }
        // A tile that was never built has nothing to notify.
        if (helper.getLoadState() == FixedLayoutTileHelper.TileLoadState.NONE) {
            return;
        }
        // Lifecycle calls are sent only on a change; slot.state starts at OUTSIDE, so a tile that
        // is first given OUTSIDE gets no call.
        if (state != slot.state) {
            slot.state = state;
            apply(slot.content, state);
            for (IOverlayView overlayView : slot.overlayViews) {
                apply(overlayView, state);
            }
        }
        final boolean focused = state == LifecycleState.IN_VIEW && _distanceFromFocusArticle == 0;
        // slot.focused pairs every onFocus with a later onUnfocus, here or in release.
        if (focused != slot.focused) {
            slot.focused = focused;
            for (IOverlayView overlayView : slot.overlayViews) {
                if (focused) {
                    overlayView.getLifecycleDelegate().onFocus();
                } else {
                    overlayView.getLifecycleDelegate().onUnfocus();
                }
            }
        }
    }

    private void apply(IContent content, LifecycleState state) {
        // Content is null when the tile had no data or the factory returned none.
        if (content == null) {
            return;
        }
        final IContentLifecycle lifecycle = content.getLifecycleDelegate();
        switch (state) {
            case IN_VIEW:
                lifecycle.onInView();
                break;
            case NEAR:
                lifecycle.onNear(0, _location);
                break;
            case FAR:
                lifecycle.onFar(0, _location);
                break;
            // OUTSIDE and every other state, EXIT_FAR among them, call onOutside.
            default:
                lifecycle.onOutside();
                break;
        }
    }

    /** Builds the tile's content and overlays once. */
    private void load(TileSlot slot) {
        if (slot.helper.getLoadState() != FixedLayoutTileHelper.TileLoadState.NONE) {
            return;
        }
        final Tile tile = slot.helper.tile;
        if (tile.getTileData() != null) {
            // The load state is set even when there is no data or no content, so a failed build is
            // not tried again until release resets it.
            slot.content = _contentFactory.contentForTile(_article, tile, _context.getActivity());
            if (slot.content != null) {
                // Tiles go in with isTile true so they stay below the overlays, which are added
                // above them.
                _layer.add(slot.content.getView(), tile.getTileData().bounds, true);
                slot.content.getLifecycleDelegate().addReadyToDisplayHandler(_tileReadyHandler);
            }
            for (Overlay overlay : slot.overlays) {
                final IOverlayView overlayView = _overlayFactory.contentForOverlay(_context, _article, overlay, this);
                if (overlayView != null) {
                    _layer.add(overlayView.getView(), overlay.bounds, false);
                    slot.overlayViews.add(overlayView);
                }
            }
        }
        slot.helper.setLoadState(FixedLayoutTileHelper.TileLoadState.TILE_ASSETS_AND_OVERLAYS);
    }

    private void release(TileSlot slot) {
        // Cancelled first and in every case, so a download still running for a tile that was never
        // built stops too.
        slot.helper.cancelTileDownload();
        if (slot.helper.getLoadState() == FixedLayoutTileHelper.TileLoadState.NONE) {
            return;
        }
        for (IOverlayView overlayView : slot.overlayViews) {
            // Focused overlays are unfocused before they exit.
            if (slot.focused) {
                overlayView.getLifecycleDelegate().onUnfocus();
            }
            overlayView.getLifecycleDelegate().onExitFar();
            _layer.remove(overlayView.getView());
        }
        if (slot.content != null) {
            slot.content.getLifecycleDelegate().onExitFar();
            _layer.remove(slot.content.getView());
        }
        slot.overlayViews.clear();
        slot.content = null;
        slot.state = LifecycleState.OUTSIDE;
        slot.focused = false;
        // Resetting the load state lets a later load build the tile again.
        slot.helper.setLoadState(FixedLayoutTileHelper.TileLoadState.NONE);
    }

    private void checkReady() {
        // Once the article is ready it stays ready; this never sets it back to false.
        if (isReadyToDisplay()) {
            return;
        }
        // Clamped to the last slot: a _readyTile of 7 with 5 slots checks slot 4.
        final TileSlot slot = _slots.isEmpty() ? null : _slots.get(Math.min(_readyTile, _slots.size() - 1));
        // Ready when there are no slots, or when the ready tile is built and either has no content
        // or its content is fully ready; an unbuilt ready tile keeps the article waiting.
        if (slot == null || (slot.helper.getLoadState() != FixedLayoutTileHelper.TileLoadState.NONE
                && (slot.content == null || slot.content.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL))) {
            setReadyToDisplay(true);
        }
    }

    /** One tile: its helper, the overlays placed with it, and, once built, their views. */
    private static final class TileSlot {
        final FixedLayoutTileHelper helper;
        final List<Overlay> overlays = new ArrayList<Overlay>();
        final List<IOverlayView> overlayViews = new ArrayList<IOverlayView>();
        CrossfadeView content = null;
        /**
         * This field and focused record what was last sent to the delegates, so setTileState sends
         * only changes.
         */
        LifecycleState state = LifecycleState.OUTSIDE;
        boolean focused = false;

        TileSlot(FixedLayoutTileHelper helper) {
            this.helper = helper;
        }
    }

    /**
     * The scroll view's content: the tiles, then the overlays above them, each at its article
     * bounds times the scale. Scale and visible part go on to the scalable children, in their own
     * coordinates.
     */
    private final class TileLayer extends ViewGroup implements IScalableContent {
        /**
         * Counts the tile children at the bottom of the child order; a new tile is inserted at
         * this index, so it stays below overlays appended at the end.
         */
        private int _tileCount = 0;
        /**
         * The last viewport from the scroll view, in scaled pixels, handed down to the children
         * through childViewport.
         */
        private Rect _viewport = null;

        TileLayer(Context context) {
            super(context);
        }

        void add(View view, Rect bounds, boolean isTile) {
            final MarginLayoutParams params = new MarginLayoutParams(bounds.width(), bounds.height());
            // The margins keep the position relative to the content corner in unscaled pixels. For
            // example, bounds 800,0,1600,1200 with the corner at 0,0 and scale 1.5 lay the child
            // out at 1200,0,2400,1800.
            params.leftMargin = bounds.left - _contentBounds.left;
            params.topMargin = bounds.top - _contentBounds.top;
            // Scalable children are given the current scale and viewport as soon as they are
            // added.
            if (view instanceof IScalableContent) {
                ((IScalableContent) view).setScalingFactor(_anchorScale, _scale, childViewport(params), true);
            }
            addView(view, isTile ? _tileCount++ : -1, params);
        }

        void remove(View view) {
            // Only a view found among the tile children lowers the count, which keeps the
            // insertion index for new tiles correct.
            if (indexOfChild(view) >= 0 && indexOfChild(view) < _tileCount) {
                _tileCount--;
            }
            removeView(view);
        }

        private Rect scaled(MarginLayoutParams params) {
            return new Rect(Math.round(params.leftMargin * _scale), Math.round(params.topMargin * _scale),
                    Math.round((params.leftMargin + params.width) * _scale), Math.round((params.topMargin + params.height) * _scale));
        }

        private Rect childViewport(MarginLayoutParams params) {
            final Rect viewport = new Rect();
            UiUtils.setChildViewportRectRelativeToParentViewportRect(scaled(params), _viewport, viewport);
            return viewport;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The layer takes the size its spec gives, and each child is measured exactly at its
            // scaled size.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
            for (int i = 0; i < getChildCount(); i++) {
                final Rect bounds = scaled((MarginLayoutParams) getChildAt(i).getLayoutParams());
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The layout arguments are not used; each child is placed at its margins times the
            // current scale.
            for (int i = 0; i < getChildCount(); i++) {
                final Rect bounds = scaled((MarginLayoutParams) getChildAt(i).getLayoutParams());
                getChildAt(i).layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
            }
        }

        @Override
        public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd) {
            // These write the controller's fields, which setOffset and onViewport divide by to get
            // back to unscaled pixels.
            _anchorScale = anchorScalingFactor;
            _scale = currentScalingFactor;
            _viewport = viewport;
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child instanceof IScalableContent) {
                    ((IScalableContent) child).setScalingFactor(anchorScalingFactor, currentScalingFactor,
                            childViewport((MarginLayoutParams) child.getLayoutParams()), onScaleEnd);
                }
            }
            // Child positions depend on the scale, so the layer is measured and laid out again.
            requestLayout();
        }

        @Override
        public void setViewportWhenScaled(Rect viewport, boolean viewInMotion) {
            _viewport = viewport;
            for (int i = 0; i < getChildCount(); i++) {
                final View child = getChildAt(i);
                if (child instanceof IScalableContent) {
                    ((IScalableContent) child).setViewportWhenScaled(childViewport((MarginLayoutParams) child.getLayoutParams()), viewInMotion);
                }
            }
            // This call connects scrolling to tile loading: it updates the offset and the visible
            // part and posts updateTiles.
            onViewport(viewport, viewInMotion);
        }
    }
}
