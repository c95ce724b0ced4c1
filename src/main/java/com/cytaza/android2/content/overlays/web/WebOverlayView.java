/*
 * A web view that shows a web overlay of an article and takes part in the article's pinch scaling.
 * The constructor copies the overlay's URI and display flags into inherited web-view fields,
 * builds a tracker, and obtains a lifecycle delegate that auto-starts the content as the overlay
 * specifies. Scrolls are dropped while a scale gesture runs, and setScalingFactor resizes the
 * layout by the inverse of the scale so the drawn size stays at the original layout size.
 */
package com.cytaza.android2.content.overlays.web;

import android.annotation.SuppressLint;
import android.graphics.Rect;

import com.cytaza.android2.analytics.OverlayTracker;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.WebviewOverlay;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.content.IScalableContent;
import com.cytaza.android2.content.delegates.ContentLifecycleDelegateFactory;
import com.cytaza.android2.content.overlays.IOverlayDataStore;
import com.cytaza.android2.content.overlays.IOverlayView;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.concurrent.ThreadUtils;
import com.cytaza.android2.webview.DpsAbstractWebView;

import javax.inject.Inject;

@SuppressLint("SetJavaScriptEnabled")
public class WebOverlayView extends DpsAbstractWebView implements IScalableContent, IOverlayView
{   
    @Inject
    ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;
    private final WebviewOverlay _overlay;
	private final OverlayTracker _tracker;

	public WebOverlayView(CollectionContext context, Article article, WebviewOverlay overlay, 
	        IOverlayDataStore dataStore, SignalFactory signalFactory, ThreadUtils threadUtils) {
        super(context, article, overlay.id, article.isMigrated());
        
        _overlay = overlay;
        _tracker = new OverlayTracker(overlay, article, context.getCollectionElement());
        
        _uri = _overlay.uri;
        _scaleContentToFit = _overlay.scaleContentToFit;
        _useTransparentBackground = _overlay.useTransparentBackground;
        _userInteractionEnabled = _overlay.userInteractionEnabled;
        
        if (_overlay.contentDescriptionForAutomation != null) {
            setContentDescription(_overlay.contentDescriptionForAutomation);
        }
        
        // The delegate receives the overlay's autoStart flag and delay, and the view then
        // registers itself as a visibility blocker on it.
        _lifecycleDelegate = _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate(this, 
                overlay.autoStart, overlay.autoStartDelay, _context, _backgroundExecutor, signalFactory, threadUtils);
        _lifecycleDelegate.addVisibilityBlocker(this);
        
        // The reading API is switched on only for overlays flagged as trusted content.
        setReadingApiEnabled(_overlay.isTrustedContent);

        // local scale values
        setPivotX(0);
		// With the pivot at (0,0), setScaleX and setScaleY grow the view right and down from its
		// top-left corner instead of about its center.
		setPivotY(0);
        
	} 
	
	public WebviewOverlay getArticleOverlay() {
        return _overlay;
    }
	
	@Override
    public void unloadContent() {
        super.unloadContent();
	}

	@Override
	public Overlay getData() {
		return _overlay;
	}

	@Override
	public Article getArticle() {
	    return (Article) _contentElement;
	}
	
    @Override
    public void scrollBy(int x, int y) {
        // Scroll requests that arrive while the gesture detector reports a scale in progress are
        // discarded, not queued.
        if (! _centralGestureDetector.isScaling()) {
            super.scrollBy(x, y);
        }
    }
    
    @Override
    public void scrollTo(int x, int y) {
        if (! _centralGestureDetector.isScaling()) {
            super.scrollTo(x, y);
        }
        
    }
	
	// nothing to adjust for the viewport while scaled
	@Override
	public void setViewportWhenScaled(Rect parentViewport, boolean viewInMotion) {
	}

    /**
     * Starts at 0, so the first call with a nonzero ratio always counts as a change and applies a
     * scale.
     */
    private float _localScalingFactor;
    /**
     * Layout size captured on the first scaling call that has layout params; a value below 1
     * counts as not captured and is read again on the next call.
     */
    private int _origHeight;
    private int _origWidth;
    
    @SuppressWarnings("boxing")
    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect parentViewport, boolean onScaleEnd) {
                
    	// adjust height and width by the inverse scale factor
    	
    	float prevScaleFactor = _localScalingFactor;
    	
        // Only the ratio matters: anchor 2 with current 3 gives the same 1.5 as anchor 4 with
        // current 6.
        _localScalingFactor = (currentScalingFactor / anchorScalingFactor);
        
        // An unchanged ratio skips the work, so repeated calls with the same factors leave scale
        // and layout params untouched.
        if (Float.compare(_localScalingFactor, prevScaleFactor) != 0) {

            // set new scales
            setScaleX(_localScalingFactor);
            setScaleY(_localScalingFactor);
            
            if (getLayoutParams() != null) {

                if (_origHeight < 1) {
                    _origHeight = getLayoutParams().height;
                }

                if (_origWidth < 1) {
                    _origWidth = getLayoutParams().width;
                }

                // height and width scaling is just the inverse scaling
                getLayoutParams().height = Math.round(_origHeight / _localScalingFactor);
                // Example: a factor of 1.5 turns an original 300 by 450 layout into 200 by 300,
                // which, drawn at 1.5 times, fills 300 by 450 again.
                getLayoutParams().width = Math.round(_origWidth / _localScalingFactor);
            }
        }        
    }
	
	public OverlayTracker getTracker() {
		return _tracker;
	}
}
