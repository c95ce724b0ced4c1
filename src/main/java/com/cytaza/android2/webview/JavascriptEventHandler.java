package com.cytaza.android2.webview;

/**
 * An implementation of this interface is notified of touch events reported from JavaScript and decides about
 * scrolling.
 */
public interface JavascriptEventHandler
{
    /**
     * Called when a touch event is reported from JavaScript.
     *
     * @param eventType Event type. One of touchstart, touchmove, touchend, touchcancel, or touchleave.
     * @param x Current X scroll offset of the Web View.
     * @param y Current Y scroll offset of the Web View.
     * @param changeX X delta between previous touch event and this one, if there was a previous touch.
     * @param changeY Y delta between previous touch event and this one, if there was a previous touch.
     * @param consumed True if the touch event was consumed on the JavaScript side.
     */
    void onJSEvent(final String eventType, final int x, final int y, final int changeX, final int changeY,
                   final boolean consumed);

    /**
     * Provides information about whether this handler has the ability to scroll the Web View in the way the caller
     * sends it. If the direction of the given scroll offsets is closer to one axis, this handler returns whether it
     * can scroll along that axis. If the scroll direction is diagonal, this handler returns whether it is
     * Y-scrollable.
     *
     * @param x Current X scroll offset of the Web View itself.
     * @param y Current Y scroll offset of the Web View itself.
     * @param dx Potential X scroll offset.
     * @param dy Potential Y scroll offset.
     * @return Whether this handler has the ability to scroll the Web View in the provided direction.
     */
    boolean canScroll(final int x, final int y, final int dx, final int dy);
}
