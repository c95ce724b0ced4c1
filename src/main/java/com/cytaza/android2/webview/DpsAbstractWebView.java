package com.cytaza.android2.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.collectionview.CollectionActivity;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.gesture.DpsGestureDetector;
import com.cytaza.android2.collectionview.gesture.HasOnDoubleTapListener;
import com.cytaza.android2.collectionview.gesture.HasOnGestureListener;
import com.cytaza.android2.collectionview.gesture.OnGestureListener;
import com.cytaza.android2.collectionview.gesture.VisibilityOverrider;
import com.cytaza.android2.content.IContent;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.ContentElement;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.UriUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.web.DpsWebChromeClient;
import com.cytaza.android2.web.WebViewUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Contains shared constructs for the Dps Web Views.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class DpsAbstractWebView extends WebView implements HasOnDoubleTapListener, HasOnGestureListener, VisibilityOverrider, IContent {
    /**
     * Listens for directional changes in DPS WebViews.
     */
    public interface ScrollListener {
        /**
         * Called when a webview stops scrolling.
         *
         * @param direction The direction that the webview was scrolling when it stopped.
         */
        public void onScrollEnd(Direction direction);
    }

    /**
     * Directions the user can scroll in HTML content.
     */
    public enum Direction {
        /** Not scrolling in any direction. */
        NONE,

        /** Scrolling to the left. */
        LEFT,

        /** Scrolling to the right. */
        RIGHT,

        /** Scrolling upwards. */
        UP,

        /** Scrolling downwards. */
        DOWN
    }

    @Inject protected SignalFactory _signalFactory;

    /** Main gesture detector for DPS. */
    @Inject protected DpsGestureDetector _centralGestureDetector;

    @Inject protected BackgroundExecutor _backgroundExecutor;
    @Inject protected NetworkUtils _networkUtils;
    @Inject protected ThreadUtils _threadUtils;
    @Inject WebViewUtils _webViewUtils;

    /** The CollectionContext this DpsWebView is rendering content within. */
    protected final CollectionContext _context;

    /** Connects HTML tags to content elements */
    protected DpsWebViewClient _webViewClient = null;

    /** Routes touch events to the webview or DPS. */
    protected DpsWebViewGestureListener _localGestureListener = null;

    /** Delegate regarding lifecycle events. */
    protected IContentLifecycle _lifecycleDelegate = null;

    /** A reference to the ContentElement represented by this view. */
    protected final ContentElement _contentElement;

    /** Should scale or not. **/
    protected boolean _scaleContentToFit = true;

    /** Should use a transparent background in the webview. **/
    protected boolean _useTransparentBackground = false;

    /** Whether the user can interact with the view/content. */
    protected boolean _userInteractionEnabled = true;

    /** The URI referred to by this HTML/HTTP WebView. */
    protected Uri _uri = null;

    /** The named anchor to automatically scroll to after finished loading. */
    protected AtomicReference<String> _namedAnchor = new AtomicReference<String>(null);

    /** Whether the content has been loaded into this view. */
    protected boolean _hasLoaded = false;

    /** Whether the webview has completed loading it's content. */
    protected boolean _loadCompleted = false;

    /** Contract for communication with the webpage. */
    private final IHtmlContract _contract;

    /** Signal handler for the resumed event. */
    private final Signal.Handler<Void> _fragmentResumedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            if (!_context.getActivity().isChangingConfigurations()) {
                DpsAbstractWebView.this.onResume();
            }
        }
    };

    /** Signal handler for the paused event. */
    private final Signal.Handler<Void> _fragmentPausedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            if (!_context.getActivity().isChangingConfigurations()) {
                DpsAbstractWebView.this.onPause();
            }
        }
    };

    /** Whether the ACTION_DOWN has been sent to the WebView. */
    protected boolean _hasSentDownToWebView = false;

    /** The target receiver (WebView or Central) for the current gesture. */
    protected GestureTarget _gestureTarget = GestureTarget.UNKNOWN;

    /** The last ACTION_DOWN MotionEvent */
    private MotionEvent _latestDownEvent = null;

    /** The last ACTION_UP MotionEvent */
    private MotionEvent _latestUpEvent = null;

    /** Used for gesture detection. Contains motion data of a webview gesture. */
    private final GestureMotionState _gestureMotionState = new GestureMotionState();

    /** used for obtaining the X/Y coordinates of the view. */
    private final int[] _viewLocation = new int[2];

    /**
     * Set to true when web view navigation gestures have been canceled by the
     * user. Useful for dismissing peek views or selection boxes.
     */
    protected boolean _webViewNavigationCancelled = false;

    private float _latestX;

    private float _latestY;

    private boolean _hasSentDownToCentral = false;

    /** Listeners for scroll events. */
    private ArrayList<ScrollListener> _scrollListeners = new ArrayList<DpsAbstractWebView.ScrollListener>();

    /**
     * Create and initialize a DpsAbstractWebView.
     *
     * @param isMigrated Whether the migrated HTML contract is used instead of the Jupiter contract.
     */
    public DpsAbstractWebView(CollectionContext context, ContentElement contentElement, String id, boolean isMigrated) {
        super(context.getActivity());

        MainApplication.getApplication().getApplicationGraph().inject(this);

        _context = context;
        _contentElement = contentElement;

        _webViewClient = new DpsWebViewClient(contentElement, isMigrated);

        initViews(id);

        _localGestureListener = new DpsWebViewGestureListener(this);

        DpsLog.d(DpsLogCategory.WEBVIEW, "Instantiating WebView for Jupiter Contract? webView id: %s isMigrated: %s.", id, isMigrated);

        if (isMigrated) {
            _contract = new MigratedHtmlContract(this);
        } else {
            _contract = new JupiterHtmlContract(this, _context);
        }
    }

    /** {@inheritDoc} */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        if (IContentLifecycle.LifecycleState.IN_VIEW == _lifecycleDelegate.getLifecycleState()) {
            final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                final boolean isKeyboardOpen = imm.isAcceptingText();
                if (isKeyboardOpen) {
                    DpsLog.w(DpsLogCategory.WEBVIEW, "Now toggling hardware acceleration in webview with URI: %s.", _uri);
                    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }
        }

        return super.onCreateInputConnection(outAttrs);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = false;

        if (_userInteractionEnabled && _loadCompleted) {
            final int event = e.getActionMasked();

            if (!_centralGestureDetector.isDpsHandlingPointer() || event != MotionEvent.ACTION_DOWN) {
                final int[] viewLocation = new int[2];

                getLocationOnScreen(viewLocation);

                if (event == MotionEvent.ACTION_POINTER_DOWN && viewLocation[0] == 0) {
                    // The user may have started a 2 finger gesture while in the process of dismissing the findContextMenu or Action bar.
                    setGestureTarget(GestureTarget.WEBVIEW);
                }

                if (event == MotionEvent.ACTION_DOWN) {
                    _centralGestureDetector.setDpsHandlingPointer(true);

                    resetGestureState(e, viewLocation);
                } else if (event == MotionEvent.ACTION_UP) {
                    _centralGestureDetector.setDpsHandlingPointer(false);

                    setLatestUpEvent(MotionEvent.obtain(e));

                    // Vertical scroll handling.
                    if (_gestureTarget == GestureTarget.WEBVIEW && _gestureMotionState.yDirection != Direction.NONE) {
                        for (final ScrollListener scrollListener : _scrollListeners) {
                            scrollListener.onScrollEnd(_gestureMotionState.yDirection);
                        }
                    }
                } else if (event == MotionEvent.ACTION_CANCEL) {
                    _centralGestureDetector.setDpsHandlingPointer(false);
                }

                _latestX = e.getRawX();
                _latestY = e.getRawY();

                DpsLog.d(DpsLogCategory.WEBVIEW, "ABOUT TO SEND Action=%d [%f, %f] TO GT=%s", event, e.getRawX(), e.getRawY(), _gestureTarget);

                if (isViewerNavigationEnabled() && !_webViewNavigationCancelled) {
                    DpsLog.d(DpsLogCategory.WEBVIEW, "Found navigation enabled && web view nav has not been relinquished.");
                    // Magazines with viewerNavigation enabled, allow the Viewer to drive.
                    routeEvent(e);
                    result = true;
                } else if (!_webViewNavigationCancelled) {
                    DpsLog.d(DpsLogCategory.WEBVIEW, "web view nav NOT canceled, so sending to web view");
                    // The webview should handle touch events this run loop.
                    result = super.onTouchEvent(e);
                } else {
                    DpsLog.d(DpsLogCategory.WEBVIEW, "web view nav canceled, so sending to central");
                    // Don't send the event to the web view.
                    if (!_hasSentDownToCentral) {
                        _hasSentDownToCentral = true;

                        // Necessary to invoke central detection.
                        sendToCentral(_latestDownEvent);
                    }

                    sendToCentral(e);

                    result = true;
                }
            }
        } else {
            DpsLog.d(DpsLogCategory.WEBVIEW, "Refusing touch event. " + "userInteractionEnabled? %s, " + "loadCompleted? %s",
                    _userInteractionEnabled, _loadCompleted);
        }

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public OnGestureListener getOnGestureListener() {
        return _localGestureListener;
    }

    /** {@inheritDoc} */
    @Override
    public GestureDetector.OnDoubleTapListener getOnDoubleTapListener() {
        return _localGestureListener;
    }

    /** {@inheritDoc} */
    @Override
    public View getView() {
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    /** {@inheritDoc} */
    @Override
    public boolean setLayerType(int layerType) {
        boolean ret = true;

        switch (layerType) {
            case View.LAYER_TYPE_HARDWARE:
            case View.LAYER_TYPE_SOFTWARE:
                super.setLayerType(layerType, null);
                break;
            default:
                ret = false;
                break;
        }

        return ret;
    }

    /** {@inheritDoc} */
    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState mode) {
        return 0;
    }

    /** @return The latest ACTION_DOWN event, which is cleared from this view. */
    public MotionEvent retrieveLatestDownEventForConsumption() {
        final MotionEvent latestDownEvent = getLatestDownEvent();

        setLatestDownEvent(null);

        return latestDownEvent;
    }

    /** @return The latest ACTION_UP event, which is cleared from this view, or null if it is withheld. */
    public MotionEvent retrieveLatestUpEventForConsumption() {

        // Below API 21, the up event is withheld while a support action mode is active,
        // so that the central gesture detector does not clear the current text selection.
        if (Build.VERSION.SDK_INT < 21) {
            final Activity activity = _context.getActivity();

            if (activity instanceof CollectionActivity && ((CollectionActivity) activity).isSupportActionModeActive()) {
                return null;
            }
        }

        final MotionEvent latestUpEvent = getLatestUpEvent();

        setLatestUpEvent(null);

        return latestUpEvent;
    }

    /**
     * Returns the X-coordinate of the latest touch event sent to this view.
     *
     * @return X-coordinate of the latest touch event.
     */
    public float getLatestX() {
        return _latestX;
    }

    /**
     * Returns the Y-coordinate of the latest touch event sent to this view.
     *
     * @return Y-coordinate of the latest touch event.
     */
    public float getLatestY() {
        return _latestY;
    }

    /**
     * Consume the touch event. This allows the web view to respond to touch events.
     *
     * @param event The event to be consumed.
     */
    public void consumeTouchEvent(MotionEvent event) {
        if (event != null) {
            super.onTouchEvent(event);
        } else {
            DpsLog.e(DpsLogCategory.WEBVIEW, "Attempted to send a null MotionEvent.");
        }
    }

    /** @return True if the user has scrolled the webview horizontally. */
    public boolean isOffsetX() {
        return getScrollX() > 0;
    }

    /** @return True if the user has scrolled the webview vertically. */
    public boolean isOffsetY() {
        return getScrollY() > 0;
    }

    /**
     * Get if the user can interact with the view/content.
     *
     * @return True if the view/content is interactable, false otherwise.
     */
    public boolean isUserInteractionEnabled() {
        return _userInteractionEnabled;
    }

    public DpsWebViewClient getWebViewClient() {
        return _webViewClient;
    }

    /** @return The current gesture target. */
    public GestureTarget getGestureTarget() {
        return _gestureTarget;
    }

    /** Set the current gesture routing target. */
    public void setGestureTarget(GestureTarget newGestureTarget) {
        _gestureTarget = newGestureTarget;
    }

    /** @return The last ACTION_DOWN event. */
    public MotionEvent getLatestDownEvent() {
        return _latestDownEvent;
    }

    // TODO: Move this stuff somewhere saner.
    private void setLatestDownEvent(MotionEvent e) {
        _latestDownEvent = e;
    }

    private MotionEvent getLatestUpEvent() {
        return _latestUpEvent;
    }

    private void setLatestUpEvent(MotionEvent e) {
        _latestUpEvent = e;
    }

    private void routeEvent(MotionEvent e) {
        if (_gestureTarget == GestureTarget.CENTRAL) {
            // If the user has changed direction, and the gesture target was previously Central,
            // we should check the direction to see if it should be re-set to the WebView.
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                getLocationOnScreen(_viewLocation);

                if (_viewLocation[0] < _gestureMotionState.prevXPos) {
                    _gestureMotionState.xDirection = Direction.LEFT;
                } else if (_viewLocation[0] > _gestureMotionState.prevXPos) {
                    _gestureMotionState.xDirection = Direction.RIGHT;
                }

                // The user is on the left edge swiping left.
                if (_gestureMotionState.xDirection == Direction.LEFT && _gestureMotionState.prevXPos > _gestureMotionState.offsetXPos
                        && _viewLocation[0] <= _gestureMotionState.offsetXPos && willWebViewScroll(_gestureMotionState)) {
                    setGestureTarget(GestureTarget.WEBVIEW);
                }
                // The user is on the left edge swiping right.
                else if (_gestureMotionState.xDirection == Direction.RIGHT && _gestureMotionState.prevXPos < _gestureMotionState.offsetXPos
                        && _viewLocation[0] >= _gestureMotionState.offsetXPos && willWebViewScroll(_gestureMotionState)) {
                    setGestureTarget(GestureTarget.WEBVIEW);
                }

                _gestureMotionState.prevXPos = _viewLocation[0];
            }

            if (_gestureTarget == GestureTarget.CENTRAL) {
                // Send to central and do not call super.onTouchEvent()
                final float localX = e.getX();
                final float localY = e.getY();
                sendToCentral(e);

                if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    // In this case ACTION_UP and ACTION_CANCEL still need to be sent to the WebView.
                    e.setLocation(localX, localY);
                    super.onTouchEvent(e);
                }
            } else {
                super.onTouchEvent(e);
            }
        } else // Gesture target is not Central.
        {
            if (e.getRawY() < _gestureMotionState.prevYPos) {
                _gestureMotionState.yDirection = Direction.UP;
            } else if (e.getRawY() > _gestureMotionState.prevYPos) {
                _gestureMotionState.yDirection = Direction.DOWN;
            }

            _gestureMotionState.prevYPos = e.getRawY();

            super.onTouchEvent(e);
        }
    }

    private void sendToCentral(MotionEvent e) {
        e.setLocation(e.getRawX(), e.getRawY());
        _centralGestureDetector.onTouchEvent(e);
    }

    private void resetGestureState(MotionEvent event, int[] viewLocation) {
        // Clean up the previous instance of lastUp.
        MotionEvent lastUp = getLatestUpEvent();
        setLatestUpEvent(null);
        if (lastUp != null) {
            lastUp.recycle();
        }

        resetDownEvent(event);

        // Reset the gesture status flags.
        _hasSentDownToWebView = false;
        setGestureTarget(GestureTarget.UNKNOWN);
        _webViewNavigationCancelled = false;
        _hasSentDownToCentral = false;

        _gestureMotionState.reset(event);
    }

    /** @return The vertical extent of the content. */
    public int getVerticalScrollExtent() {
        return computeVerticalScrollExtent();
    }

    /** @return The vertical offset of the content. */
    public int getVerticalScrollOffset() {
        return computeVerticalScrollOffset();
    }

    /** @return The vertical range of the entire content. */
    public int getVerticalScrollRange() {
        return computeVerticalScrollRange();
    }

    /** @return The horizontal extent of the content. */
    public int getHorizontalScrollExtent() {
        return computeHorizontalScrollExtent();
    }

    /** @return The horizontal offset of the content. */
    public int getHorizontalScrollOffset() {
        return computeHorizontalScrollOffset();
    }

    /** @return The horizontal range of the entire content. */
    public int getHorizontalScrollRange() {
        return computeHorizontalScrollRange();
    }

    /** Load the resources needed to represent the Dps WebView. */
    public boolean loadContent() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "loadContent(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);

        final int lastLayerType = getLayerType();

        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);

        boolean contentLoaded = false;

        if (!_hasLoaded) {
            if (_scaleContentToFit) {
                getSettings().setLoadWithOverviewMode(true);
                getSettings().setUseWideViewPort(true);
            }

            if (_useTransparentBackground) {
                setBackgroundColor(Color.TRANSPARENT);
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            if (UriUtils.isResolvableUri(_uri, _networkUtils)) {
                // Favor named anchor if it exists.
                final Uri.Builder builder = _uri.buildUpon();
                final String namedAnchor = _namedAnchor.getAndSet(null);
                if (namedAnchor != null) {
                    builder.encodedFragment(namedAnchor);
                }
                final String uri = builder.build().toString();

                DpsLog.d(DpsLogCategory.WEBVIEW, "Now loading URL: %s", uri);

                loadUrl(uri);

                _hasLoaded = true;
            }

            contentLoaded = true;
            // TODO: Move this once we have HTML triggers for page
            // events.
            _context.getFragment().getPausedSignal().add(_fragmentPausedHandler);
            _context.getFragment().getResumedSignal().add(_fragmentResumedHandler);
        }

        makeVisible();

        if (!_useTransparentBackground) {
            setLayerType(lastLayerType, null);
        }

        return contentLoaded;
    }

    /** Reloads the HTML WebView. */
    public void reloadContent() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "reloadContent(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);

        forceNextReload();
        loadContent();
    }

    /**
     * Sets the flag needed to enable the next WebView reload.
     */
    public void forceNextReload() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "forceNextReload(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);

        // Passes the [if !_hasLoaded] reloading statement in loadContent().
        _hasLoaded = false;
    }

    /** Unloads the content of the WebView. */
    public void unloadContent() {
        DpsLog.d(DpsLogCategory.WEBVIEW, "unloadContent(). hasLoaded=%s for DpsAbstractWebView: %s", _hasLoaded, _uri);

        _lifecycleDelegate.addVisibilityBlocker(this);

        // Unload the main HTML content.
        loadUrl("about:blank");
        _hasLoaded = false;

        _loadCompleted = false;
        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.NONE);

        // TODO: Move this once we have HTML triggers for page
        // events.
        _context.getFragment().getPausedSignal().remove(_fragmentPausedHandler);
        _context.getFragment().getResumedSignal().remove(_fragmentResumedHandler);
    }

    protected void setReadingApiEnabled(boolean set) {
    }

    /** Called when the page finishes loading. */
    public void onPageFinished() {
        _loadCompleted = true;

        _lifecycleDelegate.setReadyState(IContentLifecycle.ReadyState.FULL);
    }

    /**
     * Cancels the current WebView gesture by sending it an ACTION_CANCEL event. Touch events of the current
     * gesture are then routed to the central gesture detector.
     */
    void cancelCurrentGestureForWebView() {
        _webViewNavigationCancelled = true;

        final MotionEvent cancelEvent = MotionEvent.obtain(_latestDownEvent);
        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);

        super.onTouchEvent(cancelEvent);
        cancelEvent.recycle();
    }

    /**
     * Adds a scroll listener.
     *
     * @param listener The listener to add.
     */
    public void addScrollListener(ScrollListener listener) {
        if (listener != null) {
            _scrollListeners.add(listener);
        }
    }

    /**
     * Removes a scroll listener.
     *
     * @param listener The listener to remove.
     */
    public void removeScrollListener(ScrollListener listener) {
        if (listener != null) {
            _scrollListeners.remove(listener);
        }
    }

    void makeVisible() {
        _lifecycleDelegate.removeVisibilityBlocker(this);
    }

    @Override
    public boolean actingVisible() {
        return true;
    }

    void initViews(String id) {

        // Do viewer specific configurations for WebView.
        _webViewUtils.applyViewerConfig(this);

        getSettings().setAllowUniversalAccessFromFileURLs(false);

        // Setup simple JS interface.
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "Now adding js interface");

        addJavascriptInterface(new DpsWebViewJavascriptInterface(_context, _contentElement, new JavascriptEventToViewerGesture(this),
                id), "_adobedps_native_overlay");

        setWebViewClient(_webViewClient);

        setWebChromeClient(new DpsWebChromeClient());
    }

    boolean isViewerNavigationEnabled() {
        return _contract.isViewerNavigationEnabled();
    }

    private boolean willWebViewScroll(GestureMotionState gestureMotionState) {
        boolean result = false;

        final int webContentWidth = computeHorizontalScrollRange();
        final int webViewWidth = getWidth();
        final int webViewScrollXPos = getScrollX();

        // User is moving left.
        if (gestureMotionState.xDirection == Direction.LEFT) {
            result = (webViewScrollXPos + webViewWidth) != webContentWidth;
        }
        // User is moving right.
        else if (gestureMotionState.xDirection == Direction.RIGHT) {
            result = (webViewScrollXPos != 0);
        }

        return result;
    }

    /**
     * Assigns the current ACTION_DOWN touch to local memory.
     *
     * @param e The ACTION_DOWN event.
     */
    private void resetDownEvent(MotionEvent e) {
        // Clean up the previous instance of down.
        MotionEvent lastDown = getLatestDownEvent();

        setLatestDownEvent(MotionEvent.obtain(e));

        if (lastDown != null) {
            lastDown.recycle();
        }
    }

    /**
     * Used for detecting direction and horizontal offset of scroll gestures in web views.
     */
    private class GestureMotionState {
        // Offset X position
        public int offsetXPos = 0;

        // Previous X position
        public int prevXPos = 0;

        // Offset Y position
        public float offsetYPos = 0;

        // Previous Y position
        public float prevYPos = 0;

        // Current horizontal scrolling direction
        public Direction xDirection = Direction.NONE;

        // Current vertical scrolling direction
        public Direction yDirection = Direction.NONE;

        /** Called on ACTION_DOWN, effectively resets state to a consistent starting point. */
        public void reset(MotionEvent e) {
            getLocationOnScreen(_viewLocation);

            _gestureMotionState.offsetXPos = _viewLocation[0];
            _gestureMotionState.prevXPos = _viewLocation[0];

            _gestureMotionState.offsetYPos = e.getRawY();
            _gestureMotionState.prevYPos = e.getRawY();

            xDirection = Direction.NONE;
            yDirection = Direction.NONE;
        }
    }
}
