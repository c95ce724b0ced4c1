/*
 * Lays out up to five PeekabooView children side by side in one horizontal strip whose height is a
 * fifth of the height offered by the parent. onMeasure gives every present child the same exact
 * size, and onLayout then places them left to right as far-left, near-left, in-view, near-right
 * and far-right, each inset by 1 px on both sides. setMaxSize passes one Dimension on to all five
 * views.
 */
package com.cytaza.android2.placeholder.peekaboo;

import android.view.ViewGroup;

import com.cytaza.android2.articlemodel.Dimension;

public class PeekabooController extends ViewGroup {

    private PeekabooView _nearLeft;
    private PeekabooView _inView;
    private PeekabooView _nearRight;
    private PeekabooView _farLeft;
    private PeekabooView _farRight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        width = width;
        // The strip keeps the full width but only a fifth of the height, so a 1080x1000 offer
        // measures as 1080x200.
        height = height / 5;
        setMeasuredDimension(width, height);

        // Each child gets a fifth of the width less 2 px for the 1 px gaps on each side, so a
        // width of 1000 gives children 198 px wide.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width / 5 - 2, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (_inView != null) _inView.measure(widthMeasureSpec, heightMeasureSpec);
        if (_nearLeft != null) _nearLeft.measure(widthMeasureSpec, heightMeasureSpec);
        if (_nearRight != null) _nearRight.measure(widthMeasureSpec, heightMeasureSpec);
        if (_farLeft != null) _farLeft.measure(widthMeasureSpec, heightMeasureSpec);
        if (_farRight != null) _farRight.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Slot edges are computed from the measured width, so with 1000 the in-view child spans
        // 401 to 599, matching the 198 px it was measured at.
        if (_inView != null) _inView.layout(getMeasuredWidth() * 2 / 5 + 1, 0, getMeasuredWidth() * 3 / 5 - 1 , getMeasuredHeight());
        if (_nearRight != null) _nearRight.layout(getMeasuredWidth() * 3 / 5 + 1, 0, getMeasuredWidth() * 4 / 5 - 1, getMeasuredHeight());
        if (_nearLeft != null) _nearLeft.layout(getMeasuredWidth() * 1 / 5 + 1, 0, getMeasuredWidth() * 2 / 5 - 1, getMeasuredHeight());
        if (_farLeft != null) _farLeft.layout(1, 0, getMeasuredWidth() * 1 / 5 - 1, getMeasuredHeight());
        if (_farRight != null) _farRight.layout(getMeasuredWidth() * 4 / 5 + 1, 0, getMeasuredWidth() - 1, getMeasuredHeight());
    }

    /**
     * Unlike measure and layout, this dereferences every slot, so all five views must be set
     * before it is called.
     */
    public void setMaxSize(Dimension maxDimension) {
        _inView.setMaxSize(maxDimension);
        _nearRight.setMaxSize(maxDimension);
        _nearLeft.setMaxSize(maxDimension);
        _farRight.setMaxSize(maxDimension);
        _farLeft.setMaxSize(maxDimension);
    }
    
    protected PeekabooController() {
        super(null);
    }
}
