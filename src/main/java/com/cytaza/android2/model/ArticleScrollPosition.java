package com.cytaza.android2.model;

/**
 * Where the reader is inside an article: the page in focus and the vertical offset on it, in
 * unscaled pixels, with the scale it was read at (NaN when unknown).
 */
public class ArticleScrollPosition extends ScrollPosition {
    private static final long serialVersionUID = 1L;

    private final int _focusIndex;
    private final int _pixelOffset;
    private final float _scaleFactor;

    public ArticleScrollPosition(final int pixelOffset, final float scaleFactor) {
        _focusIndex = 0;
        _pixelOffset = pixelOffset;
        _scaleFactor = scaleFactor;
    }

    public int getFocusIndex() {
        return _focusIndex;
    }

    public int getPixelOffset() {
        return _pixelOffset;
    }

    public float getScaleFactor() {
        return _scaleFactor;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof ArticleScrollPosition)) {
            return false;
        }
        final ArticleScrollPosition that = (ArticleScrollPosition) o;
        return _focusIndex == that._focusIndex && _pixelOffset == that._pixelOffset
                && Float.compare(_scaleFactor, that._scaleFactor) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * _focusIndex + _pixelOffset) + Float.floatToIntBits(_scaleFactor);
    }

    /**
     * True when both positions are on the same page.
     */
    @Override
    public boolean equalsIntervalIndexWindow(final ScrollPosition that) {
        return that instanceof ArticleScrollPosition && ((ArticleScrollPosition) that)._focusIndex == _focusIndex;
    }

    @Override
    public String toString() {
        return "ArticleScrollPosition: Focus: " + _focusIndex + ", Offset: " + _pixelOffset + ", Scale: " + _scaleFactor;
    }
}
