package com.cytaza.android2.content;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.OverScroller;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.gesture.DpsGestureDetector;
import com.cytaza.android2.collectionview.gesture.HasOnDoubleTapListener;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.HasOnScaleGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.utils.factories.ScrollerFactory;

import javax.inject.Inject;

/**
 * Pans and pinch-zooms its one child, the content view, which is laid out at the size in its
 * layout params times the scale. Scrolling takes part in the DPS gesture negotiation: the view
 * claims only the part of a drag it can still scroll, so the rest reaches the views around it.
 * The content hears the scale and the visible rect (in its own coordinates) when it is
 * {@link IScalableContent}. Positions are scroll offsets in scaled pixels; when the content is
 * smaller than the view it is centered.
 */
public class ScrollView2D extends ViewGroup implements HasOnGestureListener, HasOnDoubleTapListener, HasOnScaleGestureListener, IScalableContent {

    /** NONE scrolls freely; DIVS settles on multiples of the div size while at the default scale. */
    public enum SnappingType { NONE, DIVS }

    /** Gets the taps on the content first; true keeps them from the views around it. */
    public interface ScrollView2DGestureListener {
        boolean onSingleTapConfirmed(MotionEvent event);

        boolean onDoubleTap(MotionEvent event);
    }

    private static final int SNAP_DURATION_MS = 250;

    @Inject ThreadUtils _threadUtils;
    @Inject DpsGestureDetector _gestureDetector;
    @Inject ScrollerFactory _scrollerFactory;

    private final OverScroller _scroller;
    private SnappingType _snapping = SnappingType.NONE;
    private float _divWidth = 0f;
    private float _divHeight = 0f;
    private float _scale = 1f;
    private float _minScale = 1f;
    private float _maxScale = 1f;
    private float _defaultScale = 1f;
    /** Scale given by a scaling parent; the own scale applies on top of it. */
    private float _outerScale = 1f;
    private float _pushedAnchor = Float.NaN;
    private float _pushedScale = Float.NaN;
    private boolean _scrollingEnabled = true;
    private boolean _scalingEnabled = true;
    private boolean _doubleTapEnabled = true;
    private ScrollView2DGestureListener _listener = null;
    /** Per gesture: the scroll at the down, whether it moved the content, and its axis (0 = open). */
    private int _downX, _downY;
    private boolean _scrolled = false;
    private int _axis = 0;
    private final int[] _location = new int[2];

    private final Runnable _settledRunnable = new Runnable() {
        @Override
        public void run() {
            notifyViewport(false);
        }
    };

