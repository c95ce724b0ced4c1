/*
 * Shows an HTML article for a collection element, saving its unscaled scroll offset into the
 * element on each scroll and restoring it on creation when no named anchor is given.
 * navToNamedAnchor must run on the main thread, and touch gestures that start in the drawer's left
 * swipe zone are refused as a whole.
 */
package com.cytaza.android2.content;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;

import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.NavigationController;
import com.cytaza.android2.collectionview.view.CollectionDrawerLayout;
import com.cytaza.android2.content.delegates.ContentLifecycleDelegateFactory;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.ArticleScrollPosition;
import com.cytaza.android2.model.ScrollPosition;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.concurrent.CalledFromWrongThreadException;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.webview.DpsAbstractWebView;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public class HtmlAssetView extends DpsAbstractWebView
{
    /**
     * The constructor reads the factory and the thread utilities, so both must already be set by
     * the time it runs.
     */
    @Inject ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;
    @Inject ThreadUtils _threadUtils;
    @Inject DeviceUtils _deviceUtils;
    
    private final CollectionElement          _collectionElement;
    private final LoadPriority.ContentType   _contentType;
    /**
     * Set on ACTION_DOWN and kept for every later event of that gesture, until the next DOWN.
     */
    private boolean                          _forceRejectGesture = false;
    private boolean                          _shouldNotifyContentHeightChanges;
    
    public HtmlAssetView(CollectionContext collectionContext, CollectionElement collectionElement,
                         Uri uri, LoadPriority.ContentType contentType, String namedAnchor, 
                         SignalFactory signalFactory, boolean isMigrated)
    {
        super(collectionContext, collectionElement.getContentElement(), "HTMLArticle", isMigrated);

        // This check comes after the superclass constructor, so a null uri still runs that
        // constructor before the throw.
        if (uri == null)
        {
            throw new IllegalArgumentException("Uri is null");
        }
        _contentType = contentType;
        _namedAnchor.set(namedAnchor);
        _uri = uri;
        setContentDescription(collectionElement.getContentElement().getTitle());
        _scaleContentToFit = true;
        _useTransparentBackground = false;
        _userInteractionEnabled = true;
        // The delegate is built from this view and its content type, and the view then registers
        // itself on it as a visibility blocker.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createHtmlAssetLifecycleDelegate(this, _contentType,
                                                                                               signalFactory, _threadUtils);
        _lifecycleDelegate.addVisibilityBlocker(this);
        _collectionElement = collectionElement;
        
        // A requested anchor takes over the initial position, so the saved offset is restored only
        // when no anchor is given.
        if (_namedAnchor.get() == null)
        {
            scrollToLastSavedPosition();
        }
    }

    @SuppressLint("NewApi")
    public void navToNamedAnchor(String anchorName)
    {
        if (!_threadUtils.isMainThread())
        {
            throw new CalledFromWrongThreadException("Must be called on main/ui thread");
        }
        //escape the anchor so it cannot break out of the JavaScript string literal
        String escapedAnchor = anchorName == null ? null : anchorName.replace("\\", "\\\\").replace("\"", "\\\"");
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added before each quote would be doubled too, so a"b would become a\\"b and end the
        // string early.
        String code = "window.location.hash=\"" + escapedAnchor + "\";";
        // Below API 19 the script runs in the loaded page; otherwise the raw anchor is stored and
        // the content is reloaded.
        if (Build.VERSION.SDK_INT < 19)
        {
            loadUrl("javascript:" + code);
        }
        else
        {
            _namedAnchor.set(anchorName);
            reloadContent();
        }
    }

    @Override
    public void invalidate()
    {
        super.invalidate();
        // The flag is cleared only once the page's content height and the view height are both
        // positive; a zero on either side leaves it set.
        if (_shouldNotifyContentHeightChanges)
        {
            int contentHeight = this.getContentHeight();
            int viewHeight = this.getHeight();
            if (contentHeight > 0 && viewHeight > 0)
            {
                _shouldNotifyContentHeightChanges = false;
            }
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        if (l != oldl || t != oldt)
        {
            super.onScrollChanged(l, t, oldl, oldt);

            if (_hasLoaded && _collectionElement != null)
            {
                // The offset is divided by the current scale factor so it is stored in unscaled
                // units, e.g. t=300 at scale 2.0 saves 150, together with the initial scale
                // factor.
                float pixelOffset = t / getWebViewClient().getScaleFactor();
                ScrollPosition scrollPosition = new ArticleScrollPosition((int)pixelOffset, 
                                                                          getWebViewClient().getInitialScaleFactor());
                _collectionElement.setScrollPosition(scrollPosition, new NavigationController.ScrollDescriptor(this, false), false);
                DpsLog.d(DpsLogCategory.WEBVIEW, "onScrollChanged(%s), scrollPosition saved (%s)", t, scrollPosition);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        //check if this gesture started on the left-handed side of the screen somewhere; we don't want
        //to claim that gesture because it will interfere with catching the collection drawer gesture.
        //we reject gestures from point DOWN to UP, though, so we only check this value on DOWN.
        
        //if the gesture started near the left side of the screen, then reject it for the rest of the gesture
        
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // A raw x left of the drawer swipe threshold marks the whole gesture as rejected, and
            // returning false below leaves it unconsumed by this view.
            if (event.getRawX() < CollectionDrawerLayout.SWIPE_OPEN_THRESHOLD)
            {
                _forceRejectGesture = true;
            }
            else
            {
                _forceRejectGesture = false;
            }
        }

        //otherwise, treat this like normal
        return _forceRejectGesture == false ? super.onTouchEvent(event) : false;
    }
    
    public void scrollToLastSavedPosition()
    {
        // The stored position must be an ArticleScrollPosition or the cast throws
        // ClassCastException; null means nothing was saved and no scroll happens.
        ArticleScrollPosition scrollPosition = (ArticleScrollPosition)_collectionElement.getScrollPosition();
        if (scrollPosition != null)
        {
            int pixelOffset = scrollPosition.getPixelOffset();
            // A NaN scale factor falls back to the device density; the offset is multiplied back
            // and truncated to int, e.g. 150 at 2.0 scrolls to 300.
            float scaleFactor = Float.isNaN(scrollPosition.getScaleFactor()) ? 
                    _deviceUtils.getDeviceDensity() : scrollPosition.getScaleFactor();
            int scrollPos = (int)(pixelOffset * scaleFactor);
            DpsLog.d(DpsLogCategory.WEBVIEW, "scrollTo(%s) scaleFactor=%s, pixelOffset=%s", scrollPos, scaleFactor, pixelOffset);
            scrollTo(0, scrollPos);
        }
    }
}
