/*
 * Shows an overlay image inside a 2D scroll view that pans and scales it within the overlay's
 * bounds. A raster asset is shown directly, while a PDF asset is wrapped in a crossfade between
 * two renderings. The overlay starts disabled: the image is hidden and the scroll view is pinned
 * at offsets computed once from the initial viewport and anchor point. A single tap on the hidden
 * image enables panning, and a double tap or loss of focus disables it again. Injected factories
 * must be set by the application graph before the constructor uses them.
 */
package com.cytaza.android2.content.overlays;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.articlemodel.ImagePanOverlay;
import com.cytaza.android2.articlemodel.Overlay;
import com.cytaza.android2.articlemodel.PdfAsset;
import com.cytaza.android2.articlemodel.RasterAsset;
import com.cytaza.android2.collectionview.CollectionContext;
import com.cytaza.android2.collectionview.controller.ArticleViewUtils;
import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.content.AssetView;
import com.cytaza.android2.content.CrossfadeView;
import com.cytaza.android2.content.IContent;
import com.cytaza.android2.content.LoadPriority;
import com.cytaza.android2.content.RendererFactory;
import com.cytaza.android2.content.ScrollView2D;
import com.cytaza.android2.content.delegates.ContentLifecycleDelegate;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.model.Article;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.utils.factories.ViewFactory;

import javax.inject.Inject;

/*
This class provides controller-level management for ImagePan overlays.
It uses a ScrollView2D to do the actual panning and scaling.
*/
public class ImagePanOverlayView implements IOverlayView
{
    private final Article _article;

    final private ImagePanOverlay _overlay;
    final private IContent _contentView;
    final private ContentLifecycleDelegate _lifecycleDelegate;
    final private ScrollView2D _scrollView;

    final private int _initialScrollX;
    final private int _initialScrollY;

    final private boolean _scalingEnabled;

    @Inject ViewFactory _viewFactory;
    @Inject ArticleViewUtils _articleViewUtils;
    @Inject RendererFactory _rendererFactory;

    public ImagePanOverlayView(CollectionContext context, Article article, final ImagePanOverlay overlay, SignalFactory signalFactory)
    {
        super();

        // Only these three references are checked; the signal factory is passed through unchecked.
        if (context == null || article == null || overlay == null)
        {
            throw new IllegalArgumentException("Context, article, and overlay must not be null");
        }

        // Injection has to happen here, because the renderer factory is used just below and the
        // view factory further down; otherwise both fields are still null.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _overlay = overlay;

        // With no initial viewport, the whole asset is the starting view, which drives the initial
        // scale down to the minimum allowed.
        final Rect initialViewport = (_overlay.initialViewport == null)
                ? new Rect(0, 0, _overlay.asset.size.width, _overlay.asset.size.height)
                : _overlay.initialViewport;

        // The asset type alone picks the content view; any type other than raster or PDF is
        // rejected.
        if (_overlay.asset instanceof RasterAsset)
        {
            _contentView = new AssetView(context.getActivity(), _overlay.asset,
                                         _rendererFactory.rendererForAsset(article, _overlay.asset),
                                         LoadPriority.ContentType.OVERLAY, signalFactory);
        }
        else if (_overlay.asset instanceof PdfAsset)
        {
            // For PDFs, the general asset renderer feeds one view and the PDF-specific renderer
            // feeds the other, loaded under the viewport content type; the crossfade view switches
            // between them.
            final AssetView foreground = new AssetView(context.getActivity(), _overlay.asset,
                                                      _rendererFactory.rendererForAsset(article, _overlay.asset),
                                                      LoadPriority.ContentType.OVERLAY, signalFactory);
            final AssetView viewport = new AssetView(context.getActivity(), _overlay.asset,
                                                    _rendererFactory.rendererForPdfAsset(article, (PdfAsset) _overlay.asset, true, true),
                                                    LoadPriority.ContentType.OVERLAY_VIEWPORT, signalFactory);

            _contentView = new CrossfadeView(context.getActivity(), LoadPriority.ContentType.OVERLAY, null, foreground, viewport, signalFactory, 200);
        }
        else
        {
            throw new IllegalArgumentException("Unhandled asset type " + _overlay.asset);
        }

        // Each lifecycle transition runs the base overlay handling first and then forwards the
        // same call to the content view's delegate, so the content loads and unloads with the
        // overlay.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, null, signalFactory)
        {
            @Override
            public void onInView()
            {
                super.onInView();
                _contentView.getLifecycleDelegate().onInView();
            }

            @Override
            public void onNear(final int subPriority, final WindowLocation location)
            {
                super.onNear(subPriority, location);
                _contentView.getLifecycleDelegate().onNear(subPriority, location);
            }

            @Override
            public void onFar(final int subPriority, final WindowLocation location)
            {
                super.onFar(subPriority,location);
                _contentView.getLifecycleDelegate().onFar(subPriority,location);
            }

            @Override
            public void onOutside()
            {
                super.onOutside();
                _contentView.getLifecycleDelegate().onOutside();
            }

            @Override
            public void onExitFar()
            {
                super.onExitFar();
                _contentView.getLifecycleDelegate().onExitFar();
            }

            @Override
            public void onFocus()
            {
                // Gaining focus does not enable the overlay; only a single tap does.
                super.onFocus();
            }

            @Override
            public void onUnfocus()
            {
                super.onUnfocus();
                setOverlayEnabled(false);
            }

            @Override
            public IContentLifecycle.ReadyState getReadyState()
            {
                // Readiness is always reported as full, whatever the content's load state.
                return IContentLifecycle.ReadyState.FULL;
            }
        };



        _scrollView = _viewFactory.createScrollView(context.getActivity());
        _scrollView.setContentDescription(_overlay.contentDescriptionForAutomation);

        final float minXDivDesired = _overlay.bounds.width();
        final float minYDivDesired = _overlay.bounds.height();

        // These are ratios of asset size to bounds size, e.g. an 800x600 asset in 400x300 bounds
        // gives 2 and 2.
        final float assetXdivMax = ((float) _overlay.asset.size.width) / minXDivDesired;
        final float assetYdivMax = ((float) _overlay.asset.size.height) / minYDivDesired;

        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.NONE, _overlay.bounds.width(), /* divs */ assetXdivMax, _overlay.bounds.height(), /* divs */ assetYdivMax);

