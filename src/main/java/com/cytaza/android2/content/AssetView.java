/*
 * Displays one asset as a bitmap produced by an AbstractRenderer, loading and freeing it as a
 * ContentLifecycleDelegate moves the view between lifecycle states. Lifecycle callbacks and scale
 * or viewport changes either call loadContent directly or schedule a shared runnable, which loads
 * or cancels depending on _shouldRenderAsset when it runs. Rendering happens synchronously on the
 * main thread or through a future, and either way the result reaches postBitmap, which hops to the
 * main thread, stores it as _postedBitmap and invalidates. onDraw then moves it into
 * _canvasBitmap, and each reference-counted bitmap is released when it is replaced. The view
 * blocks visibility until a bitmap reaches ready state FULL.
 */
package com.cytaza.android2.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.ListenableFuture;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.Asset;
import com.cytaza.android2.articlemodel.PdfAsset;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.content.delegates.ContentLifecycleDelegate;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.image.RefCountedBitmap;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.BitmapUtils;
import com.cytaza.android2.utils.UiUtils;
import com.cytaza.android2.utils.concurrent.CalledFromWrongThreadException;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

public class AssetView extends View implements IContent, IScalableContent, OnImmediateScreenChangeListener {

    protected final ContentLifecycleDelegate _lifecycleDelegate;
    protected final Asset _asset;
    protected final AbstractRenderer _renderer;
    protected final LoadPriority.ContentType _contentType;

    /**
     * Current viewport rect
     */
    protected final Rect _currentViewport = new Rect();

    /**
     * Pending asynchronous render. It is checked before starting another render so that requests
     * are not duplicated, and it is cleared by postBitmap and cancelAndReset.
     */
    private ListenableFuture<RefCountedBitmap> _future = null;
    /**
     * Bitmap delivered by postBitmap but not yet drawn; onDraw takes it over and clears this
     * field.
     */
    protected RefCountedBitmap _postedBitmap = null;
    /**
     * Bitmap currently drawn. It is released when onDraw swaps in a newer posted bitmap or when
     * cancelAndReset runs.
     */
    protected RefCountedBitmap _canvasBitmap = null;

    /**
     * Scaling factor matching the current asset content bitmap
     */
    protected float _scalingFactor = 1f;

    /**
     * Scaling factor to adjust set scaling factor for external bitmap display
     */
    protected float _scalingFactorAdjuster = 1f;

    /**
     * Adjusted anchor scaling factor of the current scale
     */
    protected float _anchorScalingFactor = 1f;

    /**
     * Is a scale event currently active
     */
    private boolean _scaleActive = false;

    /**
     * Is updated bitmap rendered and up to date
     */
    protected boolean _isBitmapRendered = false;

    /**
     * Reusable Rect object used for drawing canvas bitmap
     */
    protected final Rect _canvasBitmapRect = new Rect();

    /**
     * Should the asset be rendered when the load and unload runnable runs
     */
    private boolean _shouldRenderAsset = false;

    /**
     * Has the pending load and unload runnable completed
     */
    private boolean _loadRunnableCompleted = true;

    /**
     * Margin for equality of asset view and viewport
     */
    private final static int VIEWPORT_EQUALITY_MARGIN = 3;

    /**
     * Package-visible so the inject adapter can assign these fields directly.
     */
    @Inject ThreadUtils _threadUtils;
    @Inject MemoryManager _memoryManager;
    @Inject BitmapUtils _bitmapUtils;