    private final OnGestureListener _gestures = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a fling where it is, but lets a snap land on its div.
            if (isSnapping()) {
                finishAnimation();
            } else if (!_scroller.isFinished()) {
                _scroller.forceFinished(true);
                notifyViewport(false);
            }
            _downX = getScrollX();
            _downY = getScrollY();
            _scrolled = false;
            _axis = 0;
            return true;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D delta) {
            if (!_scrollingEnabled || getContentView() == null) {
                return null;
            }
            // At the default scale a drag keeps to the axis of its first move; zoomed in it pans freely.
            if (_axis == 0 && _scale <= _defaultScale) {
                _axis = Math.abs(delta.x) >= Math.abs(delta.y) ? 1 : 2;
            }
            final ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.delta.set(delta.x, delta.y);
            descriptor.consumed.set(_axis == 2 ? 0 : clampX(getScrollX() + delta.x) - getScrollX(),
                    _axis == 1 ? 0 : clampY(getScrollY() + delta.y) - getScrollY());
            return descriptor.consumed.x == 0 && descriptor.consumed.y == 0 ? null : descriptor;
        }

        @Override
        public Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor) {
            scrollTo(clampX(getScrollX() + scroll.x), clampY(getScrollY() + scroll.y));
            _scrolled = true;
            notifyViewport(true);
            return scroll;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!_scrolled || _gestureDetector.isScaling()) {
                return false;
            }
            if (isSnapping()) {
                snap(_axis == 2 ? 0 : -(int) Math.signum(velocityX), _axis == 1 ? 0 : -(int) Math.signum(velocityY));
            } else {
                _scroller.fling(getScrollX(), getScrollY(), _axis == 2 ? 0 : -(int) velocityX, _axis == 1 ? 0 : -(int) velocityY,
                        minX(), maxX(), minY(), maxY());
                postInvalidateOnAnimation();
            }
            return true;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            if (_scrolled && _scroller.isFinished()) {
                if (isSnapping()) {
                    snap(0, 0);
                } else {
                    _threadUtils.postOnUiThread(_settledRunnable, 0, true);
                }
            }
            return _scrolled;
        }

        @Override
        public void onCancel() {
            onUp(null);
        }
    };

    private final GestureDetector.OnDoubleTapListener _taps = new GestureDetector.OnDoubleTapListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return _listener != null && _listener.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (_listener != null && _listener.onDoubleTap(e)) {
                return true;
            }
            if (!_doubleTapEnabled || !_scalingEnabled || getContentView() == null) {
                return false;
            }
            // Toggles between the default scale and twice that, around the tapped point.
            getLocationOnScreen(_location);
            zoom(_scale > _defaultScale ? _defaultScale : Math.min(_maxScale, _defaultScale * 2), e.getRawX() - _location[0], e.getRawY() - _location[1]);
            pushScale(true);
            notifyViewport(false);
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    };

    private final ScaleGestureDetector.OnScaleGestureListener _scales = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (!_scalingEnabled || getContentView() == null) {
                return false;
            }
            _scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            getLocationOnScreen(_location);
            zoom(_scale * detector.getScaleFactor(), detector.getFocusX() - _location[0], detector.getFocusY() - _location[1]);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            pushScale(true);
            notifyViewport(false);
        }
    };

    public ScrollView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _scroller = _scrollerFactory.createOverScroller(context);
    }

    /**
     * Sets snapping: one div is width by height in unscaled content pixels; the counts say how
     * many divs the content holds.
     */
    public void setDimensionsOfScrollableContent(SnappingType snappingType, int width, float xDivs, int height, float yDivs) {
        _snapping = snappingType;
        _divWidth = width;
        _divHeight = height;
    }

    public void setScalingEnabled(boolean enabled) {
        _scalingEnabled = enabled;
    }

    public void setScrollingEnabled(boolean enabled) {
        _scrollingEnabled = enabled;
    }

    public void setDoubletapEnabled(boolean enabled) {
        _doubleTapEnabled = enabled;
    }

    public void setGestureListener(ScrollView2DGestureListener listener) {
        _listener = listener;
    }

    /**
     * Limits the pinch zoom; the default scale is clamped into the limits and, with applyNow, also
     * becomes the current scale.
     */
    public void setScalingLimits(float minScale, float maxScale, float defaultScale, boolean applyNow) {
        _minScale = minScale;
        _maxScale = Math.max(minScale, maxScale);
        _defaultScale = Math.max(_minScale, Math.min(_maxScale, defaultScale));
        if (applyNow) {
            _scale = _defaultScale;
        } else {
            _scale = Math.max(_minScale, Math.min(_maxScale, _scale));
        }
        requestLayout();
        pushScale(true);
    }

    /** Returns to the default scale around the middle of the view. */
    public void setScaleToDefault() {
        if (_scale != _defaultScale) {
            zoom(_defaultScale, getWidth() / 2f, getHeight() / 2f);
            pushScale(true);
            if (isSnapping()) {
                snap(0, 0);
            } else {
                notifyViewport(false);
            }
        }
    }

    /** Ends a fling or snap at once, at its end position. */
    public void finishAnimation() {
        if (!_scroller.isFinished()) {
            _scroller.abortAnimation();
            scrollTo(clampX(_scroller.getCurrX()), clampY(_scroller.getCurrY()));
            notifyViewport(false);
        }
    }

    /**
     * Scrolls to the scaled position; constrain keeps it inside the content. Before the first
     * layout the position is kept as given and constrained once the size is known.
     */
    public void scrollToScaledPosition(int x, int y, boolean animate, boolean constrain) {
        _scroller.forceFinished(true);
        if (constrain && getWidth() > 0) {
            x = clampX(x);
            y = clampY(y);
        }
        if (animate && getWidth() > 0) {
            _scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), SNAP_DURATION_MS);
            postInvalidateOnAnimation();
        } else {
            scrollTo(x, y);
            notifyViewport(false);
        }
    }

    /** The content view, the first child. */
    public View getContentView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestures;
    }

    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _taps;
    }

    @Override
    public ScaleGestureDetector.OnScaleGestureListener getOnScaleGestureListener() {
        return _scales;
    }

    /** A scaling parent (a state or a page) scales this view's own scale as well. */
    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd) {
        if (currentScalingFactor > 0f && currentScalingFactor != _outerScale) {
            _outerScale = currentScalingFactor;
            requestLayout();
            pushScale(onScaleEnd);
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean viewInMotion) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        final View content = getContentView();
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(scaledWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(scaledHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final View content = getContentView();
        if (content != null) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        }
        if (_scroller.isFinished()) {
            scrollTo(clampX(getScrollX()), clampY(getScrollY()));
        }
        if (changed) {
            _threadUtils.postOnUiThread(_settledRunnable, 0, true);
        }
    }

    /** Steps a fling or snap; the content hears the visible part once it ends, after the frame. */
    @Override
    public void computeScroll() {
        if (_scroller.computeScrollOffset()) {
            scrollTo(_scroller.getCurrX(), _scroller.getCurrY());
            if (_scroller.isFinished()) {
                _threadUtils.postOnUiThread(_settledRunnable, 0, true);
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private float scale() {
        return _scale * _outerScale;
    }

    private int scaledWidth() {
        final View content = getContentView();
        return content == null ? 0 : Math.round(Math.max(0, content.getLayoutParams().width) * scale());
    }

    private int scaledHeight() {
        final View content = getContentView();
        return content == null ? 0 : Math.round(Math.max(0, content.getLayoutParams().height) * scale());
    }

    private int minX() {
        final int room = getWidth() - scaledWidth();
        return room > 0 ? -room / 2 : 0;
    }

    private int maxX() {
        final int room = getWidth() - scaledWidth();
        return room > 0 ? -room / 2 : -room;
    }

    private int minY() {
        final int room = getHeight() - scaledHeight();
        return room > 0 ? -room / 2 : 0;
    }

    private int maxY() {
        final int room = getHeight() - scaledHeight();
        return room > 0 ? -room / 2 : -room;
    }

    private int clampX(int x) {
        return Math.max(minX(), Math.min(maxX(), x));
    }

    private int clampY(int y) {
        return Math.max(minY(), Math.min(maxY(), y));
    }

    private boolean isSnapping() {
        return _snapping == SnappingType.DIVS && _scale == _defaultScale;
    }

    /**
     * Settles on a div: one div on from where the gesture started in the given direction, or the
     * nearest one. An axis snaps only when one div fits in the view.
     */
    private void snap(int directionX, int directionY) {
        int x = getScrollX();
        int y = getScrollY();
        final float width = _divWidth * scale();
        final float height = _divHeight * scale();
        if (width > 0 && width <= getWidth() + 1) {
            x = Math.round((directionX != 0 ? Math.round(_downX / width) + directionX : Math.round(x / width)) * width);
        }
        if (height > 0 && height <= getHeight() + 1) {
            y = Math.round((directionY != 0 ? Math.round(_downY / height) + directionY : Math.round(y / height)) * height);
        }
        scrollToScaledPosition(x, y, true, true);
    }

    /** Sets the scale, keeping the content point under the focus (in view pixels) in place. */
    private void zoom(float scale, float focusX, float focusY) {
        scale = Math.max(_minScale, Math.min(_maxScale, scale));
        final float ratio = scale / _scale;
        final int x = Math.round((getScrollX() + focusX) * ratio - focusX);
        final int y = Math.round((getScrollY() + focusY) * ratio - focusY);
        _scale = scale;
        requestLayout();
        scrollTo(clampX(x), clampY(y));
        pushScale(false);
    }

    /** The visible part of the content, in its coordinates. */
    private Rect viewport() {
        final Rect viewport = new Rect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        if (!viewport.intersect(0, 0, scaledWidth(), scaledHeight())) {
            viewport.setEmpty();
        }
        return viewport;
    }

    private void pushScale(boolean onScaleEnd) {
        final View content = getContentView();
        final float anchor = _defaultScale * _outerScale;
        if (content instanceof IScalableContent && (onScaleEnd || anchor != _pushedAnchor || scale() != _pushedScale)) {
            _pushedAnchor = anchor;
            _pushedScale = scale();
            ((IScalableContent) content).setScalingFactor(anchor, scale(), viewport(), onScaleEnd);
        }
    }

    private void notifyViewport(boolean inMotion) {
        final View content = getContentView();
        if (content instanceof IScalableContent) {
            ((IScalableContent) content).setViewportWhenScaled(viewport(), inMotion);
        }
    }
}
