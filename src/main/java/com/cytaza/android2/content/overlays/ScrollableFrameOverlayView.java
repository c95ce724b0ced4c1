/*
 * Lays out each child overlay at its bounds times the current scale and moves them all with the
 * View scroll offset, while the scroll itself is kept in unscaled pixels so a zoom change only has
 * to rescale it. A drag first goes to canScroll, which reports how much of it fits inside the
 * limits, then to doScroll, which clamps and applies it, shows the indicators for a second and
 * pushes new viewports to the scalable children. Children are built once by load on the first
 * onNear or onInView, and every lifecycle callback reaches them after the frame's own handling.
 * setScalingFactor stores the zoom, passes it to the children and reapplies the scroll. The view
 * hands itself to the overlay factory as the store for per-overlay data.
 */
package com.cytaza.android2.content.overlays;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.ScrollableFrameOverlay;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.content.IContent;
import com.cytaza.android2.content.IScalableContent;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.content.delegates.IContentLifecycle.LifecycleState;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * A clipped frame whose child overlays (placed relative to the frame) scroll inside the
 * scrollable bounds, on each axis only when the overlay allows it. Drags take part in the DPS
 * negotiation: the frame claims what it can still scroll and leaves the rest to the views around
 * it. While scrolling, thin indicators show where the frame is. The children are built when the
 * frame first comes near and share its lifecycle.
 */
@SuppressLint("ViewConstructor")
public class ScrollableFrameOverlayView extends ViewGroup implements IOverlayView, IScalableContent, HasOnGestureListener, IOverlayDataStore {

    /**
     * How long the indicators stay visible after the last scroll, in milliseconds; also the delay
     * of the redraw that hides them.
     */
    private static final int INDICATOR_MS = 1000;

    /**
     * Filled by the application graph in the constructor and used only by load to build the child
     * views.
     */
    @Inject OverlayFactory _overlayFactory;

    private final CollectionContext _context;
    private final Article _article;
    private final ScrollableFrameOverlay _overlay;
    private final OverlayLifecycleDelegate _lifecycle;
    private final List<IOverlayView> _children = new ArrayList<IOverlayView>();
    /**
     * Per-child data keyed by the child's Overlay, written and read through storeDataForOverlay
     * and retrieveDataForOverlay.
     */
    private final Map<Overlay, Object> _childData = new HashMap<Overlay, Object>();
    /** The scrollable area, in unscaled pixels relative to the frame. */
    private final Rect _content;
    private final Paint _indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by the first load, so children are built once even though both onNear and onInView call
     * it.
     */
    private boolean _loaded = false;
    private float _anchorScale = 1f;
    /**
     * Converts unscaled overlay pixels to view pixels: a child with left 100 at scale 1.5 is laid
     * out at 150.
     */
    private float _scale = 1f;
    /** The scroll, in unscaled pixels. */
    private float _scrollX = 0f;
    /**
     * Same units and limits as _scrollX.
     */
    private float _scrollY = 0f;
    /**
     * Uptime in milliseconds until which dispatchDraw paints the indicators; at 0 they stay hidden
     * until the first scroll.
     */
    private long _indicatorsUntil = 0;

