package com.cytaza.android2.webview;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.gesture.DpsGestureDetector;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import javax.inject.Inject;

/**
 * Routes touch events reported by the JavaScript Bridge either to the WebView or to the viewer's central gesture
 * detector.
 */
public class JavascriptEventToViewerGesture implements JavascriptEventHandler
{
    private final DpsAbstractWebView _webView;
    @Inject
    DpsGestureDetector _centralGestureDetector;

    public JavascriptEventToViewerGesture(final DpsAbstractWebView webView)
    {
        // Injects _centralGestureDetector.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _webView = webView;
    }

    @Override
    public void onJSEvent(final String eventType, final int x, final int y, final int changeX, final int changeY,
                          final boolean consumed)
    {
        // While the page has viewer navigation disabled, every reported event is ignored.
        if (_webView.isViewerNavigationEnabled())
        {
            // touchstart is only logged; the touchmove check below is a separate if.
            if ("touchstart".equals(eventType))
            {
                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchstart.");
            }

            if ("touchmove".equals(eventType))
            {
                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchmove. consumed? %s", consumed);

                // If the move was consumed or the WebView can scroll in its direction, the WebView takes the gesture.
                if (consumed || canScroll(x, y, changeX, changeY))
                {
                    DpsLog.d(DpsLogCategory.WEBVIEW, "Setting target to WEBVIEW based on touchmove event from JS.");
                    _webView.setGestureTarget(GestureTarget.WEBVIEW);
                }

                // Posted to the main thread so events reach the gesture detector there, in posting
                // order.
                if (!consumed && _webView.getGestureTarget() == GestureTarget.UNKNOWN)
                {
                    // The move was not consumed and no target is decided yet, so hand the gesture to the viewer.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // May be null; then only the synthetic MOVE is sent.
                            MotionEvent existingEvent = _webView.retrieveLatestDownEventForConsumption();
                            // Checked when the runnable runs, not when it was posted; if the
                            // detector no longer handles the pointer, nothing is sent.
                            if (_centralGestureDetector.isDpsHandlingPointer())
                            {
                                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Sending move to central");

                                // Replay the latest DOWN to the central gesture detector.
                                _webView.setGestureTarget(GestureTarget.CENTRAL);
                                if (existingEvent != null)
                                {
                                    // Replaces view-local coordinates with screen coordinates; for
                                    // example, x 10 in a view whose raw x is 210 becomes 210.
                                    existingEvent.setLocation(existingEvent.getRawX(), existingEvent.getRawY());
                                    DpsLog.d(DpsLogCategory.JS_BRIDGE,
                                            "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                            existingEvent.hashCode(),
                                            existingEvent.getAction(),
                                            existingEvent.getX(),
                                            existingEvent.getY(),
                                            existingEvent.getRawX(),
                                            existingEvent.getRawY());
                                    _centralGestureDetector.onTouchEvent(existingEvent);
                                    // Recycled after delivery; existingEvent is then reassigned
                                    // before any further use.
                                    existingEvent.recycle();
                                }

                                // Create a MOVE at the most recent location known to the WebView.
                                existingEvent = MotionEvent.obtain(
                                        0,
                                        0,
                                        MotionEvent.ACTION_MOVE,
                                        _webView.getLatestX(),
                                        _webView.getLatestY(),
                                        0);
                                DpsLog.d(DpsLogCategory.JS_BRIDGE,
                                        "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                        existingEvent.hashCode(),
                                        existingEvent.getAction(),
                                        existingEvent.getX(),
                                        existingEvent.getY(),
                                        existingEvent.getRawX(),
                                        existingEvent.getRawY());
                                _centralGestureDetector.onTouchEvent(existingEvent);

                                // Send a cancel for the MOVE to the WebView.
                                MotionEvent cancelEvent = MotionEvent.obtain(existingEvent);
                                cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                                _webView.consumeTouchEvent(cancelEvent);
                                cancelEvent.recycle();

                                // Recycled only after the cancel copy has been made from it.
                                existingEvent.recycle();
                            }
                            else
                            {
                                DpsLog.d(DpsLogCategory.JS_BRIDGE, "WAS going to send move to central, but am too late.");
                            }
                        }
                    });
                }
            }
            else if ("touchend".equals(eventType) || "touchcancel".equals(eventType) || "touchleave".equals(eventType))
            {
                DpsLog.d(DpsLogCategory.JS_BRIDGE, "Handling touchend so resetting. consumed? %s", consumed);

                // Post on the message queue in the same way as above, so that the messages arrive in order.
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The WebView handles this gesture, so the central gesture detector only receives a cancel.
                        if (consumed || _webView.getGestureTarget() == GestureTarget.WEBVIEW)
                        {
                            // May be null, in which case nothing is sent.
                            MotionEvent existingEvent = _webView.retrieveLatestUpEventForConsumption();
                            if (existingEvent != null)
                            {
                                // Sending CANCEL instead of UP ends the gesture in the central
                                // detector without completing it there.
                                existingEvent.setAction(MotionEvent.ACTION_CANCEL);
                                DpsLog.d(DpsLogCategory.JS_BRIDGE,
                                        "Now sending MotionEvent[%d] w/ action=%d. [%f, %f], RAW: [%f, %f]",
                                        existingEvent.hashCode(),
                                        existingEvent.getAction(),
                                        existingEvent.getX(),
                                        existingEvent.getY(),
                                        existingEvent.getRawX(),
                                        existingEvent.getRawY());
                                _centralGestureDetector.onTouchEvent(existingEvent);
                                existingEvent.recycle();
                            }
                        }
                        else
                        {
                            // The viewer handles this gesture: deliver the DOWN, then the UP, to the central
                            // gesture detector.
                            new Handler(Looper.getMainLooper()).post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // DOWN goes before UP; either may be null and is then skipped.
                                    MotionEvent event = _webView.retrieveLatestDownEventForConsumption();
                                    if (event != null)
                                    {
                                        _centralGestureDetector.onTouchEvent(event);
                                        event.recycle();
                                    }

                                    event = _webView.retrieveLatestUpEventForConsumption();
                                    if (event != null)
                                    {
                                        _centralGestureDetector.onTouchEvent(event);
                                        event.recycle();
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Gives a guess as to whether the WebView can scroll in a given direction.
     *
     * @param currentOffX How far the WebView is currently scrolled in the X direction.
     * @param currentOffY How far the WebView is currently scrolled in the Y direction.
     * @param changeX Change in WebView content in the X direction due to the scroll.
     * @param changeY Change in WebView content in the Y direction due to the scroll.
     * @return Whether the web view can scroll in a given direction.
     */
    @Override
    public boolean canScroll(final int currentOffX, final int currentOffY, final int changeX, final int changeY)
    {
        // Integer division: 0 when |changeY| < |changeX|, else at least 1. For example, (5, 3)
        // gives 0 (horizontal), (3, 5) and (5, 5) give 1 (vertical). changeX 0 counts as vertical
        // and avoids dividing by zero.
        final int slopeDiv = changeX == 0 ? Integer.MAX_VALUE : Math.abs(changeY / changeX);
        // Only a positive offset with a positive change on the dominant axis returns true; for
        // example, currentOffY 0 always gives false vertically.
        return (slopeDiv < 1 && _webView.isOffsetX() && ((currentOffX > 0 && changeX > 0)))
                || (slopeDiv >= 1 && _webView.isOffsetY() && ((currentOffY > 0 && changeY > 0)));
    }
}