        final float MAX_SCALE = 1.0f;
        // The minimum scale is the larger of the two size ratios, so the scaled asset still covers
        // the bounds on both axes, and it is capped at 1. For 400x300 bounds and an 800x600 asset,
        // both ratios are 0.5, so the minimum is 0.5. An asset smaller than the bounds on either
        // axis gives exactly 1.
        final float minScaleAllowed = Math.min(Math.max(minXDivDesired / _overlay.asset.size.width, minYDivDesired / _overlay.asset.size.height), 1.0f);
        // The initial scale fits the initial viewport into the bounds, clamped to [min, 1]. A
        // 400x300 viewport in 400x300 bounds gives 1, while the full 800x600 asset gives 0.5.
        final float initialScale = Math.min(Math.max(Math.max(minXDivDesired / initialViewport.width(), minYDivDesired / initialViewport.height()), minScaleAllowed), MAX_SCALE);
        // The content is laid out at the asset's native pixel size; the scroll view does any
        // shrinking.
        _scrollView.addView(_contentView.getView(), 0, new RelativeLayout.LayoutParams(_overlay.asset.size.width, _overlay.asset.size.height));
        // Scaling stays off when the minimum equals the maximum, which happens when the asset is
        // no larger than the bounds on some axis.
        _scalingEnabled = minScaleAllowed != MAX_SCALE;
        _scrollView.setScalingEnabled(_scalingEnabled);
        _scrollView.setScalingLimits(minScaleAllowed, MAX_SCALE, initialScale, true);
        _scrollView.setDoubletapEnabled(false);

        // The offset is the viewport origin, shifted by the anchor times the bounds size times
        // (scale − 1). For example, with scale 0.5, anchor x 0.5 and bounds width 400, the shift
        // is −100. At scale 1 there is no shift, and the int cast truncates toward zero.
        _initialScrollX = (int) (initialViewport.left + _overlay.anchorPoint.x * minXDivDesired * (initialScale - 1.0f));
        _initialScrollY = (int) (initialViewport.top + _overlay.anchorPoint.y * minYDivDesired * (initialScale - 1.0f));

        _scrollView.setVerticalScrollBarEnabled(false);
        _scrollView.setHorizontalScrollBarEnabled(false);

        _scrollView.setGestureListener(new ScrollView2D.ScrollView2DGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event)
            {
                // A tap is consumed only when it re-enables a hidden image; otherwise it is left
                // for other handlers.
                if (_scrollView.getContentView().getVisibility() == View.INVISIBLE)
                {
                    setOverlayEnabled(true);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event)
            {
                if (_scrollView.getContentView().getVisibility() == View.VISIBLE)
                {
                    setOverlayEnabled(false);
                    return true;
                }
                return false;
            }
        });

        // Starts disabled, so the image is hidden and positioned at the initial offsets until
        // tapped.
        setOverlayEnabled(false);
    }

    /**
     * The image is hidden by a visibility blocker, so that its own load, which removes its loading
     * blocker, does not show it. Enabling restores scaling only if the limits allow it. Disabling
     * resets the scale and finishes any animation before scrolling, so the stored initial offsets
     * apply at the default scale.
     */
    private void setOverlayEnabled(boolean enable)
    {
        if (enable)
        {
            // This view is the blocker key, so the add and remove calls below pair up with each
            // other.
            _contentView.getLifecycleDelegate().removeVisibilityBlocker(this);
            _scrollView.setScrollingEnabled(true);
            _scrollView.setScalingEnabled(_scalingEnabled);
        }
        else
        {
            _contentView.getLifecycleDelegate().addVisibilityBlocker(this);
            _scrollView.setScrollingEnabled(false);
            _scrollView.setScalingEnabled(false);
            _scrollView.setScaleToDefault();
            _scrollView.finishAnimation();
            _scrollView.scrollToScaledPosition(_initialScrollX, _initialScrollY, false, true);
        }
    }

    @Override
    public View getView()
    {
        // The scroll view, not the content view, is what callers place in the layout.
        return _scrollView;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate()
    {
        return _lifecycleDelegate;
    }

    @Override
    public boolean setLayerType(int layerType)
    {
        // Layer type and memory cost come from the content view alone; the scroll view adds
        // nothing to the estimate.
        return _contentView.setLayerType(layerType);
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState state)
    {
        return _contentView.getMemoryEstimate(state);
    }

    @Override
    public Overlay getData()
    {
        return _overlay;
    }

    @Override
    public Article getArticle()
    {
        return _article;
    }
}