    private final OnGestureListener _gestures = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claims the gesture only while the frame is fully in view and at least one axis may
            // scroll.
            return _lifecycle.getLifecycleState() == LifecycleState.IN_VIEW && (_overlay.allowHorizontalScroll || _overlay.allowVerticalScroll);
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D delta) {
            // A disallowed axis consumes 0; returning null when neither axis can move leaves the
            // whole drag to the views around the frame.
            final int x = _overlay.allowHorizontalScroll ? scrollBy(delta.x, _scrollX, minX(), maxX()) : 0;
            final int y = _overlay.allowVerticalScroll ? scrollBy(delta.y, _scrollY, minY(), maxY()) : 0;
            if (x == 0 && y == 0) {
                return null;
            }
            final ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.delta.set(delta.x, delta.y);
            descriptor.consumed.set(x, y);
            return descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor) {
            // The scaled amount is turned back into unscaled pixels and clamped again, so the
            // stored scroll stays within its limits whatever amount the caller passes.
            _scrollX = Math.max(minX(), Math.min(maxX(), _scrollX + scroll.x / _scale));
            _scrollY = Math.max(minY(), Math.min(maxY(), _scrollY + scroll.y / _scale));
            // The View scroll offset is in scaled pixels, so it is the stored scroll times the
            // scale, rounded.
            scrollTo(Math.round(_scrollX * _scale), Math.round(_scrollY * _scale));
            _indicatorsUntil = SystemClock.uptimeMillis() + INDICATOR_MS;
            // The delayed redraw finds the window expired and leaves the indicators off.
            postInvalidateDelayed(INDICATOR_MS);
            updateChildViewports(true);
            return scroll;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            // Pushes the viewports again with inMotion false once the finger lifts; returns false
            // so the up event is not consumed.
            updateChildViewports(false);
            return false;
        }
    };

    public ScrollableFrameOverlayView(CollectionContext context, Article article, ScrollableFrameOverlay overlay, SignalFactory signalFactory) {
        super(context.getActivity());
        // Must run before load can use _overlayFactory.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _context = context;
        _article = article;
        _overlay = overlay;
        // Without scrollable bounds the content is an empty rect at the origin, which makes every
        // limit 0 and leaves nothing to scroll.
        _content = overlay.scrollableBounds != null ? new Rect(overlay.scrollableBounds) : new Rect();
        _indicatorPaint.setColor(Color.argb(128, 0, 0, 0));
        // Clears the will-not-draw flag that ViewGroup sets by default.
        setWillNotDraw(false);
        if (overlay.contentDescriptionForAutomation != null) {
            setContentDescription(overlay.contentDescriptionForAutomation);
        }
        // Starts at the content's top-left, or at 0 on an axis where the content begins at or
        // after the frame's edge.
        _scrollX = minX();
        _scrollY = minY();

        // Each callback runs the base behaviour first and then forwards to every child; onNear and
        // onInView load first so the children exist when the call reaches them.
        _lifecycle = new OverlayLifecycleDelegate(this, context.getOverlayBindingActionService(), signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                load();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onInView();
                }
            }

            @Override
            public void onNear(int subPriority, WindowLocation location) {
                super.onNear(subPriority, location);
                load();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onNear(subPriority, location);
                }
            }

            @Override
            public void onFar(int subPriority, WindowLocation location) {
                super.onFar(subPriority, location);
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onFar(subPriority, location);
                }
            }

            @Override
            public void onOutside() {
                super.onOutside();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onOutside();
                }
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onExitFar();
                }
            }

            @Override
            public void onFocus() {
                super.onFocus();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onFocus();
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                for (IOverlayView child : _children) {
                    child.getLifecycleDelegate().onUnfocus();
                }
            }

            @Override
            public ReadyState getReadyState() {
                // The frame reports itself fully ready whatever state its children are in.
                return ReadyState.FULL;
            }
        };
    }

    private void load() {
        if (_loaded) {
            return;
        }
        _loaded = true;
        for (Overlay child : _overlay.children) {
            // Children without bounds are skipped because layout places them by their bounds; a
            // null from the factory is skipped too.
            final IOverlayView childView = child.bounds == null ? null : _overlayFactory.contentForOverlay(_context, _article, child, this);
            if (childView != null) {
                _children.add(childView);
                final View view = childView.getView();
                // A scalable child receives the current zoom and its viewport before being added,
                // so it starts at the frame's present scale.
                if (view instanceof IScalableContent) {
                    ((IScalableContent) view).setScalingFactor(_anchorScale, _scale, childViewport(child), true);
                }
                addView(view);
            }
        }
    }

    /** Scroll limits in unscaled pixels: from the content's start to where its end meets the frame's. */
    private float minX() {
        // Content starting at -50 gives -50; content starting at 20 gives 0.
        return Math.min(_content.left, 0);
    }

    private float maxX() {
        // Content right 800 with a 300-wide frame gives 500; content narrower than the frame drops
        // to minX, so the range is empty.
        return Math.max(minX(), _content.right - _overlay.bounds.width());
    }

    private float minY() {
        return Math.min(_content.top, 0);
    }

    private float maxY() {
        return Math.max(minY(), _content.bottom - _overlay.bounds.height());
    }

    /** The part of a scaled delta that stays within the limits. */
    private int scrollBy(int delta, float scroll, float min, float max) {
        // Works in unscaled pixels and returns scaled ones: at scale 2, scroll 490, max 500 and
        // delta 40, the target is clamped to 500 and 20 of the 40 pixels are consumed.
        final float target = Math.max(min, Math.min(max, scroll + delta / _scale));
        return Math.round((target - scroll) * _scale);
    }

    private Rect scaled(Overlay child) {
        // Each edge is scaled and rounded on its own.
        return new Rect(Math.round(child.bounds.left * _scale), Math.round(child.bounds.top * _scale),
                Math.round(child.bounds.right * _scale), Math.round(child.bounds.bottom * _scale));
    }

    private Rect childViewport(Overlay child) {
        final Rect viewport = new Rect();
        // The frame's visible region in scaled content coordinates is its scroll offset plus its
        // size; UiUtils derives the child's viewport from it.
        UiUtils.setChildViewportRectRelativeToParentViewportRect(scaled(child),
                new Rect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight()), viewport);
        return viewport;
    }

    private void updateChildViewports(boolean inMotion) {
        for (IOverlayView child : _children) {
            // Only IScalableContent children are told; each child's own Overlay supplies its
            // bounds.
            if (child.getView() instanceof IScalableContent) {
                ((IScalableContent) child.getView()).setViewportWhenScaled(childViewport(child.getData()), inMotion);
            }
        }
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd) {
        // The incoming viewport is not used; each child's viewport is computed from the frame's
        // own scroll.
        _anchorScale = anchorScalingFactor;
        _scale = currentScalingFactor;
        for (IOverlayView child : _children) {
            if (child.getView() instanceof IScalableContent) {
                ((IScalableContent) child.getView()).setScalingFactor(anchorScalingFactor, currentScalingFactor, childViewport(child.getData()), onScaleEnd);
            }
        }
        // Reapplies the unscaled scroll at the new scale so the same content stays at the
        // top-left, and requests layout so children get their rescaled bounds.
        scrollTo(Math.round(_scrollX * _scale), Math.round(_scrollY * _scale));
        requestLayout();
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean viewInMotion) {
        // The given viewport is ignored; the children's viewports come from the frame's own
        // scroll.
        updateChildViewports(viewInMotion);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (IOverlayView child : _children) {
            final Rect bounds = scaled(child.getData());
            // Each child is measured exactly at its scaled size; the frame itself takes the size
            // the parent's spec gives.
            child.getView().measure(MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (IOverlayView child : _children) {
            final Rect bounds = scaled(child.getData());
            // Children sit at their scaled bounds in content coordinates; scrolling only moves the
            // View offset, so it needs no new layout.
            child.getView().layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    /** Draws the indicators over the children for a moment after each scroll. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!_overlay.showScrollIndicators || SystemClock.uptimeMillis() > _indicatorsUntil) {
            return;
        }
        // 4dp in pixels.
        final float thickness = 4f * getResources().getDisplayMetrics().density;
        final float width = getWidth();
        final float height = getHeight();
        // Scroll range in view pixels plus one frame, at least 1 so the divisions below cannot
        // divide by zero; a range of 500 at scale 1 in a 300-wide frame gives 800.
        final float contentWidth = Math.max(1f, (maxX() - minX()) * _scale + width);
        final float contentHeight = Math.max(1f, (maxY() - minY()) * _scale + height);
        if (_overlay.allowHorizontalScroll && contentWidth > width) {
            // Thumb start is the scroll progress mapped onto the frame width, shifted by
            // getScrollX because the canvas is in content coordinates: scroll 250 of 800 in a
            // 300-wide frame gives 93.75, with a thumb 112.5 long.
            final float left = getScrollX() + (_scrollX - minX()) * _scale * width / contentWidth;
            canvas.drawRect(left, getScrollY() + height - thickness, left + width * width / contentWidth, getScrollY() + height, _indicatorPaint);
        }
        if (_overlay.allowVerticalScroll && contentHeight > height) {
            // Same mapping for the vertical thumb along the right edge.
            final float top = getScrollY() + (_scrollY - minY()) * _scale * height / contentHeight;
            canvas.drawRect(getScrollX() + width - thickness, top, getScrollX() + width, top + height * height / contentHeight, _indicatorPaint);
        }
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestures;
    }

    @Override
    public Object retrieveDataForOverlay(Overlay overlay) {
        return _childData.get(overlay);
    }

    @Override
    public void storeDataForOverlay(Overlay overlay, Object data) {
        _childData.put(overlay, data);
    }

    @Override
    public int getMemoryEstimate(LifecycleState lifecycleState) {
        // Sum over the children; a frame that has not loaded yet reports 0.
        int bytes = 0;
        for (IContent child : _children) {
            bytes += child.getMemoryEstimate(lifecycleState);
        }
        return bytes;
    }

    @Override
    public boolean setLayerType(int layerType) {
        boolean taken = false;
        for (IContent child : _children) {
            // The non-short-circuit |= applies the layer type to every child and returns true if
            // any accepted it.
            taken |= child.setLayerType(layerType);
        }
        return taken;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycle;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }
}
