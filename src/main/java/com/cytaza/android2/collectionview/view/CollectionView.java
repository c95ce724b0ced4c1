package com.cytaza.android2.collectionview.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;

/**
 * The content view of a CollectionFragment. Its first child is a RelativeLayout holding the entity
 * views side by side (each one placed at {@code width * index} by its controller); the layout's own
 * children, such as the transition view, stay above it. Horizontal drags from the DPS gesture
 * system page through the entity views, one page at a time.
 */
public class CollectionView extends FrameLayout implements HasOnGestureListener {

    /** Told about the pager's size and about pages the user swiped to. */
    public interface PageListener {
        void onSizeChanged(int width, int height);

        void onPageSelected(int page);
    }

    private final RelativeLayout _pages;
    private final int _minFlingVelocity;
    private PageListener _pageListener;
    private ObjectAnimator _animator;
    private int _page = 0;
    private int _minPage = 0;
    private int _maxPage = 0;
    /** Set while the current gesture pages horizontally; 0 = undecided, 1 = paging, -1 = not ours. */
    private int _dragState = 0;
    private int _dragStartPage = 0;
    private boolean _settled = true;

    private final OnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            _dragState = 0;
            _settled = false;
            _dragStartPage = _page;
            return true;
        }

        @Override
        public ScrollDescriptor canScroll(Vector2D delta) {
            // The first delta of a gesture fixes its axis; only horizontal gestures page.
            if (_dragState == 0) {
                _dragState = Math.abs(delta.x) > Math.abs(delta.y) && _maxPage > _minPage ? 1 : -1;
                if (_dragState == 1) {
                    cancelAnimation();
                }
            }
            if (_dragState != 1) {
                return null;
            }
            ScrollDescriptor descriptor = new ScrollDescriptor();
            descriptor.delta.set(delta.x, delta.y);
            descriptor.consumed.set(delta.x, delta.y);
            return descriptor;
        }

        @Override
        public Vector2D allowScroll(Vector2D delta) {
            return delta;
        }

        @Override
        public Vector2D doScroll(Vector2D delta, Vector2D scroll, ScrollDescriptor descriptor) {
            // scroll is the part of the delta this view may use; inner views had theirs first.
            if (_dragState == 1) {
                int width = getWidth();
                int x = Math.max(_minPage * width, Math.min(_maxPage * width, _pages.getScrollX() + scroll.x));
                _pages.scrollTo(x, 0);
            }
            return scroll;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (_dragState == 1 && Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > _minFlingVelocity) {
                // A finger moving left (negative velocity) brings in the next page.
                settle(_dragStartPage + (velocityX < 0 ? 1 : -1));
                return true;
            }
            return false;
        }

        @Override
        public boolean onUp(MotionEvent e) {
            if (_dragState == 1 && !_settled && getWidth() > 0) {
                settle(Math.round((float) _pages.getScrollX() / getWidth()));
            }
            return _dragState == 1;
        }

        @Override
        public void onCancel() {
            onUp(null);
        }
    };

    public CollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // Added before the inflater adds the layout's children, so those are drawn above the pages.
        _pages = new RelativeLayout(context);
        addView(_pages, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPageListener(PageListener listener) {
        _pageListener = listener;
    }

    public void addPage(View page) {
        if (page.getParent() == null) {
            _pages.addView(page);
        }
    }

    public void removePage(View page) {
        _pages.removeView(page);
    }

    /** Limits the pages a drag can reach, e.g. to the focus page alone when paging is disabled. */
    public void setPageBounds(int minPage, int maxPage) {
        _minPage = minPage;
        _maxPage = Math.max(minPage, maxPage);
    }

    /**
     * Shows the given page; programmatic moves do not call the page listener. A still call for the
     * current page changes nothing, so it cannot break into a drag or a settling animation.
     */
    public void scrollToPage(int page, boolean animate) {
        if (page == _page && !animate) {
            return;
        }
        _page = page;
        _settled = true;
        int x = page * getWidth();
        cancelAnimation();
        if (animate && isAttachedToWindow() && x != _pages.getScrollX()) {
            _animator = ObjectAnimator.ofInt(_pages, "scrollX", x).setDuration(250);
            _animator.start();
        } else {
            _pages.scrollTo(x, 0);
        }
    }

    private void settle(int page) {
        // One gesture moves at most one page away from where it started.
        page = Math.max(_minPage, Math.min(_maxPage, Math.max(_dragStartPage - 1, Math.min(_dragStartPage + 1, page))));
        boolean changed = page != _page;
        scrollToPage(page, true);
        if (changed && _pageListener != null) {
            _pageListener.onPageSelected(page);
        }
    }

    private void cancelAnimation() {
        if (_animator != null) {
            _animator.cancel();
            _animator = null;
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cancelAnimation();
        _pages.scrollTo(_page * w, 0);
        // Posted: the listener relays out the pages, which must not happen inside this layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                if (_pageListener != null) {
                    _pageListener.onSizeChanged(w, h);
                }
            }
        });
    }

    @Override
    public OnGestureListener getOnGestureListener() {
        return _gestureListener;
    }
}