    /**
     * Runs on the UI thread after postLoadContent schedules it. Whether it loads or unloads is
     * read from _shouldRenderAsset at run time, so a lifecycle callback that flips the flag
     * changes its effect without reposting it.
     */
    private final Runnable _loadAndUnloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (_shouldRenderAsset) {
                    loadContent(ThreadPreference.BACKGROUND);
                }
                else {
                    cancelAndReset();
                }
            }
            finally {
                // Set in finally so that a throwing load or cancel still allows postLoadContent to
                // schedule a later delayed run.
                _loadRunnableCompleted = true;
            }
        }
    };

    /**
     * Size in bytes of a full-size bitmap of the asset, fixed at construction and returned by
     * getMemoryEstimate.
     */
    private final int _memoryEstimate;

    public AssetView(Activity activity, Asset asset, AbstractRenderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory) {
        super(activity);

        // Injection has to come before the memory estimate below, which uses _bitmapUtils.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        if (renderer == null) {
            throw new IllegalArgumentException("Renderer is null");
        }

        if (asset == null) {
            throw new IllegalArgumentException("Asset is null");
        }

        if (asset.size == null) {
            throw new IllegalArgumentException("Asset size is null");
        }

        _asset = asset;
        _renderer = renderer;
        _contentType = contentType;

        // Use RGB_565 configuration for PDF asset foreground tiles to reduce memory consumption.
        float scale = 1;
        Bitmap.Config config = _asset instanceof PdfAsset && contentType == LoadPriority.ContentType.TILE_FOREGROUND
                ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;

        // Because scale is 1, the estimate uses the asset's own dimensions; for example, a 100x200
        // asset is estimated at 100x200 pixels in the chosen config.
        _memoryEstimate = _bitmapUtils.getEstimatedBitmapSizeInBytes(
                Math.round(_asset.size.width * scale), Math.round(_asset.size.height * scale), config);

        // Each callback first removes any queued load-and-unload runnable so that a delayed run
        // cannot undo the state just entered, and then sets _shouldRenderAsset to match that
        // state.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory){

            @Override
            public void onNear(final int measuredPriority, final WindowLocation windowLocation) {
                super.onNear(measuredPriority, windowLocation);

                _renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.NEAR, measuredPriority));
                _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                _shouldRenderAsset = true;
                loadContent(ThreadPreference.BACKGROUND);
            }

            @Override
            public void onInView() {
                super.onInView();

                // Unlike NEAR, which forwards the measured priority, IN_VIEW always sends priority
                // 0 to the renderer.
                _renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.IN_VIEW, 0));
                _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                _shouldRenderAsset = true;
                loadContent(ThreadPreference.BACKGROUND);
            }

            @Override
            public void onFar(final int measuredPriority, final WindowLocation windowLocation) {
                super.onFar(measuredPriority, windowLocation);

                switch (contentType) {
                    // Background content is also rendered in the far state
                    case OVERLAY_BACKGROUND:
                    case TILE_BACKGROUND:
                        _renderer.setLoadPriority(new LoadPriority(contentType, IContentLifecycle.LifecycleState.FAR, measuredPriority));
                        _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                        _shouldRenderAsset = true;
                        loadContent(ThreadPreference.BACKGROUND);
                        break;
                    // Content types other than the two background types are unloaded once far,
                    // matching getMemoryEstimate, which counts them as 0 in FAR.
                    default:
                        _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                        _shouldRenderAsset = false;
                        unloadInternal();
                        break;
                }
            }

            @Override
            public void onOutside() {
                super.onOutside();

                _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                _shouldRenderAsset = false;
                unloadInternal();
            }

            @Override
            public void onExitFar() {
                super.onExitFar();

                _threadUtils.removeUiThreadRunnable(_loadAndUnloadRunnable);
                _shouldRenderAsset = false;
                unloadInternal();
            }
        };

        // The view starts out blocking visibility; setReadyState(FULL) removes the blocker once a
        // bitmap is posted.
        _lifecycleDelegate.addVisibilityBlocker(this);
    }

    @Override
    public ContentLifecycleDelegate getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    //OnImmediateScreenChangeListener

    @Override
    public void onImmediateScreenEnter() {

        // Only the background types load synchronously here; all other types wait for the
        // lifecycle callbacks.
        switch (_contentType) {
            // Background content is rendered immediately on the main thread
            case OVERLAY_BACKGROUND:
            case TILE_BACKGROUND:
                loadContent(ThreadPreference.MAIN);
                break;
        }
    }

    @Override
    public void onImmediateScreenExit() {
        // No immediate unload on screen exit
    }

    /**
     * Must run on the main thread. An immediate post cancels the pending future and schedules the
     * runnable with no delay. A delayed post waits 500 ms and is skipped while an earlier run has
     * not completed, so repeated viewport changes during motion collapse into a single run.
     */
    private void postLoadContent(boolean postImmediate) {
        if(!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must call on main thread. Variables not protected");
        }

        if (postImmediate) {
            // Clearing this flag lets loadContent proceed when the runnable fires.
            _isBitmapRendered = false;
            _loadRunnableCompleted = false;
            if (_future != null) {
                _future.cancel(true);
            }
            _threadUtils.postOnUiThread(_loadAndUnloadRunnable, 0, true);
        }
        else if (_loadRunnableCompleted) {
            _loadRunnableCompleted = false;
            _isBitmapRendered = false;
            _threadUtils.postOnUiThread(_loadAndUnloadRunnable, 500, true);
        }
    }

    /**
     * Thread on which content is loaded
     */
    public enum ThreadPreference {
        MAIN, BACKGROUND
    }

    /**
     * Loads the content synchronously on the main thread or asynchronously in the background
     * @param thread - the thread to run the load on
     */
    private void loadContent(final ThreadPreference thread) {
        // Returns early when a bitmap is already current, or when a scalable renderer sits at its
        // anchor scale. In that second case this view renders nothing, and setScalingFactor
        // re-adds the visibility blocker instead.
        if (_isBitmapRendered ||
                (_renderer.isViewportScalable() && _scalingFactor == _anchorScalingFactor )) {
            return;
        }

        // The MAIN path cancels any pending future first, so a late asynchronous result cannot
        // replace the bitmap rendered here.
        if (thread == ThreadPreference.MAIN) {
            DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.loadContent render()", SystemClock.uptimeMillis(), this.hashCode());
            if (_future != null) {
                _future.cancel(true);
            }
            try {
                DpsLog.d(DpsLogCategory.ARTICLE_VIEW,
                        "Rendering on ui thread: %s : %d : %s  : %s",
                        this.getClass().getSimpleName(), this.hashCode(), _contentType, _asset.uri);
                postBitmap(_renderer.render());
            } catch (InterruptedException e) {
                DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e, "Interrupted while synchronously displaying poster!");
                // An interruption or a render failure returns the view to its unloaded state.
                cancelAndReset();
            } catch (ExecutionException e) {
                DpsLog.e(DpsLogCategory.ARTICLE_VIEW, e, "Exception thrown while synchronously displaying poster!");
                cancelAndReset();
            } catch (OutOfMemoryError e) {
                DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s",
                        thread, _lifecycleDelegate.getLifecycleState(), _asset.uri);
                cancelAndReset();
                _memoryManager.onOutOfMemory(_asset, _lifecycleDelegate.getLifecycleState());
            }
        }
        else {
            DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.loadContent renderAsync() %s", SystemClock.uptimeMillis(), this.hashCode(), _asset.uri);
            // prevent redundant render requests
            if (_future == null || _future.isDone()) {

                if (_lifecycleDelegate.getLifecycleState() != IContentLifecycle.LifecycleState.OUTSIDE) {
                    // we're not outside the view, carry on...
                    _future = _renderer.renderAsync(new FutureCallback<RefCountedBitmap>() {
                        @Override
                        public void onFailure(Throwable t) {
                            if (t instanceof OutOfMemoryError) {
                                DpsLog.w(DpsLogCategory.MEMORY, "OutOfMemoryError - thread: %s, lifecycle state: %s, Asset: %s",
                                        thread, _lifecycleDelegate.getLifecycleState(), _asset.uri);
                                _memoryManager.onOutOfMemory(_asset, _lifecycleDelegate.getLifecycleState());
                            }
                            else if (!(t instanceof CancellationException)) {
                                DpsLog.w(DpsLogCategory.ARTICLE_VIEW, t, "Failed to render Asset, lifecycle state: %s, Asset: %s",
                                        _lifecycleDelegate.getLifecycleState(), _asset.uri);
                            }
                        }

                        @Override
                        public void onSuccess(RefCountedBitmap data) {
                            // This may run off the main thread; postBitmap reposts itself to the
                            // UI thread.
                            postBitmap(data);
                        }
                    });
                }
            }
        }
    }

    //IContent

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setLayerType(int layerType) {
        // Layer type changes are not applied
        return false;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state) {
        switch (state) {
            case NEAR:
                switch (_contentType) {

                    // viewport content doesn't count toward memory in the Near state
                    case OVERLAY_VIEWPORT:
                    case TILE_VIEWPORT:
                        return 0;
                    default:
                        return _memoryEstimate;
                }
            case FAR:
                switch (_contentType) {

                    // content within the background contributes to memory in the Far state
                    case OVERLAY_BACKGROUND:
                    case TILE_BACKGROUND:
                        return _memoryEstimate;
                    default:
                        return 0;
                }
            case IN_VIEW:
                return _memoryEstimate;

            case EXIT_FAR:
            case OUTSIDE:
                return 0;
            default:
                throw new IllegalArgumentException("Unhandled state: " + state);
        }
    }

    // IScalableContent
    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd) {
        // Both factors are multiplied by _scalingFactorAdjuster first; for example, an adjuster of
        // 0.5 turns anchor 2 and current 4 into 1 and 2, and the check below applies to the
        // adjusted value.
        currentScalingFactor *= _scalingFactorAdjuster;
        _anchorScalingFactor = anchorScalingFactor *= _scalingFactorAdjuster;
        // Recorded before branching so that setViewportWhenScaled does not start loads while a
        // gesture is active.
        _scaleActive = !onScaleEnd;

        if (_renderer.isViewportScalable()) {

            if (currentScalingFactor <= 0f) {
                throw new IllegalArgumentException("Scaling factor must be greater than 0");
            }

            if (currentScalingFactor != _scalingFactor) {
                _scalingFactor = currentScalingFactor;
                _renderer.setScalingFactor(_anchorScalingFactor, _scalingFactor);
            }

            // Rect.equals(null) is false, so a null viewport is stored as empty and is still
            // passed to the renderer.
            if (!_currentViewport.equals(viewport)) {
                if (viewport != null) {
                    _currentViewport.set(viewport);
                }
                else {
                    _currentViewport.setEmpty();
                }
                _renderer.setViewport(viewport);
            }


            if (onScaleEnd) {

                // Bitmaps rendered at the old scale are dropped before deciding whether to reload.
                cancelAndReset();

                // Back at the anchor scale this view shows nothing, so it keeps blocking
                // visibility and does not reload.
                if (_scalingFactor == _anchorScalingFactor) {
                    _lifecycleDelegate.addVisibilityBlocker(this);
                }
                else if (isRelativeRectInViewBounds(viewport) && _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW) {
                    // The reload is immediate because the gesture has ended.
                    postLoadContent(true);
                }
            }
        }
        else {
            // Renderer doesn't scale the viewport; keep the anchor scaling factor
            _scalingFactor = currentScalingFactor;
            _renderer.setScalingFactor(_anchorScalingFactor, _anchorScalingFactor);
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean viewInMotion) {
        // Runs when the viewport changed or when motion has stopped, so an unchanged viewport
        // still triggers a load once the view comes to rest.
        if (_renderer.isViewportScalable() && (!_currentViewport.equals(viewport) || !viewInMotion)) {
            if (viewport != null) {
                _currentViewport.set(viewport);
            }
            else {
                _currentViewport.setEmpty();
            }
            // While a render is pending, the viewport is only recorded. postBitmap later compares
            // it with the delivered bitmap's viewport and requests another render if they differ.
            if (_future == null || _future.isDone()) {
                _renderer.setViewport(viewport);

                // A load needs the gesture to be over, the view to be IN_VIEW and the viewport to
                // overlap the view; otherwise the bitmap is dropped.
                if (!_scaleActive && _lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW && isRelativeRectInViewBounds(viewport)) {
                    // While the view is in motion, the load is delayed
                    postLoadContent(!viewInMotion);
                }
                else {
                    cancelAndReset();
                }
            }
        }
    }

    /**
     * Hands the rendered bitmap to the view on the main thread
     */
    private void postBitmap(final RefCountedBitmap bitmap) {
        // Render callbacks may arrive off the main thread; reposting keeps every field access on
        // the main thread.
        if (!_threadUtils.isMainThread()) {
            _threadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postBitmap(bitmap);
                }
            }, 0, false);
        }
        else {
            DpsLog.v(DpsLogCategory.PERFORMANCE, "%d %d AssetView.postBitmap", SystemClock.uptimeMillis(), this.hashCode());

            // The view is marked rendered even for a null result, so loadContent won't retry until
            // something clears the flag.
            _isBitmapRendered = true;

            _future = null;
            if (_postedBitmap == bitmap) {
                // if we've already posted this bitmap, don't attempt to do so again
                setReadyState(IContentLifecycle.ReadyState.FULL);
                return;
            }

            // A null result reaches this point only while an older bitmap is still posted, because
            // null with nothing posted matched the check above. The older bitmap is kept.
            if (bitmap == null) {
                return;
            }

            // The previous posted bitmap was never drawn, so it is released here because onDraw
            // will not take it.
            if (_postedBitmap != null) {
                _postedBitmap.release();
                _postedBitmap = null;
            }
            _postedBitmap = bitmap;
            setReadyState(IContentLifecycle.ReadyState.FULL);

            UiUtils.postInvalidateWithCompatibility(this);

            // Viewports are compared only when both are non-empty. For example, a current viewport
            // of (0,0,100,100) and a bitmap rendered for (2,0,101,100) count as equal, because
            // each difference is under 3.
            boolean isRendererViewportEmpty = _renderer.getViewport() == null || _renderer.getViewport().isEmpty();
            boolean isCurrentViewportEmpty = _currentViewport == null || _currentViewport.isEmpty();

            if (_renderer.isViewportScalable() && !isRendererViewportEmpty && !isCurrentViewportEmpty &&
                    !equalRectWithinThreshold(_currentViewport, bitmap.getViewport())) {
                // We got our rendering but it might not reflect our current viewport, if it's changed, and we need a new one
                _renderer.setViewport(_currentViewport);
                // A delayed post, so it is skipped if an earlier delayed run is still pending.
                postLoadContent(false);
            }
        }
    }

    /**
     * The rect is in this view's own coordinates. The method returns true when the rect is
     * non-empty and overlaps the area from 0 to width and 0 to height. For example,
     * (-50,-50,10,10) overlaps a 100x100 view, but (100,0,150,50) does not.
     */
    protected boolean isRelativeRectInViewBounds(Rect rect) {
            return (rect != null && !rect.isEmpty() &&
                    rect.right > 0 &&
                    rect.bottom > 0 &&
                    rect.left < getWidth() &&
                    rect.top < getHeight());
    }


    /**
     * Returns the view to its unloaded state: ready state NONE (which adds the visibility
     * blocker), pending work cancelled and both bitmaps released. Each step checks for null first,
     * so repeated calls do nothing further.
     */
    private void cancelAndReset() {
        _isBitmapRendered = false;
        setReadyState(IContentLifecycle.ReadyState.NONE);
        if (_future != null) {
            _future.cancel(true);
            _future = null;
        }
        _renderer.cancel();
        if (_postedBitmap != null) {
            _postedBitmap.release();
            _postedBitmap = null;
        }
        if (_canvasBitmap != null) {
            _canvasBitmap.release();
            _canvasBitmap = null;
            setBackgroundColor(Color.TRANSPARENT);

            // silly little hack to make view redraw
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.INVISIBLE);
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called when the view leaves range; after cancelAndReset it also has the renderer unload.
     */
    private void unloadInternal() {
        cancelAndReset();
        _renderer.unload();
    }

    /**
     * Keeps the visibility blocker in step with the ready state, so only FULL removes it.
     */
    private void setReadyState(IContentLifecycle.ReadyState readyState) {
        _lifecycleDelegate.setReadyState(readyState);

        if (readyState == IContentLifecycle.ReadyState.FULL) {
            _lifecycleDelegate.removeVisibilityBlocker(this);
        }
        else {
            _lifecycleDelegate.addVisibilityBlocker(this);
        }
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " - " + _asset.uri;
    }

    /**
     * Check rect equality. Allow three pixels margin
     */
    private boolean equalRectWithinThreshold(Rect viewport, Rect posted) {
        // Each difference must be strictly below 3 pixels, so a shift of exactly 3 counts as
        // different.
        return Math.abs(viewport.left - posted.left) < VIEWPORT_EQUALITY_MARGIN &&
                Math.abs(viewport.top - posted.top) < VIEWPORT_EQUALITY_MARGIN &&
                Math.abs(viewport.width() - posted.width()) < VIEWPORT_EQUALITY_MARGIN &&
                Math.abs(viewport.height() - posted.height()) < VIEWPORT_EQUALITY_MARGIN;
    }

    @Override
    public void onDraw(Canvas c) {
        // A newly posted bitmap is taken over during the draw pass, so the previous canvas bitmap
        // is released only after it will no longer be drawn.
        if (_postedBitmap != null) {
            if (_canvasBitmap != null) {
                _canvasBitmap.release();
                _canvasBitmap = null;
            }
            _canvasBitmap = _postedBitmap;
            _postedBitmap = null;
        }

        if (_canvasBitmap != null && _canvasBitmap.getBitmap() != null) {
            // A scalable renderer's bitmap is drawn into its own viewport rect, and only when it
            // was rendered at the current scale. Any other bitmap is stretched over the whole
            // view.
            if (_renderer.isViewportScalable() && _canvasBitmap.getViewport() != null) {
                if (_canvasBitmap.getScalingFactor() == _scalingFactor) {
                    c.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmap.getViewport(), null);
                    DpsLog.v(DpsLogCategory.ARTICLE_VIEW, "AssetView.onDraw() - viewport: %s - asset: %s",
                            _canvasBitmap.getViewport() , _asset.uri);
                }
                else {
                    // Bitmap doesn't match the current scale; clear until a matching one is rendered
                    c.drawColor(Color.TRANSPARENT);
                    DpsLog.v(DpsLogCategory.ARTICLE_VIEW,
                            "AssetView.onDraw() - scaling factor mismatch, clearing viewport canvas - asset: %s",
                            _asset.uri);
                }
            }
            else {
                int width = getWidth();
                int height = getHeight();
                _canvasBitmapRect.set(0, 0, width, height);
                c.drawBitmap(_canvasBitmap.getBitmap(), null, _canvasBitmapRect, null);
                DpsLog.v(DpsLogCategory.ARTICLE_VIEW, "AssetView.onDraw() - draw to view dimensions: %s - asset: %s",
                        _canvasBitmapRect, _asset.uri);
            }
        }
        else {
            c.drawColor(Color.TRANSPARENT);
            DpsLog.v(DpsLogCategory.ARTICLE_VIEW, "AssetView.onDraw() - null bitmap, clearing canvas - asset: %s", _asset.uri);

        }
    }
}
